/*
 * Builds a PaymentWrapper for a pending payment of an amount rather than of line items. Amount and
 * tax come from getAmount and getTaxAmount, and the service charge is the part of that amount
 * worked out by OrderUtils, converted to the v2 form. The two getPayment methods differ only in
 * passing a card.
 */
package com.calvotro.common2.orders.v3;

import com.calvotro.common.base.PaymentCardWrapper;
import com.calvotro.common.base.PaymentWrapper;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.Order;

import java.util.Collections;
import java.util.List;

/** A pending payment of an amount, tied to no line items. */
public abstract class SimplePendingPayment implements PendingPayment {
  @Override
  public PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender) {
    // getAmount is called once and reused, so the service charge is worked out from the same
    // amount that is sent.
    long amount = getAmount(order);
    return new PaymentWrapper(amount, getTaxAmount(order), taxableAmounts(order, amount), tender.getMerchantTender(),
        ObjectConverter.getV2ServiceChargeAmountFromV3(OrderUtils.getPaymentOrRemainingServiceChargeAmount(order, amount)));
  }

  @Override
  public PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender, PaymentCardWrapper card) {
    long amount = getAmount(order);
    return new PaymentWrapper(amount, getTaxAmount(order), taxableAmounts(order, amount), card, tender.getMerchantTender(),
        ObjectConverter.getV2ServiceChargeAmountFromV3(OrderUtils.getPaymentOrRemainingServiceChargeAmount(order, amount)));
  }

  private static List<TaxableAmountRate> taxableAmounts(Order order, long amount) {
    // With no line items this list is always empty.
    return OrderUtils.getPaymentTaxableAmounts(order, amount, Collections.<LineItem>emptyList());
  }

  @Override
  public int describeContents() {
    return 0;
  }
}
