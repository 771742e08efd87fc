// Stand-in for the platform SDK (com.calvotro.sdk): the stock of an inventory item (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

public class ItemStock extends JsonRecord {
  public ItemStock setQuantity(Double quantity) {
    return set("quantity", quantity);
  }
}
