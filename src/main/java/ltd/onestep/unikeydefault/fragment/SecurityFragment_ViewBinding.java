/*
 * Assigns five SecurityFragment fields from views with matching ids under the given root: top bar,
 * circular progress view, group list, score image and score label. unbind sets the same five
 * fields back to null. The target's fields must be reachable from this package for the direct
 * assignments to compile.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.eralp.circleprogressview.CircleProgressView;
import com.qmuiteam.qmui.widget.QMUITopBar;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import ltd.onestep.unikeydefault.R;

public final class SecurityFragment_ViewBinding implements Unbinder {
  private SecurityFragment target;

  @UiThread
  public SecurityFragment_ViewBinding(SecurityFragment target, View source) {
    this.target = target;

    // Lookups run in this order and each throws with the field name on failure, so the first
    // missing or mistyped id stops binding and leaves the earlier fields already set.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.circleProgressView = Utils.findRequiredViewAsType(source, R.id.circleProgressView, "field 'circleProgressView'", CircleProgressView.class);
    target.mGroupListView = Utils.findRequiredViewAsType(source, R.id.groupListView, "field 'mGroupListView'", QMUIGroupListView.class);
    target.imgScore = Utils.findRequiredViewAsType(source, R.id.imgScore, "field 'imgScore'", AppCompatImageView.class);
    target.lblScore = Utils.findRequiredViewAsType(source, R.id.lblScore, "field 'lblScore'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    SecurityFragment target = this.target;
    // unbind is allowed once; target is cleared before the fields, so a repeat call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulling the fields drops the fragment's references into the old view hierarchy.
    target.mTopBar = null;
    target.circleProgressView = null;
    target.mGroupListView = null;
    target.imgScore = null;
    target.lblScore = null;
  }
}
