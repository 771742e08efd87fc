/*
 * Connects the four views of a customer list row to a CustomerAdapter.ViewHolder and later clears
 * them. The constructor looks up each view by id inside the row and stores it in the holder. The
 * unbind method nulls those fields and the stored target, so a second call fails.
 */
package com.calvotro.customers.adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.calvotro.customers.R;

public class CustomerAdapter$ViewHolder_ViewBinding<T extends CustomerAdapter.ViewHolder> implements Unbinder {
  protected T target;

  @UiThread
  public CustomerAdapter$ViewHolder_ViewBinding(T target, View source) {
    this.target = target;

    // findRequiredViewAsType throws if the id is missing from the row or the view is not of the
    // requested class. The quoted field name goes into that error message.
    target.tier = Utils.findRequiredViewAsType(source, R.id.customerTier, "field 'tier'", ImageView.class);
    target.avatar = Utils.findRequiredViewAsType(source, R.id.customerAvatar, "field 'avatar'", ImageView.class);
    target.name = Utils.findRequiredViewAsType(source, R.id.customerName, "field 'name'", TextView.class);
    target.info = Utils.findRequiredViewAsType(source, R.id.customerInfo, "field 'info'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    T target = this.target;
    // A null target means unbind already ran, so a repeated call throws rather than doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.tier = null;
    target.avatar = null;
    target.name = null;
    target.info = null;

    this.target = null;
  }
}
