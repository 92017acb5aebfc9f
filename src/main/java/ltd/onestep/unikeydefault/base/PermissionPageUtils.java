/*
 * Opens the system's application details screen for the host activity's own package, where the
 * user can grant permissions; the package: URI is built from the activity's package name, and
 * FLAG_ACTIVITY_NEW_TASK starts the screen in its own task.
 */
package ltd.onestep.unikeydefault.base;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens this app's settings page, where the user can grant the permissions.
 */
public class PermissionPageUtils {
    private final Activity mActivity;

    public PermissionPageUtils(Activity activity) {
        mActivity = activity;
    }

    public void jumpPermissionPage() {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setData(Uri.parse("package:" + mActivity.getPackageName()));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mActivity.startActivity(intent);
    }
}
