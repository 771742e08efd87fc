/*
 * A split payment that covers the line items of chosen bins. addBinPayments records the selected
 * BinItems and adds copies of their unpaid line items to the inherited lineItems list, each tagged
 * with binName and with the share still owed against that bin. The parent's pricing then applies
 * to those copies, while update marks the order SPLIT_GUEST. Items in no bin are added with a
 * share built from the number of selected bins and count. State goes through a Parcel in the order
 * count, line items, bin items, bin name.
 */
package com.calvotro.common2.orders.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.common.base.PaymentCardWrapper;
import com.calvotro.common.base.PaymentWrapper;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.LineItemPercent;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.order.OrderCalc;
import com.calvotro.sdk.v3.order.PayType;
import com.calvotro.sdk.v3.payments.Payment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BinItemsPendingPayment extends SplitPendingPayment {
  public static final Parcelable.Creator<BinItemsPendingPayment> CREATOR = new Parcelable.Creator<BinItemsPendingPayment>() {

    @Override
    public BinItemsPendingPayment createFromParcel(Parcel in) {
      return new BinItemsPendingPayment(in);
    }

    @Override
    public BinItemsPendingPayment[] newArray(int size) {
      return new BinItemsPendingPayment[size];
    }
  };

  private final String binName;

  private final List<BinItems> binItems = new ArrayList<BinItems>();
  private final int count;

  public BinItemsPendingPayment(Parcel in) {
    ClassLoader loader = getClass().getClassLoader();
    // The implicit super() runs the parent's no-argument constructor, so lineItems starts empty
    // and is filled here. The read order must match writeToParcel.
    count = in.readInt();
    in.readList(lineItems, loader);
    in.readList(binItems, loader);
    binName = in.readString();
  }

  public BinItemsPendingPayment(Order order, int count, String binName) {
    this.count = count;
    this.binName = binName;
  }

  public int getCount() {
    return count;
  }

  @Override
  public void addLineItemPayments(List<LineItem> lineItems) {
    addLineItemPayments(lineItems, LineItemPercent.ONE_HUNDRED);
  }

  @Override
  public void addLineItemPayments(List<LineItem> lineItems, LineItemPercent percent) {
    for (LineItem lineItem : lineItems) {
      addLineItemPayment(lineItem, percent);
    }
  }

  @Override
  public void addLineItemPayment(LineItem lineItem, LineItemPercent percent) {
    // Paid items are skipped. The share added is percent minus what is already paid against this
    // bin. For example, percent of 100% with 40% paid for the bin gives a copy carrying 60%.
    if (!LineItemUtils.isPaid(lineItem)) {
      // Only the new LineItem gets the bin name and percent; the caller's item is passed in only
      // to build it.
      LineItem copy = new LineItem(lineItem);
      LineItemUtils.setBinName(copy, binName);
      LineItemPercent percentPaid = LineItemUtils.percentPaid(copy, binName);
      LineItemPercent percentRemaining = new LineItemPercent(percent.longValue() - percentPaid.longValue());
      LineItemUtils.setPercent(copy, percentRemaining);
      lineItems.add(copy);
    }

  }

  @SuppressWarnings("unused")
  public void addBinPayments(List<BinItems> selectedBinItems, BinItems noneBinItems) {
    // Items outside any bin are split by the number of selected bins relative to count, not paid
    // in full.
    if (noneBinItems != null) {
      addLineItemPayments(noneBinItems.getLineItems(),
          new LineItemPercent(selectedBinItems.size(), count));
    }
    // Each selected bin's items are added at a full 100% share, less what is already paid against
    // binName.
    for (BinItems bis : selectedBinItems) {
      binItems.add(bis);
      addLineItemPayments(bis.getLineItems());
    }
  }

  public List<BinItems> getBinItems() {
    // Callers get a read-only view; only addBinPayments adds bins.
    return Collections.unmodifiableList(binItems);
  }

  @Override
  public List<LineItem> update(Order order, Payment payment) {
    // Uses SPLIT_GUEST instead of the parent's SPLIT_ITEM, then attaches the payment to the
    // order's matching line items, which changes the order.
    order.setPayType(PayType.SPLIT_GUEST);
    return addPayments(order, payment);
  }

  @Override
  public long getAmount(Order order) {
    long amount;
    // When every other item is already paid, this payment takes the order's whole remaining
    // balance instead of the sum of its own items.
    if (LineItemUtils.isPaidExcept(order, lineItems)) {
      amount = OrderUtils.getAmountLeftToPay(order);
    } else {
      amount = new OrderCalc(order).getTotal(lineItems);
    }
    return amount;
  }

  @Override
  public long getTaxAmount(Order order) {
    // Tax follows from the amount chosen by getAmount, so both rules above apply to it.
    return OrderUtils.getPaymentOrRemainingTaxAmount(order, getAmount(order), lineItems);
  }

  @Override
  public PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender) {
    final long amount = getAmount(order);
    final long taxAmount = getTaxAmount(order);
    // The taxable amounts and the service charge are both derived from the same amount as the
    // payment itself.
    return new PaymentWrapper(amount, taxAmount, OrderUtils.getPaymentTaxableAmounts(order, amount, lineItems),
        tender.getMerchantTender(), ObjectConverter.getV2ServiceChargeAmountFromV3
        (OrderUtils.getPaymentOrRemainingServiceChargeAmount(order, amount)), getLineItemPayments());
  }

  @Override
  public PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender, PaymentCardWrapper card) {
    final long amount = getAmount(order);
    final long taxAmount = getTaxAmount(order);
    return new PaymentWrapper(amount, taxAmount, OrderUtils.getPaymentTaxableAmounts(order, amount, lineItems),
        card, tender.getMerchantTender(), ObjectConverter.getV2ServiceChargeAmountFromV3
        (OrderUtils.getPaymentOrRemainingServiceChargeAmount(order, amount)), getLineItemPayments());
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // This write order must match the Parcel constructor.
    out.writeInt(count);
    out.writeList(lineItems);
    out.writeList(binItems);
    out.writeString(binName);
  }

}
