// Stand-in for the platform SDK (com.calvotro.sdk): an inventory attribute of an item group (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

public class Attribute extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public Reference getItemGroup() {
    return rec("itemGroup", Reference::new);
  }

  public Attribute setId(String id) {
    return set("id", id);
  }

  public Attribute setName(String name) {
    return set("name", name);
  }

  public Attribute setItemGroup(Reference itemGroup) {
    return set("itemGroup", itemGroup);
  }
}
