/*
 * Connects the time, date, details and total views of an order row to a
 * DisplayOrderAdapter.ViewHolder, and clears them on unbind. Each lookup throws if the id is
 * absent from the row or the view is not a TextView. Calling unbind twice throws because the
 * target is already null.
 */
package com.calvotro.customers.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class DisplayOrderAdapter$ViewHolder_ViewBinding<T extends DisplayOrderAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public DisplayOrderAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    target.time = Utils.findRequiredViewAsType(source, R.id.orderItemTime, "field 'time'", TextView.class);
    target.date = Utils.findRequiredViewAsType(source, R.id.orderItemDate, "field 'date'", TextView.class);
    target.details = Utils.findRequiredViewAsType(source, R.id.orderItemDetails, "field 'details'", TextView.class);
    target.total = Utils.findRequiredViewAsType(source, R.id.orderItemTotal, "field 'total'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // The target is nulled at the end of unbind, so it doubles as the already-cleared marker.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.time = null;
    target.date = null;
    target.details = null;
    target.total = null;

    this.target = null;
  }
}
