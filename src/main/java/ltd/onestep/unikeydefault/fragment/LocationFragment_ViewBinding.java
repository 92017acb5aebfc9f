/*
 * Looks up animBack and locationBox in the inflated view and assigns them to LocationFragment's
 * fields; ButterKnife.bind in onCreateView creates this binding. Each lookup fails with an error
 * naming the field if the view is missing or of another type.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import ltd.onestep.unikeydefault.R;
import ltd.onestep.unikeydefault.base.AnimView;

public class LocationFragment_ViewBinding implements Unbinder {
  private LocationFragment target;

  @UiThread
  public LocationFragment_ViewBinding(LocationFragment target, View source) {
    this.target = target;

    target.animView = Utils.findRequiredViewAsType(source, R.id.animBack, "field 'animView'", AnimView.class);
    target.locationBox = Utils.findRequiredViewAsType(source, R.id.locationBox, "field 'locationBox'", RelativeLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    LocationFragment target = this.target;
    // A second unbind throws, since target is cleared on the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.animView = null;
    target.locationBox = null;
  }
}
