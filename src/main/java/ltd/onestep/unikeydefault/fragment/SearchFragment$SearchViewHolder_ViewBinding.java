/*
 * Binds a SearchViewHolder row's icon and label fields to the views with ids imgIcon and lblInfo
 * under the row view, and clears them again in unbind. The constructor does all lookups at once,
 * and unbind may run only once per binding.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;

import ltd.onestep.unikeydefault.R;

public class SearchFragment$SearchViewHolder_ViewBinding implements Unbinder {
  private SearchFragment.SearchViewHolder target;

  @UiThread
  public SearchFragment$SearchViewHolder_ViewBinding(SearchFragment.SearchViewHolder target,
      View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing or the view is not of the given class;
    // the quoted text names the field in that error.
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imgIcon, "field 'imageView'", AppCompatImageView.class);
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", QMUIFontFitTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    SearchFragment.SearchViewHolder target = this.target;
    // Clearing target before nulling the fields makes a second unbind call fail here instead of
    // repeating the work.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.lblInfo = null;
  }
}
