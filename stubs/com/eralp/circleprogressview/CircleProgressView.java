// Stand-in for CircleProgressView (com.eralp.circleprogressview, not served): draws its progress
// (0..100) as an arc over a faint ring, clockwise from the top. setProgressWithAnimation animates
// the value with a ValueAnimator and tells every added listener of each value and of the end.
package com.eralp.circleprogressview;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the progress, clamped to 0..100, as a round-capped arc from the top over a light grey
 * ring, inset by half the 8dp stroke. setProgressWithAnimation cancels any running animator and
 * animates from the current value. Each value and the end go to a copy of the listener list, so a
 * listener added during a callback does not break the loop.
 */
public class CircleProgressView extends View {
    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bounds = new RectF();
    private final List<ProgressAnimationListener> listeners = new ArrayList<>();
    private ValueAnimator animator;
    private float progress;

    public CircleProgressView(Context context) {
        this(context, null);
    }

    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float stroke = 8 * getResources().getDisplayMetrics().density;
        ringPaint.setStyle(Paint.Style.STROKE);
        ringPaint.setStrokeWidth(stroke);
        ringPaint.setColor(Color.LTGRAY);
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(stroke);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.rgb(0x3F, 0x51, 0xB5));
    }

    public void setProgress(float progress) {
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public void setProgressWithAnimation(float progress, int duration) {
        if (animator != null) {
            animator.removeAllListeners();
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(this.progress, progress);
        animator.setDuration(duration);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (float) animation.getAnimatedValue();
                setProgress(value);
                for (ProgressAnimationListener listener : new ArrayList<>(listeners)) {
                    listener.onValueChanged(value);
                }
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                for (ProgressAnimationListener listener : new ArrayList<>(listeners)) {
                    listener.onAnimationEnd();
                }
            }
        });
        animator.start();
    }

    public void addAnimationListener(ProgressAnimationListener listener) {
        listeners.add(listener);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float inset = ringPaint.getStrokeWidth() / 2;
        bounds.set(getPaddingLeft() + inset, getPaddingTop() + inset,
                getWidth() - getPaddingRight() - inset, getHeight() - getPaddingBottom() - inset);
        canvas.drawOval(bounds, ringPaint);
        canvas.drawArc(bounds, -90, 360 * progress / 100, false, arcPaint);
    }
}
