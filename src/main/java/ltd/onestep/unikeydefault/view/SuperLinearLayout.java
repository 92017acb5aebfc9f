package ltd.onestep.unikeydefault.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Entry cell of fragment_add. While enabled (view mode) it takes its children's touches, so its
 * own touch listener sees them. While disabled (edit mode) the children get them.
 */
public class SuperLinearLayout extends LinearLayout {
    public SuperLinearLayout(Context context) {
        super(context);
    }

    public SuperLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return isEnabled();
    }
}
