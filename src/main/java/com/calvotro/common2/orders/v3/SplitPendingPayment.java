/*
 * Keeps copies of order line items, each carrying the percent this payment covers, and prices them
 * against an order. Callers fill the list through addLineItemPayment(s). getAmount, getTaxAmount
 * and getPayment then work from it, and update marks the order SPLIT_ITEM and appends a
 * LineItemPayment to each matching order line item. When the Payment already carries line item
 * payments, those drive the update; otherwise this object's list does. Only lineItems goes through
 * the Parcel.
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
import com.calvotro.sdk.v3.payments.LineItemPayment;
import com.calvotro.sdk.v3.payments.Payment;

import java.util.ArrayList;
import java.util.List;

/**
 * Special treatment of payments for split items.  This implementation
 * differs from the regular payment in that the amounts are not set independent
 * of the order.
 */
public class SplitPendingPayment extends SimplePendingPayment {
  public static final Parcelable.Creator<SplitPendingPayment> CREATOR
      = new Parcelable.Creator<SplitPendingPayment>() {
    public SplitPendingPayment createFromParcel(Parcel in) {
      return new SplitPendingPayment(in);
    }

    public SplitPendingPayment[] newArray(int size) {
      return new SplitPendingPayment[size];
    }
  };

  /**
   * transient only keeps this list out of Java serialization; the Parcel writes it explicitly. It
   * holds copies, never the order's own items.
   */
  protected transient List<LineItem> lineItems = new ArrayList<LineItem>();

  public SplitPendingPayment(Parcel in) {
    ClassLoader loader = getClass().getClassLoader();
    // readList appends to the list the field initializer created; the order must match
    // writeToParcel.
    in.readList(lineItems, loader);
  }

  public SplitPendingPayment() {
  }

  public void addLineItemPayments(List<LineItem> lineItems) {
    // Each item is taken at a full 100% share, less what is already paid.
    addLineItemPayments(lineItems, LineItemPercent.ONE_HUNDRED);
  }

  public void addLineItemPayments(List<LineItem> lineItems, LineItemPercent percent) {
    for (LineItem lineItem : lineItems) {
      addLineItemPayment(lineItem, percent);
    }
  }

  public void addLineItemPayment(LineItem lineItem, LineItemPercent percent) {
    // Unpaid items only. The paid share comes from the original item without a bin name, unlike
    // the bin subclass. For example, percent of 50% with 20% paid adds a copy carrying 30%.
    if (!LineItemUtils.isPaid(lineItem)) {
      LineItem copy = new LineItem(lineItem);
      LineItemPercent percentPaid = LineItemUtils.percentPaid(lineItem);
      LineItemPercent percentRemaining = new LineItemPercent(percent.longValue() - percentPaid.longValue());
      LineItemUtils.setPercent(copy, percentRemaining);
      lineItems.add(copy);
    }
  }


