// Stand-in for the platform SDK (com.calvotro.sdk): an inventory tax rate (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

public class TaxRate extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public String getName() {
    return str("name");
  }

  public Long getRate() {
    return lng("rate");
  }

  public Boolean getIsDefault() {
    return bool("isDefault");
  }

  public TaxRate setId(String id) {
    return set("id", id);
  }

  public TaxRate setName(String name) {
    return set("name", name);
  }

  public TaxRate setRate(Long rate) {
    return set("rate", rate);
  }

  public TaxRate setIsDefault(Boolean isDefault) {
    return set("isDefault", isDefault);
  }
}
