/*
 * Fits a payment-side transaction into the DisplayOrder display fields. It checks payment, then
 * refund, then credit, and keeps only the first one present, taking its id and amount. The details
 * line shows that id instead of line items. The matching getter returns the kept object while the
 * other two stay null.
 */
package com.calvotro.customers.model;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.calvotro.common.util.CurrencyUtils;
import com.calvotro.sdk.v3.payments.Credit;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.Refund;
import com.calvotro.sdk.v3.payments.Transaction;

import java.util.Currency;

public class DisplayTransaction extends DisplayOrder {
  @Nullable private Payment payment;
  @Nullable private Refund refund;
  @Nullable private Credit credit;

  public DisplayTransaction(@NonNull Transaction transaction, @NonNull Currency currencyCode) {
    initializeTime(transaction.getCreatedTime());
    if (transaction.getPayment() != null) {
      payment = transaction.getPayment();
      id = payment.getId();

      long amount = payment.getAmount();
      // The tip is added to the shown total. For example, amount 1000 with tip 150 is formatted as
      // 1150, and a null tip counts as 0.
      long tipAmount = payment.getTipAmount() == null ? 0 : payment.getTipAmount();

      displayTotal = CurrencyUtils.longToAmountString(currencyCode, amount + tipAmount);
    } else if (transaction.getRefund() != null) {
      refund = transaction.getRefund();
      id = refund.getId();
      displayTotal = CurrencyUtils.longToAmountString(currencyCode, refund.getAmount());
    } else if (transaction.getCredit() != null) {
      credit = transaction.getCredit();
      id = credit.getId();
      displayTotal = CurrencyUtils.longToAmountString(currencyCode, credit.getAmount());
    }
    // When none of the three is present, id and displayTotal both stay null.
    this.displayDetails = id;
  }

  @Nullable
  public Payment getPayment() {
    return payment;
  }

  @Nullable
  public Refund getRefund() {
    return refund;
  }

  @Nullable
  public Credit getCredit() {
    return credit;
  }
}
