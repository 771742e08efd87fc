// Stand-in for the platform SDK (com.calvotro.sdk): an inventory item group (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

public class ItemGroup extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public ItemGroup setId(String id) {
    return set("id", id);
  }

  public ItemGroup setName(String name) {
    return set("name", name);
  }
}
