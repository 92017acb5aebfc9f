/*
 * Connects PasswordFragment's mTopBar, lblOldPass, txtOldPass, txtPass, txtConfirm and btnNext to
 * views found by id in the given source, and releases them on unbind. The constructor is marked
 * @UiThread, so it runs where views may be touched.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatButton;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

public final class PasswordFragment_ViewBinding implements Unbinder {
  private PasswordFragment target;

  @UiThread
  public PasswordFragment_ViewBinding(PasswordFragment target, View source) {
    this.target = target;

    // The field mTopBar is read from R.id.topbar, so field and id names differ here; the quoted
    // string carries the field name into the error a missing view raises.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.lblOldPass = Utils.findRequiredViewAsType(source, R.id.lblOldPass, "field 'lblOldPass'", AppCompatTextView.class);
    target.txtOldPass = Utils.findRequiredViewAsType(source, R.id.txtOldPass, "field 'txtOldPass'", AppCompatEditText.class);
    target.txtPass = Utils.findRequiredViewAsType(source, R.id.txtPass, "field 'txtPass'", AppCompatEditText.class);
    target.txtConfirm = Utils.findRequiredViewAsType(source, R.id.txtConfirm, "field 'txtConfirm'", AppCompatEditText.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    PasswordFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target first makes a repeated unbind throw at the check above instead of nulling
    // fields twice; all six fields are nulled below.
    this.target = null;

    target.mTopBar = null;
    target.lblOldPass = null;
    target.txtOldPass = null;
    target.txtPass = null;
    target.txtConfirm = null;
    target.btnNext = null;
  }
}
