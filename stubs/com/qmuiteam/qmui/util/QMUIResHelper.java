// Stand-in for QMUI 1.x's QMUIResHelper (not served for the support library): theme attribute lookups.
package com.qmuiteam.qmui.util;

import android.content.Context;
import android.util.TypedValue;

public class QMUIResHelper {
    /** The theme's dimension for attr, in pixels (0 if the theme does not set it). */
    public static int getAttrDimen(Context context, int attrRes) {
        TypedValue value = new TypedValue();
        if (!context.getTheme().resolveAttribute(attrRes, value, true)) return 0;
        return TypedValue.complexToDimensionPixelSize(value.data, context.getResources().getDisplayMetrics());
    }
}
