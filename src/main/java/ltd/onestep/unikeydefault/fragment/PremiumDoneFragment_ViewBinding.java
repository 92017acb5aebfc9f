/*
 * Assigns PremiumDoneFragment's mTopBar, lblDate, btnRestore and lblTitle from views in the given
 * source, checking each one's type, and nulls all four on unbind.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

public final class PremiumDoneFragment_ViewBinding implements Unbinder {
  private PremiumDoneFragment target;

  @UiThread
  public PremiumDoneFragment_ViewBinding(PremiumDoneFragment target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the view with this id is missing or is not the expected
    // class, so a layout without topbar fails here.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", AppCompatTextView.class);
    target.btnRestore = Utils.findRequiredViewAsType(source, R.id.btnRestore, "field 'btnRestore'", AppCompatButton.class);
    target.lblTitle = Utils.findRequiredViewAsType(source, R.id.lblTitle, "field 'lblTitle'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    PremiumDoneFragment target = this.target;
    // Unbinding twice throws, because the first call clears target before the four fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.lblDate = null;
    target.btnRestore = null;
    target.lblTitle = null;
  }
}
