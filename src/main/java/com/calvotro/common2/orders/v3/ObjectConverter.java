/*
 * Copies a v3 service charge amount into the v2 core class, carrying the id and amount across as
 * they are and nothing else.
 */
package com.calvotro.common2.orders.v3;

import com.calvotro.sdk.v3.payments.ServiceChargeAmount;

/** Converts v3 platform records to the v2 (core) forms that payments carry. */
public final class ObjectConverter {
  private ObjectConverter() {
  }

  /** Null stays null. */
  public static com.calvotro.core.api.servicecharge.ServiceChargeAmount getV2ServiceChargeAmountFromV3(ServiceChargeAmount v3) {
    if (v3 == null) {
      return null;
    }
    com.calvotro.core.api.servicecharge.ServiceChargeAmount v2 = new com.calvotro.core.api.servicecharge.ServiceChargeAmount();
    v2.id = v3.getId();
    v2.amount = v3.getAmount();
    return v2;
  }
}
