/*
 * Names six result states for a payment gateway response.
 */
package com.calvotro.core.api.payments;

public enum GatewayResult {
    APPROVED(),
    DECLINED(),
    FAILED(),
    ERROR(),
    REFERRAL(),
    PENDING();
}
