/*
 * Draws up to three concentric white circles expanding from a point near the bottom of the view,
 * each fading out in the last third of its cycle. The progress value mDistance advances on every
 * onDraw. In animator mode a repeating ValueAnimator calls invalidate only on every third update,
 * so each draw advances three steps. start and stop switch the animation on and off.
 */
package ltd.onestep.unikeydefault.base;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class AnimView extends View {
    /**
     * Per-draw progress step; a circle's cycle spans 3 units, about 188 steps.
     */
    private double mStep = 0.016;
    private float mDistance = 0;
    private boolean isStart = true;
    /**
     * Counts animator updates; a redraw happens when it reaches passCount - 1, that is on every
     * third update.
     */
    private int pass = 0;
    private int passCount = 3;
    private boolean useAnim = true;
    protected ValueAnimator mAnimator;
    public AnimView(Context context) {
        this(context, null);
    }

    public AnimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (useAnim) {
            // The animated value itself is only logged; drawing depends on mDistance alone.
            mAnimator = ValueAnimator.ofFloat(0, 3);
            mAnimator.setInterpolator(new LinearInterpolator());
            mAnimator.setDuration(3000);
            mAnimator.setRepeatMode(ValueAnimator.REVERSE);
            mAnimator.setRepeatCount(ValueAnimator.INFINITE);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    float value = (float) animation.getAnimatedValue();
                    if (pass == passCount - 1){
                        pass = 0;
                        invalidate();
                        Log.d("anim","anim in " + value);
                    }
                    else
                        pass++;
                }
            });
        }
    }

    private Paint getBasePaintWithAlpha(int alpha) {
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2);
        paint.setAntiAlias(true);
        paint.setAlpha(alpha);
        paint.setStyle(Paint.Style.STROKE);
        return paint;
    }

    public void stop(){
        if (useAnim){
            if (mAnimator == null) return;
            mAnimator.end();
        }else{
            isStart = false;
        }
    }

    public void start(){
        if (useAnim){
            if (mAnimator == null || mAnimator.isRunning()) return;
            mDistance = 0;
            // Presetting pass to passCount - 1 makes the very first animator update redraw.
            pass = passCount - 1;
            mAnimator.start();
        }else{
            isStart = true;
            mDistance = 0;
            invalidate();
        }
    }

    private void drawCircle(Canvas canvas, int level) {
        float cx = getWidth() / 2;
        float cy = getHeight() - QMUIDisplayHelper.dp2px(getContext(), 90);
        float mr = QMUIDisplayHelper.dp2px(getContext(), 380);
        // Phase of this circle in the 0 to 3 cycle, offset by level; e.g. mDistance 2.5 with level
        // 1 gives 1.5, so the radius is half of mr.
        float tempValue = ((mDistance - level) % 3);
        int alpha = 255;
        // Above phase 2 the circle fades linearly: phase 2.5 gives alpha (1 - 0.5) * 255 = 127.
        if (tempValue > 2) {
            alpha = (int) ((1 - (tempValue - 2)) * 255);
        }
        float radius = 1f;
        // Below one step the radius stays at 1 pixel rather than collapsing to zero.
        if (tempValue > mStep) {
            radius = (tempValue) * (mr) / 3f;
        }
        canvas.drawCircle(cx, cy, radius, getBasePaintWithAlpha(alpha));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Circles 1 and 2 join once progress passes 1 and 2, staggering the rings a third of a
        // cycle apart.
        if (mDistance > 0) {
            drawCircle(canvas, 0);
            if (mDistance>= 1) {
                drawCircle(canvas, 1);
            }

            if (mDistance>= 2) {
                drawCircle(canvas, 2);
            }
        }
        // Animator mode draws only every third update, so it adds three steps per draw to keep the
        // same speed.
        if (useAnim)
            mDistance += mStep * passCount;
        else {
            mDistance += mStep;
            if (isStart)
                invalidate();//步骤2.每次视图刷新，需要自增步骤1动画扩散的参数
        }
        // Subtracting 3 leaves every phase unchanged modulo 3 and keeps progress at 3 or more, so
        // all three circles stay drawn.
        if (mDistance > 6) {
            mDistance -= 3;
        }
    }
}
