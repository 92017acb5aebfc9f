/*
 * Looks up each widget of the AddFragment layout by resource id and stores it in the matching
 * field of the fragment, then clears those fields again on unbind. The constructor takes the
 * fragment and the root view it inflated, and resolves every id with ButterKnife's
 * Utils.findRequiredViewAsType, which throws IllegalStateException when an id is absent from the
 * view tree or the view found is not of the requested class. The binding holds the fragment in its
 * target field between the two calls, and unbind can succeed only once.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatTextView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.view.SuperLinearLayout;
import ltd.onestep.unikeydefault.view.TextDrawable;

public final class AddFragment_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and set to null by unbind; a null value marks the bindings as already
   * released.
   */
  private AddFragment target;

  /**
   * Must run on the main thread, after the layout containing all these ids has been inflated into
   * source. The fragment's fields are assigned directly from this class, so they must be visible
   * within the package, not private.
   */
  @UiThread
  public AddFragment_ViewBinding(AddFragment target, View source) {
    this.target = target;

    // The quoted string only appears in the exception message when the lookup fails; it does not
    // affect which view is found.
    target.add_root = Utils.findRequiredViewAsType(source, R.id.add_root, "field 'add_root'", RelativeLayout.class);
    target.cellName = Utils.findRequiredViewAsType(source, R.id.cellName, "field 'cellName'", SuperLinearLayout.class);
    target.cellCard = Utils.findRequiredViewAsType(source, R.id.cellCard, "field 'cellCard'", SuperLinearLayout.class);
    target.cellUser = Utils.findRequiredViewAsType(source, R.id.cellUser, "field 'cellUser'", SuperLinearLayout.class);
    target.cellPass = Utils.findRequiredViewAsType(source, R.id.cellPass, "field 'cellPass'", SuperLinearLayout.class);
    target.cellWeb = Utils.findRequiredViewAsType(source, R.id.cellWeb, "field 'cellWeb'", SuperLinearLayout.class);
    target.cellCode = Utils.findRequiredViewAsType(source, R.id.cellCode, "field 'cellCode'", SuperLinearLayout.class);
    target.cellLocation = Utils.findRequiredViewAsType(source, R.id.cellLocation, "field 'cellLocation'", SuperLinearLayout.class);
    target.cellNote = Utils.findRequiredViewAsType(source, R.id.cellNote, "field 'cellNote'", SuperLinearLayout.class);
    // cellDelete is requested as a plain LinearLayout, unlike the other cells, so its layout entry
    // need not be a SuperLinearLayout.
    target.cellDelete = Utils.findRequiredViewAsType(source, R.id.cellDelete, "field 'cellDelete'", LinearLayout.class);
    target.txtName = Utils.findRequiredViewAsType(source, R.id.txtName, "field 'txtName'", AppCompatEditText.class);
    target.txtCard = Utils.findRequiredViewAsType(source, R.id.txtCard, "field 'txtCard'", AppCompatEditText.class);
    target.txtUser = Utils.findRequiredViewAsType(source, R.id.txtUser, "field 'txtUser'", AppCompatEditText.class);
    target.txtPass = Utils.findRequiredViewAsType(source, R.id.txtPass, "field 'txtPass'", AppCompatEditText.class);
    target.txtWeb = Utils.findRequiredViewAsType(source, R.id.txtWeb, "field 'txtWeb'", AppCompatEditText.class);
    target.txtCode = Utils.findRequiredViewAsType(source, R.id.txtCode, "field 'txtCode'", AppCompatEditText.class);
    // txtLocation is requested as AppCompatTextView rather than AppCompatEditText like the other
    // txt fields, so the layout must declare this id with a view of that class or the lookup
    // throws.
    target.txtLocation = Utils.findRequiredViewAsType(source, R.id.txtLocation, "field 'txtLocation'", AppCompatTextView.class);
    target.txtNote = Utils.findRequiredViewAsType(source, R.id.txtNote, "field 'txtNote'", AppCompatEditText.class);
    target.btnName = Utils.findRequiredViewAsType(source, R.id.btnName, "field 'btnName'", AppCompatTextView.class);
    target.btnCard = Utils.findRequiredViewAsType(source, R.id.btnCard, "field 'btnCard'", AppCompatTextView.class);
    target.btnUser = Utils.findRequiredViewAsType(source, R.id.btnUser, "field 'btnUser'", AppCompatTextView.class);
    target.btnPass = Utils.findRequiredViewAsType(source, R.id.btnPass, "field 'btnPass'", AppCompatTextView.class);
    target.btnWeb = Utils.findRequiredViewAsType(source, R.id.btnWeb, "field 'btnWeb'", AppCompatTextView.class);
    target.btnCode = Utils.findRequiredViewAsType(source, R.id.btnCode, "field 'btnCode'", AppCompatTextView.class);
    target.btnLocation = Utils.findRequiredViewAsType(source, R.id.btnLocation, "field 'btnLocation'", AppCompatTextView.class);
    target.btnNote = Utils.findRequiredViewAsType(source, R.id.btnNote, "field 'btnNote'", AppCompatTextView.class);
    // btnDelete must be the custom TextDrawable view, not an AppCompatTextView like the other
    // buttons.
    target.btnDelete = Utils.findRequiredViewAsType(source, R.id.btnDelete, "field 'btnDelete'", TextDrawable.class);
    // The field name and resource id differ here: mTopBar is looked up under R.id.topbar.
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
    // btngeneratePassword is found under R.id.ll_generatePass, so renaming either the field or the
    // id must keep this mapping in step.
    target.btngeneratePassword= Utils.findRequiredViewAsType(source, R.id.ll_generatePass, "field 'btngeneratePassword'", LinearLayout.class);

  }

  @Override
  public void unbind() {
    AddFragment target = this.target;
    // A second call finds target already null and throws instead of silently succeeding.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Dropping the binding's own reference first makes any later unbind call hit the check above;
    // the local copy is still used to clear the fragment's fields.
    this.target = null;

    // Every field assigned in the constructor is reset here, so the fragment keeps no reference to
    // the old view tree; a field added to the constructor needs a matching line in this list.
    target.add_root = null;
    target.cellName = null;
    target.cellCard = null;
    target.cellUser = null;
    target.cellPass = null;
    target.cellWeb = null;
    target.cellCode = null;
    target.cellLocation = null;
    target.cellNote = null;
    target.cellDelete = null;
    target.txtName = null;
    target.txtCard = null;
    target.txtUser = null;
    target.txtPass = null;
    target.txtWeb = null;
    target.txtCode = null;
    target.txtLocation = null;
    target.txtNote = null;
    target.btnName = null;
    target.btnCard = null;
    target.btnUser = null;
    target.btnPass = null;
    target.btnWeb = null;
    target.btnCode = null;
    target.btnLocation = null;
    target.btnNote = null;
    target.btnDelete = null;
    target.mTopBar = null;
    target.btngeneratePassword = null;
  }
}
