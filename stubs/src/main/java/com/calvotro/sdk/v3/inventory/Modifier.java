// Stand-in for the platform SDK (com.calvotro.sdk): a modifier of a modifier group (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

public class Modifier extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public String getAlternateName() {
    return str("alternateName");
  }

  public Long getPrice() {
    return lng("price");
  }

  public Modifier setId(String id) {
    return set("id", id);
  }

  public Modifier setName(String name) {
    return set("name", name);
  }

  public Modifier setAlternateName(String alternateName) {
    return set("alternateName", alternateName);
  }

  public Modifier setPrice(Long price) {
    return set("price", price);
  }

  public Modifier setModifierGroup(Reference modifierGroup) {
    return set("modifierGroup", modifierGroup);
  }
}
