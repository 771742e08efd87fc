/*
 * Wires the delete button's clicks to the activity's onDeleteClicked on top of its base class's
 * bindings, through a listener that filters rapid repeat clicks.
 */
package com.calvotro.customers;

import android.support.annotation.UiThread;
import android.view.View;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class EditCustomerActivity_ViewBinding<T extends EditCustomerActivity> extends AddCustomerActivity_ViewBinding<T> {
  private View deleteView;

  @UiThread
  public EditCustomerActivity_ViewBinding(final T target, View source) {
    super(target, source);
    // findRequiredView fails at once if the layout lacks the delete view.
    View view = Utils.findRequiredView(source, R.id.customerProfileDelete, "method 'onDeleteClicked'");
    this.deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onDeleteClicked();
      }
    });
  }

  @Override
  public void unbind() {
    super.unbind();
    // Clearing the listener and field drops the references to the activity.
    this.deleteView.setOnClickListener(null);
    this.deleteView = null;
  }
}
