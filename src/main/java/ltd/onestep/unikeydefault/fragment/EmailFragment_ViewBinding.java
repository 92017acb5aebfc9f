/*
 * Binds the top bar, the txtEmail edit text and btnNext from EmailFragment's layout into the
 * fragment's fields, and releases them on unbind; each lookup throws IllegalStateException if its
 * id is missing or the view has another class.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

public final class EmailFragment_ViewBinding implements Unbinder {
  private EmailFragment target;

  @UiThread
  public EmailFragment_ViewBinding(EmailFragment target, View source) {
    this.target = target;

    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.txtEmail = Utils.findRequiredViewAsType(source, R.id.txtEmail, "field 'txtEmail'", AppCompatEditText.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    EmailFragment target = this.target;
    // target doubles as the bound flag, so unbind can succeed only once per binding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.txtEmail = null;
    target.btnNext = null;
  }
}
