/*
 * Declares an empty abstract base over QMUIFragmentActivity for activities.
 */
package ltd.onestep.unikeydefault.base;

import com.qmuiteam.qmui.arch.QMUIFragmentActivity;

public abstract class BaseFragmentActivity extends QMUIFragmentActivity {

}
