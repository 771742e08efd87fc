/*
 * Lists payment networks used without a card; ALIPAY is its only constant.
 */
package com.calvotro.core.api.payments;

public enum CardlessPaymentNetwork {
    ALIPAY
}
