/*
 * Assigns PremiumFragment's mTopBar, lblInfo, lblDate, btnFree, btnPrivicy and btnTeam from views
 * in the given source, checking each one's class, and nulls all six on unbind.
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

public final class PremiumFragment_ViewBinding implements Unbinder {
  private PremiumFragment target;

  @UiThread
  public PremiumFragment_ViewBinding(PremiumFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view is not of the stated class; the quoted
    // text names the field in that error, so a layout missing any of the six ids fails at
    // construction.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", AppCompatTextView.class);
    target.lblDate = Utils.findRequiredViewAsType(source, R.id.lblDate, "field 'lblDate'", AppCompatTextView.class);
    target.btnFree = Utils.findRequiredViewAsType(source, R.id.btnFree, "field 'btnFree'", AppCompatButton.class);
    target.btnPrivicy = Utils.findRequiredViewAsType(source, R.id.btnPrivicy, "field 'btnPrivicy'", AppCompatButton.class);
    target.btnTeam = Utils.findRequiredViewAsType(source, R.id.btnTeam, "field 'btnTeam'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    PremiumFragment target = this.target;
    // A second unbind throws, because the first call clears target before the six fields are
    // nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.lblInfo = null;
    target.lblDate = null;
    target.btnFree = null;
    target.btnPrivicy = null;
    target.btnTeam = null;
  }
}
