// Stand-in for the platform SDK (com.calvotro.sdk): the share of a line item that one payment paid (v3 record);
// percentage in ten-thousandths of a percent, as v3.order.LineItemPercent.
package com.calvotro.sdk.v3.payments;

import com.calvotro.stubs.sdk.JsonRecord;

public class LineItemPayment extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public Long getPercentage() {
    return lng("percentage");
  }

  public String getBinName() {
    return str("binName");
  }

  public LineItemPayment setId(String id) {
    return set("id", id);
  }

  public LineItemPayment setPercentage(Long percentage) {
    return set("percentage", percentage);
  }

  public LineItemPayment setBinName(String binName) {
    return set("binName", binName);
  }
}
