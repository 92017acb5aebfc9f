// Stand-in for QMUI 1.x's QMUIGroupListView (not served for the support library): a vertical list
// of sections, each an optional title followed by its rows.
package com.qmuiteam.qmui.widget.grouplist;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;
import com.qmuiteam.qmui.util.QMUIResHelper;

import java.util.ArrayList;
import java.util.List;

public class QMUIGroupListView extends LinearLayout {

    private final List<Section> mSections = new ArrayList<>();

    public QMUIGroupListView(Context context) {
        this(context, null);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs) {
        this(context, attrs, R.attr.QMUIGroupListViewStyle);
    }

    public QMUIGroupListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
    }

    public QMUICommonListItemView createItemView(CharSequence text) {
        return createItemView(null, text, null, QMUICommonListItemView.HORIZONTAL, QMUICommonListItemView.ACCESSORY_TYPE_NONE);
    }

    public QMUICommonListItemView createItemView(int accessoryType) {
        return createItemView(null, null, null, QMUICommonListItemView.HORIZONTAL, accessoryType);
    }

    public QMUICommonListItemView createItemView(Drawable image, CharSequence text, String detailText, int orientation, int accessoryType) {
        int height = QMUIResHelper.getAttrDimen(getContext(), orientation == QMUICommonListItemView.VERTICAL
                ? R.attr.qmui_list_item_height_higher : R.attr.qmui_list_item_height);
        return createItemView(image, text, detailText, orientation, accessoryType, height);
    }

    public QMUICommonListItemView createItemView(Drawable image, CharSequence text, String detailText, int orientation, int accessoryType, int height) {
        QMUICommonListItemView item = new QMUICommonListItemView(getContext(), null);
        item.setOrientation(orientation);
        item.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
        item.setImageDrawable(image);
        item.setText(text);
        item.setDetailText(detailText);
        item.setAccessoryType(accessoryType);
        return item;
    }

    public int getSectionCount() {
        return mSections.size();
    }

    public Section getSection(int index) {
        return mSections.get(index);
    }

    public static Section newSection(Context context) {
        return new Section(context);
    }

    public static class Section {
        private final Context mContext;
        private CharSequence mTitle;
        private final List<QMUICommonListItemView> mItems = new ArrayList<>();
        private final List<View.OnClickListener> mListeners = new ArrayList<>();
        private LinearLayout mView;

        Section(Context context) {
            mContext = context;
        }

        public Section setTitle(CharSequence title) {
            mTitle = title;
            return this;
        }

        /** A click on the row calls listener with the row as the view. */
        public Section addItemView(QMUICommonListItemView item, View.OnClickListener listener) {
            mItems.add(item);
            mListeners.add(listener);
            return this;
        }

        /** Builds the section's views (title, then rows) and appends them to the group. */
        public void addTo(QMUIGroupListView group) {
            int pad = QMUIDisplayHelper.dp2px(mContext, 16);
            mView = new LinearLayout(mContext);
            mView.setOrientation(VERTICAL);
            mView.setPadding(0, pad / 2, 0, 0);
            if (mTitle != null) {
                TextView title = new TextView(mContext);
                title.setText(mTitle);
                title.setPadding(pad, pad / 2, pad, pad / 2);
                mView.addView(title);
            }
            for (int i = 0; i < mItems.size(); i++) {
                QMUICommonListItemView item = mItems.get(i);
                item.setOnClickListener(mListeners.get(i));
                if (item.getParent() != null) ((ViewGroup) item.getParent()).removeView(item);
                mView.addView(item);
            }
            group.addView(mView);
            group.mSections.add(this);
        }

        public void removeFrom(QMUIGroupListView group) {
            group.removeView(mView);
            group.mSections.remove(this);
        }
    }
}
