/*
 * A pending payment for a fixed custom amount, or for the order's remaining balance when that
 * amount is not positive. It reports no tax. update leaves the order alone and returns null. Only
 * customAmount is written to the Parcel.
 */
package com.calvotro.common2.orders.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.Payment;

import java.util.List;

public class PreAuthPendingPayment extends SimplePendingPayment {
  public static final Parcelable.Creator<PreAuthPendingPayment> CREATOR
      = new Parcelable.Creator<PreAuthPendingPayment>() {
    public PreAuthPendingPayment createFromParcel(Parcel in) {
      return new PreAuthPendingPayment(in);
    }

    public PreAuthPendingPayment[] newArray(int size) {
      return new PreAuthPendingPayment[size];
    }
  };

  private final long customAmount;

  public PreAuthPendingPayment(long customAmount) {
    this.customAmount = customAmount;
  }

  public PreAuthPendingPayment(Parcel in) {
    this.customAmount = in.readLong();
  }

  @Override
  public long getAmount(Order order) {
    // Zero or a negative value means there is no custom amount. For example, 0 gives the amount
    // left to pay, and 500 gives 500.
    return customAmount > 0 ? customAmount : OrderUtils.getAmountLeftToPay(order);
  }

  @Override
  public long getTaxAmount(Order order) {
    return 0;
  }

  @Override
  public List<LineItem> update(Order order, Payment payment) {
    // Returns null rather than a list, so callers must check before iterating.
    return null;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeLong(customAmount);
  }
}
