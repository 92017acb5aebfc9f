// Stand-in for QMUI 1.x's QMUIStatusBarHelper (not served for the support library): only colours
// the status bar (on API 21+), without QMUI's translucent-window handling.
package com.qmuiteam.qmui.util;

import android.app.Activity;
import android.os.Build;

public class QMUIStatusBarHelper {
    public static void translucent(Activity activity, int colorOn5x) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            activity.getWindow().setStatusBarColor(colorOn5x);
        }
    }
}
