/*
 * Binds a HomeFragment.TypeViewHolder to its row view. The constructor finds the icon, name and
 * count views by id in the row and stores them in the holder's fields. unbind later clears those
 * fields and the stored holder.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;

import ltd.onestep.unikeydefault.R;

public class HomeFragment$TypeViewHolder_ViewBinding implements Unbinder {
  private HomeFragment.TypeViewHolder target;

  @UiThread
  public HomeFragment$TypeViewHolder_ViewBinding(HomeFragment.TypeViewHolder target, View source) {
    this.target = target;

    target.imageView = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imageView'", AppCompatImageView.class);
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", QMUIFontFitTextView.class);
    target.lblCount = Utils.findRequiredViewAsType(source, R.id.lblCount, "field 'lblCount'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    HomeFragment.TypeViewHolder target = this.target;
    // After the first unbind the stored target is already null, so a second call throws instead of
    // clearing anything twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.lblInfo = null;
    target.lblCount = null;
  }
}
