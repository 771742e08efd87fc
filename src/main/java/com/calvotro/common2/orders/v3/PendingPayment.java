package com.calvotro.common2.orders.v3;

import android.os.Parcelable;

import com.calvotro.common.base.PaymentCardWrapper;
import com.calvotro.common.base.PaymentWrapper;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.Payment;

import java.util.List;

/**
 * A pending payment.  This object keeps track of payment details that do not have
 * to correspond to the order under consideration.
 */
public interface PendingPayment extends Parcelable {
  /**
   * Computes the amount of this payment for the order.
   * @param order
   * @return payment amount
   */
  long getAmount(Order order);

  /**
   * Get the taxes amount corresponding to the payment
   * @param order
   * @return tax amount
   */
  long getTaxAmount(Order order);

  /**
   * Gets the payment data that corresponds to the order and the
   * payment method in the MerchantTenderWrapper.
   * @param order
   * @param tender
   * @return payment
   */
  PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender);

  /**
   * Gets the payment data that corresponds to the order, the tender and the
   * PaymentCard.
   * @param order
   * @param tender
   * @return payment
   */
  PaymentWrapper getPayment(Order order, MerchantTenderWrapper tender, PaymentCardWrapper card);

  /**
   * Updates this payment object with information about the order corresponding to the given payment.  Subsequent calls
   * to {@link #getAmount(Order)} will reflect the already processed payment.  Note
   * also that this operation mutates the given Order.
   * @param order
   * @param payment
   * @return line item updates that should be made to the order to reflect the payment.
   */
  List<LineItem> update(Order order, Payment payment);
}
