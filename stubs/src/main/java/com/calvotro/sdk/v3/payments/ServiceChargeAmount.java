// Stand-in for the platform SDK (com.calvotro.sdk): the part of a payment that is the order's
// service charge (v3 record); amount in cents.
package com.calvotro.sdk.v3.payments;

import com.calvotro.stubs.sdk.JsonRecord;

public class ServiceChargeAmount extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public Long getAmount() {
    return lng("amount");
  }

  public ServiceChargeAmount setId(String id) {
    return set("id", id);
  }

  public ServiceChargeAmount setAmount(Long amount) {
    return set("amount", amount);
  }
}
