// Stand-in for QMUI 1.x's QMUIDialogAction (not served for the support library): a dialog button,
// its text and its listener.
package com.qmuiteam.qmui.widget.dialog;

public class QMUIDialogAction {

    public interface ActionListener {
        void onClick(QMUIDialog dialog, int index);
    }

    final int mTextRes;
    final ActionListener mListener;

    QMUIDialogAction(int textRes, ActionListener listener) {
        mTextRes = textRes;
        mListener = listener;
    }
}
