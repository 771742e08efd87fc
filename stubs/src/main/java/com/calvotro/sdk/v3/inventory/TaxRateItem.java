// Stand-in for the platform SDK (com.calvotro.sdk): the link of a tax rate to an item (v3 record, read only).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

public class TaxRateItem extends JsonRecord {
  public Item getItem() {
    return rec("item", Item::new);
  }

  public TaxRate getTaxRate() {
    return rec("taxRate", TaxRate::new);
  }
}
