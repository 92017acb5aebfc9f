/*
 * Wires one password-list row to its view holder. The constructor looks up four clickable views
 * and one label by id and stores them in the holder's fields. Each clickable view gets a debounced
 * listener that calls the matching holder method. unbind undoes all of this once, and the saved
 * view references exist only so that it can reach those views.
 */
package ltd.onestep.unikeydefault.fragment;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.qmuiteam.qmui.widget.QMUIFontFitTextView;

import ltd.onestep.unikeydefault.R;

public class ListFragment$PasswordViewHolder_ViewBinding implements Unbinder {
  /**
   * Holds the bound holder until unbind sets it to null, which is how a second unbind is detected.
   */
  private ListFragment.PasswordViewHolder target;

  /**
   * Kept only so unbind can remove the listener set on this view; the next three fields serve the
   * same purpose.
   */
  private View iconClickView;

  private View showClickView;

  private View copyClickView;

  private View cellClickView;

  @UiThread
  public ListFragment$PasswordViewHolder_ViewBinding(ListFragment.PasswordViewHolder target,
      View source) {
    this.target = target;

    View view;
    // findRequiredView throws if the row layout lacks this id, and the description names the field
    // and handler in that error.
    view = Utils.findRequiredView(source, R.id.imgIcon, "field 'imageView' and method 'onIconClick'");
    target.imageView = Utils.castView(view, R.id.imgIcon, "field 'imageView'", AppCompatImageView.class);
    iconClickView = view;
    // The debouncing listener ignores repeat clicks until it re-enables itself on the next
    // main-thread pass, so a fast double tap runs onIconClick only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onIconClick();
      }
    });
    // The label has no click handler, so only the field is set and no view is saved for it.
    target.lblInfo = Utils.findRequiredViewAsType(source, R.id.lblInfo, "field 'lblInfo'", QMUIFontFitTextView.class);
    view = Utils.findRequiredView(source, R.id.btnShow, "field 'btnShow' and method 'onShowClick'");
    target.btnShow = Utils.castView(view, R.id.btnShow, "field 'btnShow'", AppCompatImageView.class);
    showClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onShowClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.btnCopy, "field 'btnCopy' and method 'onCopyClick'");
    target.btnCopy = Utils.castView(view, R.id.btnCopy, "field 'btnCopy'", AppCompatImageView.class);
    copyClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCopyClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.itemCell, "field 'itemCell' and method 'onCellClick'");
    target.itemCell = Utils.castView(view, R.id.itemCell, "field 'itemCell'", RelativeLayout.class);
    cellClickView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCellClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    ListFragment.PasswordViewHolder target = this.target;
    // A second unbind fails here instead of touching fields that are already cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.imageView = null;
    target.lblInfo = null;
    target.btnShow = null;
    target.btnCopy = null;
    target.itemCell = null;

    // Removing each listener before dropping the reference stops the views from calling into the
    // holder.
    iconClickView.setOnClickListener(null);
    iconClickView = null;
    showClickView.setOnClickListener(null);
    showClickView = null;
    copyClickView.setOnClickListener(null);
    copyClickView = null;
    cellClickView.setOnClickListener(null);
    cellClickView = null;
  }
}
