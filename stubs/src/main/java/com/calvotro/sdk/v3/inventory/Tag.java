// Stand-in for the platform SDK (com.calvotro.sdk): an inventory tag (label) with the items it is on (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class Tag extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public String getName() {
    return str("name");
  }

  public Boolean getShowInReporting() {
    return bool("showInReporting");
  }

  public List<Reference> getItems() {
    return list("items", Reference::new);
  }

  public Tag setId(String id) {
    return set("id", id);
  }

  public Tag setName(String name) {
    return set("name", name);
  }

  public Tag setShowInReporting(Boolean showInReporting) {
    return set("showInReporting", showInReporting);
  }
}
