// Stand-in for the platform SDK (com.calvotro.sdk): a merchant's service charge (v3 JSON);
// percentageDecimal is the percentage times 10000.
package com.calvotro.sdk.v3.base;

import com.calvotro.stubs.sdk.JsonRecord;

public class ServiceCharge extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public Long getPercentage() {
    return lng("percentage");
  }

  public Long getPercentageDecimal() {
    return lng("percentageDecimal");
  }
}
