/*
 * Binds a ListFragment's list and empty-view fields to views found in its inflated layout when
 * constructed, and sets them back to null in unbind. The stored target is what allows unbind to
 * run only once.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIEmptyView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import ltd.onestep.unikeydefault.R;

/**
 * Fills the list and the empty view. A missing id or a mismatched view type throws when binding.
 */
public final class ListFragment_ViewBinding implements Unbinder {
  private ListFragment target;

  /**
   * The views are looked up under source, so that view must already hold the inflated layout with
   * both ids.
   */
  @UiThread
  public ListFragment_ViewBinding(ListFragment target, View source) {
    this.target = target;

    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.listview, "field 'recyclerView'", SwipeMenuRecyclerView.class);
    target.emptyView = Utils.findRequiredViewAsType(source, R.id.emptyView, "field 'emptyView'", QMUIEmptyView.class);
  }

  @Override
  public void unbind() {
    ListFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // The reference is cleared before the fields, so a second unbind fails at the check above.
    this.target = null;

    target.recyclerView = null;
    target.emptyView = null;
  }
}
