// Stand-in for QMUI 1.x's QMUIDialogBuilder (not served for the support library): builds a
// QMUIDialog with a title, the subclass's content and a row of action buttons.
package com.qmuiteam.qmui.widget.dialog;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.R;
import com.qmuiteam.qmui.util.QMUIDisplayHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * create builds a vertical layout padded 16dp, with 8dp at the bottom: an optional 18sp title, the
 * subclass's content, then an end-aligned row of buttons in the order they were added. A button's
 * click passes the dialog and its index to its listener and does not dismiss the dialog itself.
 */
@SuppressWarnings("unchecked")
public abstract class QMUIDialogBuilder<T extends QMUIDialogBuilder> {

    protected final Context mContext;
    private CharSequence mTitle;
    private boolean mCancelable = true;
    private boolean mCanceledOnTouchOutside = true;
    private final List<QMUIDialogAction> mActions = new ArrayList<>();

    public QMUIDialogBuilder(Context context) {
        mContext = context;
    }

    public T setTitle(int resId) {
        mTitle = mContext.getString(resId);
        return (T) this;
    }

    public T setCancelable(boolean cancelable) {
        mCancelable = cancelable;
        return (T) this;
    }

    public T setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
        mCanceledOnTouchOutside = canceledOnTouchOutside;
        return (T) this;
    }

    /** The button's click calls listener.onClick(dialog, its index among the actions). */
    public T addAction(int textRes, QMUIDialogAction.ActionListener listener) {
        mActions.add(new QMUIDialogAction(textRes, listener));
        return (T) this;
    }

    public QMUIDialog create() {
        return create(R.style.QMUI_Dialog);
    }

    public QMUIDialog create(int style) {
        final QMUIDialog dialog = new QMUIDialog(mContext, style);
        dialog.setCancelable(mCancelable);
        dialog.setCanceledOnTouchOutside(mCanceledOnTouchOutside);
        int pad = QMUIDisplayHelper.dp2px(mContext, 16);
        LinearLayout root = new LinearLayout(mContext);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad / 2);
        if (mTitle != null) {
            TextView title = new TextView(mContext);
            title.setText(mTitle);
            title.setTextSize(18);
            title.setPadding(0, 0, 0, pad / 2);
            root.addView(title);
        }
        onCreateContent(dialog, root);
        if (!mActions.isEmpty()) {
            LinearLayout row = new LinearLayout(mContext);
            row.setGravity(Gravity.END);
            for (int i = 0; i < mActions.size(); i++) {
                final QMUIDialogAction action = mActions.get(i);
                final int index = i;
                Button button = new Button(mContext);
                button.setText(action.mTextRes);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (action.mListener != null) action.mListener.onClick(dialog, index);
                    }
                });
                row.addView(button);
            }
            root.addView(row);
        }
        dialog.setContentView(root);
        return dialog;
    }

    /** Adds the builder's own views (message, edit text, items) below the title. */
    protected abstract void onCreateContent(QMUIDialog dialog, LinearLayout parent);
}
