// Stand-in for QMUI 1.x's QMUITopBar (not served for the support library): a bar with a centred
// title or centre view, buttons stacked from the left and from the right, styled by QMUITopBarStyle.
package com.qmuiteam.qmui.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Lays out a centred title or centre view, with buttons chained outward from each edge through the
 * id of the last button on that side, so each button needs its own nonzero id. Text size, colour
 * and back icon come from the QMUITopBarStyle theme attribute, and the text size defaults to 17dp.
 */
public class QMUITopBar extends RelativeLayout {

    private final float mTextSize;
    private final ColorStateList mTextColor;
    private final int mBackDrawableId;
    private View mCenterView;
    private int mLastLeftId = 0, mLastRightId = 0;

    public QMUITopBar(Context context, AttributeSet attrs) {
        super(context, attrs, R.attr.QMUITopBarStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QMUITopBar, R.attr.QMUITopBarStyle, 0);
        mTextSize = a.getDimension(R.styleable.QMUITopBar_android_textSize, QMUIDisplayHelper.dp2px(context, 17));
        mTextColor = a.getColorStateList(R.styleable.QMUITopBar_android_textColor);
        mBackDrawableId = a.getResourceId(R.styleable.QMUITopBar_qmui_topbar_left_back_drawable_id, 0);
        CharSequence title = a.getText(R.styleable.QMUITopBar_android_title);
        a.recycle();
        if (title != null) setTitle(title.toString());
    }

    public TextView setTitle(int resId) {
        return setTitle(getContext().getString(resId));
    }

    public TextView setTitle(String title) {
        TextView view = mCenterView instanceof TextView ? (TextView) mCenterView : new TextView(getContext());
        view.setText(title);
        view.setSingleLine(true);
        style(view);
        if (view != mCenterView) setCenterView(view);
        return view;
    }

    public void setCenterView(View view) {
        if (mCenterView != null) removeView(mCenterView);
        mCenterView = view;
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(CENTER_IN_PARENT);
        addView(view, lp);
    }

    public ImageButton addLeftBackImageButton() {
        return addLeftImageButton(mBackDrawableId, R.id.qmui_topbar_item_left_back);
    }

    public ImageButton addLeftImageButton(int drawableRes, int viewId) {
        ImageButton button = new ImageButton(getContext());
        button.setImageResource(drawableRes);
        button.setBackgroundColor(0);
        int size = QMUIDisplayHelper.dp2px(getContext(), 48);
        addButton(button, viewId, new LayoutParams(size, size), true);
        return button;
    }

    public Button addLeftTextButton(int stringRes, int viewId) {
        return addTextButton(stringRes, viewId, true);
    }

    public Button addRightTextButton(int stringRes, int viewId) {
        return addTextButton(stringRes, viewId, false);
    }

    private Button addTextButton(int stringRes, int viewId, boolean left) {
        Button button = new Button(getContext());
        button.setText(stringRes);
        button.setAllCaps(false);
        button.setBackgroundColor(0);
        style(button);
        addButton(button, viewId, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), left);
        return button;
    }

    private void style(TextView view) {
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextSize);
        if (mTextColor != null) view.setTextColor(mTextColor);
    }

    /** Places the button beside the previous one on its side, or at the edge for the first. */
    private void addButton(View button, int viewId, LayoutParams lp, boolean left) {
        button.setId(viewId);
        lp.addRule(CENTER_VERTICAL);
        int last = left ? mLastLeftId : mLastRightId;
        if (last != 0) lp.addRule(left ? RIGHT_OF : LEFT_OF, last);
        else lp.addRule(left ? ALIGN_PARENT_LEFT : ALIGN_PARENT_RIGHT);
        if (left) mLastLeftId = viewId; else mLastRightId = viewId;
        addView(button, lp);
    }
}
