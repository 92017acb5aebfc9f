package ltd.onestep.unikeydefault.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * The delete label of fragment_add; its drawable is set in the layout.
 */
public class TextDrawable extends AppCompatTextView {
    public TextDrawable(Context context) {
        super(context);
    }

    public TextDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
