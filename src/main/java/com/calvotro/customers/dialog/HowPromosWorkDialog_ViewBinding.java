/*
 * Hooks the close view of a HowPromosWorkDialog to its onCloseClicked method through a debouncing
 * click listener, which filters out rapid repeated clicks. It keeps the view so unbind can remove
 * the listener. Unbind then drops both references, and calling it a second time throws.
 */
package com.calvotro.customers.dialog;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class HowPromosWorkDialog_ViewBinding<T extends HowPromosWorkDialog> implements Unbinder {
  protected T target;

  private View closeView;

  @UiThread
  public HowPromosWorkDialog_ViewBinding(final T target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.close, "method 'onCloseClicked'");
    closeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onCloseClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Removing the listener releases the anonymous class that holds the dialog.
    closeView.setOnClickListener(null);
    closeView = null;

    this.target = null;
  }
}