  @Override
  public PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender) {
    final long amount = getAmount(order);
    final long taxAmount = getTaxAmount(order);
    // The taxable amounts and the service charge use the same amount as the payment, and
    // getLineItemPayments lists the shares covered.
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
  public long getAmount(Order order) {
    long amount;
    // When only this object's items are unpaid, it takes the order's whole remaining balance
    // instead of their computed total.
    if (LineItemUtils.isPaidExcept(order, lineItems)) {
      amount = OrderUtils.getAmountLeftToPay(order);
    } else {
      amount = new OrderCalc(order).getTotal(lineItems);
    }
    return amount;
  }

  @Override
  public long getTaxAmount(Order order) {
    // Tax is derived from getAmount, so it switches with the same rule.
    return OrderUtils.getPaymentOrRemainingTaxAmount(order, getAmount(order), lineItems);
  }

  protected List<LineItem> addPaymentsWithLineItemPayments(Order order, Payment payment) {
    List<LineItem> updatedLineItems = new ArrayList<LineItem>();
    // Matches each payment entry to order line items by id. A matching item gets the payment id,
    // the entry's percentage and its bin name. An item matched by several entries appears once per
    // match in the result.
    for (LineItemPayment lineItem : payment.getLineItemPayments()) {
      for (LineItem orderlineItem : order.getLineItems()) {
        if (orderlineItem.getId().equals(lineItem.getId())) {
          List<LineItemPayment> lineItemPayments = orderlineItem.getPayments();
          if (lineItemPayments == null) {
            lineItemPayments = new ArrayList<LineItemPayment>();
          } else {
            // A new list is built before appending, so the payment list the item held before is
            // never added to in place.
            lineItemPayments = new ArrayList<LineItemPayment>(lineItemPayments);
          }
          LineItemPayment lineItemPayment = new LineItemPayment();
          lineItemPayment.setId(payment.getId());
          lineItemPayment.setPercentage(lineItem.getPercentage());
          lineItemPayment.setBinName(lineItem.getBinName());
          lineItemPayments.add(lineItemPayment);
          orderlineItem.setPayments(lineItemPayments);
          updatedLineItems.add(orderlineItem);
        }
      }
    }

    return updatedLineItems;
  }

  protected List<LineItem> addPayments(Order order, Payment payment) {
    List<LineItem> updatedLineItems;
    // Entries carried on the payment take priority; this object's own list is used only when the
    // payment carries none.
    if (payment.getLineItemPayments() != null) {
      updatedLineItems = addPaymentsWithLineItemPayments(order, payment);
    } else {
      updatedLineItems = new ArrayList<LineItem>();
      for (LineItem lineItem : lineItems) {
        for (LineItem orderlineItem : order.getLineItems()) {
          if (orderlineItem.getId().equals(lineItem.getId())) {
            List<LineItemPayment> lineItemPayments = orderlineItem.getPayments();
            if (lineItemPayments == null) {
              lineItemPayments = new ArrayList<LineItemPayment>();
            } else {
              lineItemPayments = new ArrayList<LineItemPayment>(lineItemPayments);
            }
            LineItemPayment lineItemPayment = new LineItemPayment();
            lineItemPayment.setId(payment.getId());
            // The percentage and bin name come from the values stored on the copy when it was
            // added.
            lineItemPayment.setPercentage(LineItemUtils.getPercent(lineItem).longValue());
            lineItemPayment.setBinName(LineItemUtils.getBinName(lineItem));
            lineItemPayments.add(lineItemPayment);
            orderlineItem.setPayments(lineItemPayments);
            updatedLineItems.add(orderlineItem);
          }
        }
      }
    }
    return updatedLineItems;
  }

  @Override
  public List<LineItem> update(Order order, Payment payment) {
    // This mutates the order both by setting the pay type and by changing the payments on its line
    // items.
    order.setPayType(PayType.SPLIT_ITEM);
    return addPayments(order, payment);
  }

  public List<com.calvotro.core.api.payments.Payment.LineItem> getLineItemPayments() {
    // Converts each copy into a core API record with its id, percent and bin name, in list order.
    List<com.calvotro.core.api.payments.Payment.LineItem> lineItemIdPayments = new ArrayList<com.calvotro.core.api.payments.Payment.LineItem>();
    for (LineItem lineItem : lineItems) {
      com.calvotro.core.api.payments.Payment.LineItem lineItemPayment = new com.calvotro.core.api.payments.Payment.LineItem();
      lineItemPayment.id = lineItem.getId();
      lineItemPayment.percentage = LineItemUtils.getPercent(lineItem).longValue();
      lineItemPayment.binName = LineItemUtils.getBinName(lineItem);
      lineItemIdPayments.add(lineItemPayment);
    }
    return lineItemIdPayments;
  }

  public List<LineItem> getLineItems() {
    // Returns a copy, so callers cannot change this payment's items.
    return new ArrayList<LineItem>(lineItems);
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    // Subclasses that add state write their own fields around this list instead.
    out.writeList(lineItems);
  }
}
