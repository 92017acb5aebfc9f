/*
 * Fills LoginFragment's txtPass, btnState and btnForget from the given view when constructed, and
 * sets all three back to null on unbind.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ltd.onestep.unikeydefault.R;

public final class LoginFragment_ViewBinding implements Unbinder {
  private LoginFragment target;

  @UiThread
  public LoginFragment_ViewBinding(LoginFragment target, View source) {
    this.target = target;

    // Each lookup throws if the id is absent or the view has another type; the quoted text names
    // the field in that error.
    target.txtPass = Utils.findRequiredViewAsType(source, R.id.txtPass, "field 'txtPass'", AppCompatEditText.class);
    target.btnState = Utils.findRequiredViewAsType(source, R.id.btnState, "field 'btnState'", AppCompatButton.class);
    target.btnForget = Utils.findRequiredViewAsType(source, R.id.btnForget, "field 'btnForget'", AppCompatTextView.class);
  }

  @Override
  public void unbind() {
    LoginFragment target = this.target;
    // Bind once, unbind once: target is cleared here, so any later unbind throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.txtPass = null;
    target.btnState = null;
    target.btnForget = null;
  }
}
