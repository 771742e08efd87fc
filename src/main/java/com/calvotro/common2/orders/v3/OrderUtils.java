/*
 * Computes payment amounts against an order: what remains to pay, and, for the pending shares of
 * given line items, the taxable amount per rate and the tax, plus the service charge inside an
 * amount. Shares come from LineItemUtils.getPercent, so a line item without a pending entry counts
 * at its unpaid remainder.
 */
package com.calvotro.common2.orders.v3;

import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.sdk.v3.base.ServiceCharge;
import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.LineItemPercent;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.ServiceChargeAmount;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Amounts of an order and of a payment towards it. Amounts are in cents; tax rates, service
 * charge percentages and line item shares are in ten-thousandths of a percent (1,000,000 = 100%).
 */
public final class OrderUtils {
  /**
   * WHOLE is the scale of 100%, the divisor for shares and rates alike.
   */
  private static final long WHOLE = LineItemPercent.ONE_HUNDRED.longValue();

  private OrderUtils() {
  }

  /** The order's total less what its payments paid (tips aside). */
  public static long getAmountLeftToPay(Order order) {
    long left = order.getTotal() == null ? 0 : order.getTotal();
    if (order.getPayments() != null) {
      for (Payment p : order.getPayments()) {
        // Null amounts count as 0, and the result is not clamped, so overpayment makes it
        // negative.
        left -= p.getAmount() == null ? 0 : p.getAmount();
      }
    }
    return left;
  }

  /** Per tax rate, the taxable amount of the line items at their pending shares. */
  public static List<TaxableAmountRate> getPaymentTaxableAmounts(Order order, long amount, List<LineItem> lineItems) {
    HashMap<String, TaxableAmountRate> rates = new HashMap<String, TaxableAmountRate>();
    for (LineItem li : lineItems) {
      if (li.getTaxRates() != null) {
        for (TaxRate rate : li.getTaxRates()) {
          TaxableAmountRate.insertOrUpdateMap(rates, rate.getId(), rate.getName(), rate.getRate(), shareOfPrice(li));
        }
      }
    }
    // The list follows HashMap order, so it has no fixed order, and no line items give an empty
    // list.
    return new ArrayList<TaxableAmountRate>(rates.values());
  }

  /** The tax of the line items at their pending shares, never more than the amount paid. */
  public static long getPaymentOrRemainingTaxAmount(Order order, long amount, List<LineItem> lineItems) {
    long tax = 0;
    for (LineItem li : lineItems) {
      long rate = 0;
      if (li.getTaxRates() != null) {
        for (TaxRate r : li.getTaxRates()) {
          rate += r.getRate() == null ? 0 : r.getRate();
        }
      }
      // Each item is rounded twice: price 1000 at a 500,000 share gives 500, and an 80,000 rate on
      // that gives 40.
      tax += part(shareOfPrice(li), rate);
    }
    // A negative amount caps the tax at 0.
    return Math.min(tax, Math.max(amount, 0));
  }

  /**
   * The part of the amount that is the order's service charge (the amount including it), or null
   * when the order has none.
   */
  public static ServiceChargeAmount getPaymentOrRemainingServiceChargeAmount(Order order, long amount) {
    ServiceCharge charge = order.getServiceCharge();
    if (charge == null || charge.getPercentageDecimal() == null) {
      return null;
    }
    long pd = charge.getPercentageDecimal();
    // The amount already includes the charge, so the charge is amount * pd / (WHOLE + pd): 1100 at
    // pd 100,000 gives 100.
    return new ServiceChargeAmount().setId(charge.getId())
        .setAmount(Math.round(amount * (double) pd / (WHOLE + pd)));
  }

  private static long shareOfPrice(LineItem li) {
    return part(li.getPrice() == null ? 0 : li.getPrice(), LineItemUtils.getPercent(li).longValue());
  }

  /** amount * fraction / WHOLE, rounded half up. */
  private static long part(long amount, long fraction) {
    // Math.round on the double rounds .5 upward: part(5, 500000) is 2.5 and gives 3.
    return Math.round(amount * (double) fraction / WHOLE);
  }
}
