/*
 * Binds ten widgets of HomeFragment's layout (a FrameLayout container, the top bar, four
 * image-view tabs, a support SearchView and a warning row with its icon and label) into the
 * fragment's fields, and nulls them on unbind. Unlike the other bindings in this package, the
 * class is not final and unbind carries @CallSuper, so a subclass may extend it but must call
 * super.unbind() to have these fields cleared and the single-use check applied.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.SearchView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;
import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

public class HomeFragment_ViewBinding implements Unbinder {
  private HomeFragment target;

  @UiThread
  public HomeFragment_ViewBinding(HomeFragment target, View source) {
    this.target = target;

    target.layoutBox = Utils.findRequiredViewAsType(source, R.id.layoutBox, "field 'layoutBox'", FrameLayout.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    // The tab fields use underscored ids (tab_add, tab_filter, tab_location, tab_list) that differ
    // from their field names.
    target.mTabAdd = Utils.findRequiredViewAsType(source, R.id.tab_add, "field 'mTabAdd'", AppCompatImageView.class);
    target.mTabFilter = Utils.findRequiredViewAsType(source, R.id.tab_filter, "field 'mTabFilter'", AppCompatImageView.class);
    target.mTabLocation = Utils.findRequiredViewAsType(source, R.id.tab_location, "field 'mTabLocation'", AppCompatImageView.class);
    target.mTabList = Utils.findRequiredViewAsType(source, R.id.tab_list, "field 'mTabList'", AppCompatImageView.class);
    // txtSearch must be the support-library SearchView, not android.widget.SearchView; the class
    // check rejects the platform widget.
    target.txtSearch = Utils.findRequiredViewAsType(source, R.id.txtSearch, "field 'txtSearch'", SearchView.class);
    target.viewWarn = Utils.findRequiredViewAsType(source, R.id.viewWarn, "field 'viewWarn'", RelativeLayout.class);
    target.imgIcon = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imgIcon'", AppCompatImageView.class);
    target.lblWarn = Utils.findRequiredViewAsType(source, R.id.lblWarn, "field 'lblWarn'", QMUIFontFitTextView.class);
  }

  /**
   * Subclasses that override this must call super.unbind(), which also enforces the single-call
   * check below.
   */
  @Override
  @CallSuper
  public void unbind() {
    HomeFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.layoutBox = null;
    target.mTopBar = null;
    target.mTabAdd = null;
    target.mTabFilter = null;
    target.mTabLocation = null;
    target.mTabList = null;
    target.txtSearch = null;
    target.viewWarn = null;
    target.imgIcon = null;
    target.lblWarn = null;
  }
}
