// Stand-in for QMUI 1.x's QMUIDialog (not served for the support library): a plain dialog with
// builders for a message, a text field or a list of items, each with action buttons.
package com.qmuiteam.qmui.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.qmuiteam.qmui.util.QMUIDisplayHelper;

/**
 * Each builder adds its content under the title: a 16sp message (nothing when unset), the one
 * EditText the builder keeps and moves into each new dialog, or one 16sp row per item. A row's tap
 * passes the item's index to the listener, and the row does not dismiss the dialog itself.
 */
public class QMUIDialog extends Dialog {

    QMUIDialog(Context context, int styleRes) {
        super(context, styleRes);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    public static class MessageDialogBuilder extends QMUIDialogBuilder<MessageDialogBuilder> {
        private CharSequence mMessage;

        public MessageDialogBuilder(Context context) {
            super(context);
        }

        public MessageDialogBuilder setMessage(CharSequence message) {
            mMessage = message;
            return this;
        }

        public MessageDialogBuilder setMessage(int resId) {
            return setMessage(mContext.getText(resId));
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent) {
            if (mMessage == null) return;
            TextView message = new TextView(mContext);
            message.setText(mMessage);
            message.setTextSize(16);
            parent.addView(message);
        }
    }

    public static class EditTextDialogBuilder extends QMUIDialogBuilder<EditTextDialogBuilder> {
        private final EditText mEditText;

        public EditTextDialogBuilder(Context context) {
            super(context);
            mEditText = new EditText(context);
        }

        public EditTextDialogBuilder setPlaceholder(String placeholder) {
            mEditText.setHint(placeholder);
            return this;
        }

        public EditTextDialogBuilder setInputType(int inputType) {
            mEditText.setInputType(inputType);
            return this;
        }

        /** The field stays readable after the dialog is dismissed. */
        public EditText getEditText() {
            return mEditText;
        }

        @Override
        protected void onCreateContent(QMUIDialog dialog, LinearLayout parent) {
            if (mEditText.getParent() != null) ((ViewGroup) mEditText.getParent()).removeView(mEditText);
            parent.addView(mEditText, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
    }

    public static class CheckableDialogBuilder extends QMUIDialogBuilder<CheckableDialogBuilder> {
        private CharSequence[] mItems = new CharSequence[0];
        private DialogInterface.OnClickListener mListener;

        public CheckableDialogBuilder(Context context) {
            super(context);
        }

        public CheckableDialogBuilder addItems(CharSequence[] items, DialogInterface.OnClickListener listener) {
            mItems = items;
            mListener = listener;
            return this;
        }

        /** One tappable row per item; a tap calls the listener with the dialog and the item's index. */
        @Override
        protected void onCreateContent(final QMUIDialog dialog, LinearLayout parent) {
            int pad = QMUIDisplayHelper.dp2px(mContext, 12);
            for (int i = 0; i < mItems.length; i++) {
                final int index = i;
                TextView row = new TextView(mContext);
                row.setText(mItems[i]);
                row.setTextSize(16);
                row.setPadding(0, pad, 0, pad);
                row.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (mListener != null) mListener.onClick(dialog, index);
                    }
                });
                parent.addView(row);
            }
        }
    }
}
