// Stand-in for the platform SDK (com.calvotro.sdk): an inventory modifier group (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class ModifierGroup extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public Integer getMinRequired() {
    return integer("minRequired");
  }

  public Integer getMaxAllowed() {
    return integer("maxAllowed");
  }

  public Boolean getShowByDefault() {
    return bool("showByDefault");
  }

  public Integer getSortOrder() {
    return integer("sortOrder");
  }

  public ModifierGroup setId(String id) {
    return set("id", id);
  }

  public ModifierGroup setName(String name) {
    return set("name", name);
  }

  public ModifierGroup setModifiers(List<Modifier> modifiers) {
    return set("modifiers", modifiers);
  }

  public ModifierGroup setShowByDefault(Boolean showByDefault) {
    return set("showByDefault", showByDefault);
  }

  public ModifierGroup setMinRequired(Integer minRequired) {
    return set("minRequired", minRequired);
  }

  public ModifierGroup setMaxAllowed(Integer maxAllowed) {
    return set("maxAllowed", maxAllowed);
  }

  public ModifierGroup setSortOrder(Integer sortOrder) {
    return set("sortOrder", sortOrder);
  }
}
