// Stand-in for QMUI 1.x's QMUIDisplayHelper (not served for the support library): dp to pixels.
package com.qmuiteam.qmui.util;

import android.content.Context;

public class QMUIDisplayHelper {
    public static int dp2px(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
