/*
 * Binds a SearchViewHolder's icon and text views from a row view, and fails at once if either id
 * is missing or has the wrong type. unbind later nulls both fields, and each binding may be
 * unbound once.
 */
package ltd.onestep.unikey.china;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;

import ltd.onestep.unikey.R;

public class MapFragment$SearchViewHolder_ViewBinding implements Unbinder {
  private MapFragment.SearchViewHolder target;

  @UiThread
  public MapFragment$SearchViewHolder_ViewBinding(MapFragment.SearchViewHolder target,
      View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imageView'", AppCompatImageView.class);
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", QMUIFontFitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MapFragment.SearchViewHolder target = this.target;
    // A second unbind throws because the first one cleared target; the captured local still lets
    // this call null the fields.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.lblInfo = null;
  }
}
