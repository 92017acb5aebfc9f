/*
 * Binds a WebFragment's web view and top bar fields from its layout when constructed, and sets
 * them back to null in unbind. The stored target lets unbind run only once.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.UiThread;
import android.view.View;
import android.webkit.WebView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUITopBar;

import ltd.onestep.unikeydefault.R;

/**
 * Fills the web view and top bar. A missing id or a mismatched view type throws when binding.
 */
public final class WebFragment_ViewBinding implements Unbinder {
  private WebFragment target;

  @UiThread
  public WebFragment_ViewBinding(WebFragment target, View source) {
    this.target = target;

    // The fields are assigned in this order, so if the web view id is missing, the exception comes
    // before the top bar is looked up.
    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
    target.mTopBar = Utils.findRequiredViewAsType(source, R.id.topbar, "field 'mTopBar'", QMUITopBar.class);
  }

  @Override
  public void unbind() {
    WebFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // After this line, any further unbind throws at the check above instead of touching the
    // fragment again.
    this.target = null;

    target.webView = null;
    target.mTopBar = null;
  }
}
