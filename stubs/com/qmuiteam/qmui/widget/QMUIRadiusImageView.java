// Stand-in for QMUI 1.x's QMUIRadiusImageView (not served for the support library): an image view
// that can be clipped to a circle.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.graphics.Outline;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.view.ViewOutlineProvider;

public class QMUIRadiusImageView extends AppCompatImageView {
    public QMUIRadiusImageView(Context context) {
        super(context);
    }

    /** Clips to a circle on API 21+ (outline clipping); older devices show the square image. */
    public void setCircle(boolean circle) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) return;
        setOutlineProvider(circle ? new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        } : ViewOutlineProvider.BACKGROUND);
        setClipToOutline(circle);
    }
}
