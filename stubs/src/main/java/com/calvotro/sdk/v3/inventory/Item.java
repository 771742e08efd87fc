// Stand-in for the platform SDK (com.calvotro.sdk): an inventory item (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class Item extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public String getName() {
    return str("name");
  }

  public String getAlternateName() {
    return str("alternateName");
  }

  public String getCode() {
    return str("code");
  }

  public String getSku() {
    return str("sku");
  }

  public String getUnitName() {
    return str("unitName");
  }

  public Long getPrice() {
    return lng("price");
  }

  public PriceType getPriceType() {
    return enm("priceType", PriceType.class);
  }

  public Long getCost() {
    return lng("cost");
  }

  public Boolean getDefaultTaxRates() {
    return bool("defaultTaxRates");
  }

  public Boolean getHidden() {
    return bool("hidden");
  }

  public Boolean getIsRevenue() {
    return bool("isRevenue");
  }

  public Reference getItemGroup() {
    return rec("itemGroup", Reference::new);
  }

  public Long getModifiedTime() {
    return lng("modifiedTime");
  }

  public boolean hasSku() {
    return has("sku");
  }

  public boolean hasItemGroup() {
    return has("itemGroup");
  }

  public boolean isNotNullPriceType() {
    return notNull("priceType");
  }

  public Item setId(String id) {
    return set("id", id);
  }

  public Item setName(String name) {
    return set("name", name);
  }

  public Item setAlternateName(String alternateName) {
    return set("alternateName", alternateName);
  }

  public Item setCode(String code) {
    return set("code", code);
  }

  public Item setSku(String sku) {
    return set("sku", sku);
  }

  public Item setUnitName(String unitName) {
    return set("unitName", unitName);
  }

  public Item setPrice(Long price) {
    return set("price", price);
  }

  public Item setPriceType(PriceType priceType) {
    return set("priceType", priceType);
  }

  public Item setCost(Long cost) {
    return set("cost", cost);
  }

  public Item setDefaultTaxRates(Boolean defaultTaxRates) {
    return set("defaultTaxRates", defaultTaxRates);
  }

  public Item setHidden(Boolean hidden) {
    return set("hidden", hidden);
  }

  public Item setIsRevenue(Boolean isRevenue) {
    return set("isRevenue", isRevenue);
  }

  public Item setItemGroup(Reference itemGroup) {
    return set("itemGroup", itemGroup);
  }

  public Item setItemStock(ItemStock itemStock) {
    return set("itemStock", itemStock);
  }

  public Item setTaxRates(List<TaxRate> taxRates) {
    return set("taxRates", taxRates);
  }

  public Item setModifierGroups(List<ModifierGroup> modifierGroups) {
    return set("modifierGroups", modifierGroups);
  }

  public Item setTags(List<Tag> tags) {
    return set("tags", tags);
  }

  public Item setCategories(List<Category> categories) {
    return set("categories", categories);
  }
}
