// Stand-in for the platform SDK (com.calvotro.sdk): an inventory category (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class Category extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public Integer getSortOrder() {
    return integer("sortOrder");
  }

  public List<Reference> getItems() {
    return list("items", Reference::new);
  }

  public Category setId(String id) {
    return set("id", id);
  }

  public Category setName(String name) {
    return set("name", name);
  }

  public Category setSortOrder(Integer sortOrder) {
    return set("sortOrder", sortOrder);
  }

  public Category setItems(List<Reference> items) {
    return set("items", items);
  }
}
