// Stand-in for the platform SDK (com.calvotro.sdk): an option of an inventory attribute (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

public class Option extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public Reference getAttribute() {
    return rec("attribute", Reference::new);
  }

  public Option setId(String id) {
    return set("id", id);
  }

  public Option setName(String name) {
    return set("name", name);
  }

  public Option setAttribute(Reference attribute) {
    return set("attribute", attribute);
  }
}
