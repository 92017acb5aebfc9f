/*
 * Binds the top bar, the lblEmail label and two LinearLayout rows, btnChange and btnSignOut, from
 * EmailShowFragment's layout into its fields, and clears them on unbind; a missing id or a view of
 * the wrong class makes the constructor throw IllegalStateException.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

public final class EmailShowFragment_ViewBinding implements Unbinder {
  private EmailShowFragment target;

  @UiThread
  public EmailShowFragment_ViewBinding(EmailShowFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.lblEmail = Utils.findRequiredViewAsType(source, R.id.lblEmail, "field 'lblEmail'", AppCompatTextView.class);
    // btnChange and btnSignOut are requested as LinearLayout, so the layout must declare those ids
    // with a LinearLayout or a subclass of it.
    target.btnChange = Utils.findRequiredViewAsType(source, R.id.btnChange, "field 'btnChange'", LinearLayout.class);
    target.btnSignOut = Utils.findRequiredViewAsType(source, R.id.btnSignOut, "field 'btnSignOut'", LinearLayout.class);
  }

  @Override
  public void unbind() {
    EmailShowFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.lblEmail = null;
    target.btnChange = null;
    target.btnSignOut = null;
  }
}
