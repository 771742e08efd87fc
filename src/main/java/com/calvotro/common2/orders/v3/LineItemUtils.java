/*
 * Reads and edits a line item's payment entries to tell how much of it is paid and what share and
 * bin a pending payment will take. Paid shares sum the entries that have an id. The pending share
 * and bin live on the single entry without one, which the setters create on first use and attach
 * with setPayments. isPaidExcept combines both to decide whether a payment would settle the whole
 * order.
 */
package com.calvotro.common2.orders.v3;

import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.LineItemPercent;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.LineItemPayment;

import java.util.ArrayList;
import java.util.List;

/**
 * Shares of line items. A line item's payment entries with an id are what payments have paid; the
 * one entry without an id is the share (and bin) a pending payment is about to pay.
 */
public final class LineItemUtils {
  private LineItemUtils() {
  }

  public static boolean isPaid(LineItem lineItem) {
    // Only entries with an id count, so a pending share never makes an item paid, and shares past
    // ONE_HUNDRED still count as paid.
    return percentPaid(lineItem).longValue() >= LineItemPercent.ONE_HUNDRED.longValue();
  }

  /**
   * True if every line item of the order is paid, or is one of lineItems (matched by id) whose
   * pending share pays all of it that is left.
   */
  public static boolean isPaidExcept(Order order, List<LineItem> lineItems) {
    for (LineItem orderItem : order.getLineItems()) {
      LineItem pending = null;
      // With several matches the last one in lineItems wins; with none, the order item must
      // already be fully paid.
      for (LineItem li : lineItems) {
        if (li.getId().equals(orderItem.getId())) {
          pending = li;
        }
      }
      // Example with ONE_HUNDRED at 1,000,000: 600,000 paid plus a pending 400,000 reaches
      // 1,000,000, so this item passes.
      long paid = percentPaid(orderItem).longValue() + (pending == null ? 0 : getPercent(pending).longValue());
      if (paid < LineItemPercent.ONE_HUNDRED.longValue()) {
        return false;
      }
    }
    return true;
  }

  public static LineItemPercent percentPaid(LineItem lineItem) {
    return percentPaid(lineItem, null, false);
  }

  /** The share paid by payments of the given bin (null: of no bin). */
  public static LineItemPercent percentPaid(LineItem lineItem, String binName) {
    return percentPaid(lineItem, binName, true);
  }

  private static LineItemPercent percentPaid(LineItem lineItem, String binName, boolean byBin) {
    long paid = 0;
    for (LineItemPayment p : payments(lineItem)) {
      // A null binName matches only entries without a bin, and when byBin is false this test is
      // ignored.
      boolean inBin = binName == null ? p.getBinName() == null : binName.equals(p.getBinName());
      // Entries lacking an id or a percentage are skipped, so a null percentage adds nothing.
      if (p.getId() != null && p.getPercentage() != null && (!byBin || inBin)) {
        paid += p.getPercentage();
      }
    }
    return new LineItemPercent(paid);
  }

  public static void setPercent(LineItem lineItem, LineItemPercent percent) {
    List<LineItemPayment> payments = payments(lineItem);
    // payments is a fresh list when the item had none, so setPayments is what attaches the new
    // entry to the item.
    pending(payments).setPercentage(percent.longValue());
    lineItem.setPayments(payments);
  }

  /** The pending share; with none set, what is left unpaid. */
  public static LineItemPercent getPercent(LineItem lineItem) {
    for (LineItemPayment p : payments(lineItem)) {
      if (p.getId() == null && p.getPercentage() != null) {
        return new LineItemPercent(p.getPercentage());
      }
    }
    // With no pending share the unpaid remainder is used: paid entries of 300,000 and 200,000
    // leave 500,000.
    return new LineItemPercent(LineItemPercent.ONE_HUNDRED.longValue() - percentPaid(lineItem).longValue());
  }

  public static void setBinName(LineItem lineItem, String binName) {
    List<LineItemPayment> payments = payments(lineItem);
    pending(payments).setBinName(binName);
    lineItem.setPayments(payments);
  }

  public static String getBinName(LineItem lineItem) {
    for (LineItemPayment p : payments(lineItem)) {
      if (p.getId() == null) {
        return p.getBinName();
      }
    }
    return null;
  }

  private static List<LineItemPayment> payments(LineItem lineItem) {
    List<LineItemPayment> payments = lineItem.getPayments();
    return payments == null ? new ArrayList<LineItemPayment>() : payments;
  }

  /** The entry without an id, added when missing. */
  private static LineItemPayment pending(List<LineItemPayment> payments) {
    for (LineItemPayment p : payments) {
      if (p.getId() == null) {
        return p;
      }
    }
    LineItemPayment p = new LineItemPayment();
    payments.add(p);
    return p;
  }
}
