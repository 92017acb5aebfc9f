package ltd.onestep.unikeydefault.manager;

import android.content.Context;
import android.support.v7.app.AppCompatActivity;

/**
 * Runs the upgrade tip for a new version. The app ships no upgrade tip, so there is nothing to run.
 */
public class QDUpgradeManager {
    private static QDUpgradeManager sInstance;

    public static QDUpgradeManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new QDUpgradeManager();
        }
        return sInstance;
    }

    public void runUpgradeTipTaskIfExist(AppCompatActivity activity) {
    }
}
