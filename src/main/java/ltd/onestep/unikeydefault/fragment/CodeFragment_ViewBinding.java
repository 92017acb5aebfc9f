/*
 * Binds six widgets of CodeFragment's layout (the top bar, two edit-text and label pairs, and
 * btnNext) into the fragment's fields, and nulls them again on unbind, using ButterKnife's
 * required lookups, which throw IllegalStateException if an id is missing or the view has another
 * class.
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

public final class CodeFragment_ViewBinding implements Unbinder {
  private CodeFragment target;

  @UiThread
  public CodeFragment_ViewBinding(CodeFragment target, View source) {
    this.target = target;

    // The top bar lives under R.id.topbar, not an id matching the field name mTopBar.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    target.txtCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'txtCode'", AppCompatEditText.class);
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", AppCompatTextView.class);
    target.txtCode2 = Utils.findRequiredViewAsType(source, R.id.txtCode2, "field 'txtCode2'", AppCompatEditText.class);
    target.lblInfo2 = Utils.findRequiredViewAsType(source, R.id.lblInfo2, "field 'lblInfo2'", AppCompatTextView.class);
    target.btnNext = Utils.findRequiredViewAsType(source, R.id.btnNext, "field 'btnNext'", AppCompatButton.class);
  }

  @Override
  public void unbind() {
    CodeFragment target = this.target;
    // Throws on a second call because the first call already set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mTopBar = null;
    target.txtCode = null;
    target.lblInfo = null;
    target.txtCode2 = null;
    target.lblInfo2 = null;
    target.btnNext = null;
  }
}
