// Stand-in for QMUI 1.x's QMUIEmptyView (not served for the support library): the app only shows
// and hides it, so it is a plain view.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class QMUIEmptyView extends View {
    public QMUIEmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
