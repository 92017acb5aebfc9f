// Stand-in for QMUI 1.x's QMUIFontFitTextView (not served for the support library): a plain
// TextView; the text is not shrunk to fit.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class QMUIFontFitTextView extends AppCompatTextView {
    public QMUIFontFitTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
