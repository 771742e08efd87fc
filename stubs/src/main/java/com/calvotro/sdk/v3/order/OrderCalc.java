// Stand-in for the platform SDK (com.calvotro.sdk): order arithmetic. Amounts are in cents; tax
// rates and shares are in ten-thousandths of a percent (1,000,000 is 100%), as LineItemPercent.
package com.calvotro.sdk.v3.order;

import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.sdk.v3.payments.LineItemPayment;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

import java.util.Collections;
import java.util.List;

public class OrderCalc {
  private static final long WHOLE = LineItemPercent.ONE_HUNDRED.longValue();

  /** The total of given line items needs nothing of the order beyond them. */
  public OrderCalc(Order order) {
  }

  /**
   * Price plus tax (the line item's "taxRates") of each line item, at its share: the percentage
   * of its payment entries without an id (the share being paid now) if it has any, else what
   * its paid entries (with an id) leave unpaid.
   */
  public long getTotal(List<LineItem> lineItems) {
    long total = 0;
    for (LineItem lineItem : lineItems) {
      JSONObject li = JsonRecord.jsonOf(lineItem);
      long rate = 0;
      for (TaxRate tax : list(JsonRecord.listOf(TaxRate::new, li.opt("taxRates")))) {
        rate += tax.getRate() == null ? 0 : tax.getRate();
      }
      long pending = -1, paid = 0;
      for (LineItemPayment p : list(lineItem.getPayments())) {
        long percentage = p.getPercentage() == null ? 0 : p.getPercentage();
        if (p.getId() == null) pending = Math.max(pending, 0) + percentage;
        else paid += percentage;
      }
      long amount = part(li.optLong("price"), pending >= 0 ? pending : Math.max(0, WHOLE - paid));
      total += amount + part(amount, rate);
    }
    return total;
  }

  private static <T> List<T> list(List<T> list) {
    return list == null ? Collections.<T>emptyList() : list;
  }

  /** amount * fraction / WHOLE, rounded half up. */
  private static long part(long amount, long fraction) {
    return Math.round(amount * (double) fraction / WHOLE);
  }
}
