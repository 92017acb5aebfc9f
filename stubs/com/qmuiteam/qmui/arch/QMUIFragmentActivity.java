// Stand-in for QMUI 1.x's QMUIFragmentActivity (the arch module is not served for the support library):
// an activity whose content is one container holding a stack of QMUIFragments.
package com.qmuiteam.qmui.arch;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.widget.FrameLayout;

public abstract class QMUIFragmentActivity extends AppCompatActivity {

    protected abstract int getContextViewId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(getContextViewId());
        setContentView(container);
    }

    public Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(getContextViewId());
    }

    /** The first fragment is the root (back from it finishes); later ones go on the back stack. */
    public void startFragment(QMUIFragment fragment) {
        show(fragment, getCurrentFragment() != null);
    }

    void show(QMUIFragment fragment, boolean addToBackStack) {
        // Reordering lets a pop and this replace run as one (startFragmentAndDestroyCurrent), so the
        // fragment under the popped one is not shown and resumed in between, as in QMUI.
        FragmentTransaction t = getSupportFragmentManager().beginTransaction().setReorderingAllowed(true)
                .replace(getContextViewId(), fragment, fragment.getClass().getSimpleName());
        if (addToBackStack) t.addToBackStack(fragment.getClass().getSimpleName());
        t.commit();
    }

    /** Pops the top fragment, or finishes at the root. The popped fragment's result is handed to
     *  the fragment that asked for it once the pop has run (the pop is posted before it). */
    void popBackStack() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() == 0) {
            finish();
            return;
        }
        final Fragment top = getCurrentFragment();
        fm.popBackStack();
        if (top instanceof QMUIFragment && top.getTargetFragment() instanceof QMUIFragment) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    ((QMUIFragment) top).deliverResult();
                }
            });
        }
    }

    @Override
    public void onBackPressed() {
        popBackStack();
    }
}
