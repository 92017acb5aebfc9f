// Stand-in for QMUI 1.x's QMUIFragment (the arch module is not served for the support library):
// a support Fragment shown by QMUIFragmentActivity, with start/pop and results between fragments.
package com.qmuiteam.qmui.arch;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class QMUIFragment extends Fragment {

    private View mBaseView;
    private int mResultCode = 0;
    private Intent mResultData;

    public QMUIFragment() {
    }

    protected abstract View onCreateView();

    /** The view is built once and kept, so a fragment shown again after a pop keeps its views and
     *  the fragments placed inside them. */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (mBaseView == null) {
            mBaseView = onCreateView();
        } else if (mBaseView.getParent() != null) {
            ((ViewGroup) mBaseView.getParent()).removeView(mBaseView);
        }
        return mBaseView;
    }

    private QMUIFragmentActivity host() {
        return (QMUIFragmentActivity) getActivity();
    }

    public void startFragment(QMUIFragment fragment) {
        host().startFragment(fragment);
    }

    /** Replaces this fragment (which must be the top one) by the given one. */
    public void startFragmentAndDestroyCurrent(QMUIFragment fragment) {
        FragmentManager fm = host().getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            host().show(fragment, false);
        } else {
            fm.popBackStack();
            host().show(fragment, true);
        }
    }

    /** When the started fragment pops, this one gets onFragmentResult with requestCode. */
    public void startFragmentForResult(QMUIFragment fragment, int requestCode) {
        fragment.setTargetFragment(this, requestCode);
        startFragment(fragment);
    }

    public void setFragmentResult(int resultCode, Intent data) {
        mResultCode = resultCode;
        mResultData = data;
    }

    protected void onFragmentResult(int requestCode, int resultCode, Intent data) {
    }

    void deliverResult() {
        QMUIFragment target = (QMUIFragment) getTargetFragment();
        if (target.isAdded()) target.onFragmentResult(getTargetRequestCode(), mResultCode, mResultData);
    }

    public void popBackStack() {
        host().popBackStack();
    }

    /** Swipe-back is not provided here; subclasses still declare whether they allow it. */
    protected boolean canDragBack() {
        return true;
    }

    protected int backViewInitOffset() {
        return 0;
    }
}
