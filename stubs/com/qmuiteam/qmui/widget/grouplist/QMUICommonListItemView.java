// Stand-in for QMUI 1.x's QMUICommonListItemView (not served for the support library): a list row
// with an icon, a text, a detail text (beside or below the text) and an accessory at the right.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

public class QMUICommonListItemView extends RelativeLayout {

    /** Detail text beside the text, or below it. */
    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    public static final int ACCESSORY_TYPE_NONE = 0;
    public static final int ACCESSORY_TYPE_CHEVRON = 1;
    public static final int ACCESSORY_TYPE_CUSTOM = 3;

    private final ImageView mImageView;
    private final LinearLayout mTextBox;
    private final TextView mTextView;
    private final TextView mDetailTextView;
    private final FrameLayout mAccessoryView;
    private int mAccessoryType = ACCESSORY_TYPE_NONE;

    public QMUICommonListItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int pad = QMUIDisplayHelper.dp2px(context, 16);
        setPadding(pad, 0, pad, 0);

        mImageView = new ImageView(context);
        mImageView.setId(View.generateViewId());
        mImageView.setVisibility(GONE);
        int icon = QMUIDisplayHelper.dp2px(context, 24);
        LayoutParams lp = new LayoutParams(icon, icon);
        lp.addRule(ALIGN_PARENT_LEFT);
        lp.addRule(CENTER_VERTICAL);
        lp.rightMargin = pad;
        addView(mImageView, lp);

        mAccessoryView = new FrameLayout(context);
        mAccessoryView.setId(View.generateViewId());
        mAccessoryView.setVisibility(GONE);
        lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(ALIGN_PARENT_RIGHT);
        lp.addRule(CENTER_VERTICAL);
        addView(mAccessoryView, lp);

        mTextBox = new LinearLayout(context);
        mTextBox.setGravity(Gravity.CENTER_VERTICAL);
        mTextView = new TextView(context);
        mTextView.setTextSize(16);
        mDetailTextView = new TextView(context);
        mDetailTextView.setTextSize(14);
        mTextBox.addView(mTextView);
        mTextBox.addView(mDetailTextView);
        lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RIGHT_OF, mImageView.getId());
        lp.addRule(LEFT_OF, mAccessoryView.getId());
        lp.addRule(CENTER_VERTICAL);
        addView(mTextBox, lp);
        setOrientation(HORIZONTAL);
    }

    /** HORIZONTAL puts the detail at the right end of the row, VERTICAL puts it under the text. */
    public void setOrientation(int orientation) {
        mTextBox.setOrientation(orientation);
        boolean horizontal = orientation == HORIZONTAL;
        mTextView.setLayoutParams(new LinearLayout.LayoutParams(horizontal ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT, horizontal ? 1 : 0));
        mDetailTextView.setPadding(horizontal ? QMUIDisplayHelper.dp2px(getContext(), 8) : 0, 0, 0, 0);
    }

    public void setImageDrawable(Drawable drawable) {
        mImageView.setImageDrawable(drawable);
        mImageView.setVisibility(drawable == null ? GONE : VISIBLE);
    }

    public void setText(CharSequence text) {
        mTextView.setText(text);
    }

    public void setDetailText(CharSequence text) {
        mDetailTextView.setText(text);
    }

    public CharSequence getDetailText() {
        return mDetailTextView.getText();
    }

    public TextView getTextView() {
        return mTextView;
    }

    public TextView getDetailTextView() {
        return mDetailTextView;
    }

    /** NONE hides the accessory, CHEVRON shows an arrow, CUSTOM shows the added custom views. */
    public void setAccessoryType(int type) {
        mAccessoryType = type;
        mAccessoryView.removeAllViews();
        mAccessoryView.setVisibility(type == ACCESSORY_TYPE_NONE ? GONE : VISIBLE);
        if (type == ACCESSORY_TYPE_CHEVRON) {
            TextView chevron = new TextView(getContext());
            chevron.setText("\u203A");
            chevron.setTextSize(24);
            mAccessoryView.addView(chevron);
        }
    }

    public int getAccessoryType() {
        return mAccessoryType;
    }

    public void addAccessoryCustomView(View view) {
        if (mAccessoryType == ACCESSORY_TYPE_CUSTOM) mAccessoryView.addView(view);
    }
}
