/*
 * Converts inventory model objects to and from Android database rows, in both directions. Cursor
 * adapters pair a column projection with a reader that turns the cursor's current row into a model
 * object. Content-values adapters and bulk adapters turn objects back into ContentValues rows for
 * single tables and for link tables. The two directions share column names and encodings, such as
 * booleans stored as 0/1, price type stored as an enum ordinal and category items stored as a
 * comma-joined id string. A change in one direction has to be matched in the other.
 */
package com.calvotro.common2;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.calvotro.common.util.Utils;
import com.calvotro.content.Projection;
import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.sdk.v3.inventory.Attribute;
import com.calvotro.sdk.v3.inventory.Category;
import com.calvotro.sdk.v3.inventory.Discount;
import com.calvotro.sdk.v3.inventory.IInventoryService;
import com.calvotro.sdk.v3.inventory.Item;
import com.calvotro.sdk.v3.inventory.ItemGroup;
import com.calvotro.sdk.v3.inventory.ItemStock;
import com.calvotro.sdk.v3.inventory.Modifier;
import com.calvotro.sdk.v3.inventory.ModifierGroup;
import com.calvotro.sdk.v3.inventory.Option;
import com.calvotro.sdk.v3.inventory.OptionItem;
import com.calvotro.sdk.v3.inventory.PriceType;
import com.calvotro.sdk.v3.inventory.Tag;
import com.calvotro.sdk.v3.inventory.TagItem;
import com.calvotro.sdk.v3.inventory.TagPrinter;
import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.sdk.v3.inventory.TaxRateItem;
import com.calvotro.sdk.v3.printer.Printer;
import com.calvotro.sdk.v3.printer.PrinterType;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers for working with items and modifier groups, and other inventory objects.
 */
public class InventoryHelper {
  /**
   * Only static members and nested classes are used, so no instance is ever created.
   */
  private InventoryHelper() {}

  /**
   * Keeps SQL NULL as a Java null, because cursor.getInt alone cannot tell a NULL apart from a
   * stored 0. ModifierGroupAdapter relies on this for its optional min and max counts.
   */
  private static Integer getInteger(Cursor cursor, int i) {
    return cursor.isNull(i) ? null : Integer.valueOf(cursor.getInt(i));
  }

  /**
   * Turns one value into several rows at once. The bulk adapters below use it to fill link tables
   * that join items to tags, options or tax rates, and tags to printers.
   */
  public interface BulkContentValuesAdapter<T> {
    ContentValues[] getContentValuesArray(T obj);
  }

  /**
   * The row's uuid is passed separately from the object, so the caller decides the identifier
   * written to the uuid column. Implementations put it in the values alongside the object's
   * fields.
   */
  public interface ContentValuesAdapter<T> {
    ContentValues getContentValuesFromObject(String uuid, T obj);
  }

  /**
   * getProjection lists the columns to query, and getObjectFromCursor reads the row the cursor
   * currently points at. Moving the cursor is left to the caller, who invokes the reader once per
   * row.
   */
  public interface CursorObjectAdapter<T> {
    T getObjectFromCursor(Cursor c) throws Exception;

    String[] getProjection();
  }

  /**
   * The uuid column is selected under the alias id. Cursors built from this projection therefore
   * carry the identifier in a column named id, unlike the hand-written projections below, which
   * return uuid as is.
   */
  public static final Projection DISCOUNT_PROJECTION = Projection.builder()
      .select("_id")
      .select("uuid").as("id")
      .select("name")
      .select("amount")
      .select("percentage")
      .build();

  /**
   * Both the cursor reader and the content-values writer for discounts go through this shared
   * instance, so they use the same projection.
   */
  public static final CloverContentType<Discount> DISCOUNT_CONTENT_TYPE = new CloverContentType<>(Discount.JSON_CREATOR, DISCOUNT_PROJECTION);

  public static class DiscountAdapter implements CursorObjectAdapter<Discount> {
    @Override
    public String[] getProjection() {
      return DISCOUNT_PROJECTION.columns();
    }

    @Override
    public Discount getObjectFromCursor(Cursor c) throws Exception {
      return DISCOUNT_CONTENT_TYPE.fromCursor(c);
    }
  }

  public static class DiscountContentValuesAdapter implements ContentValuesAdapter<Discount> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, Discount obj) {
      ContentValues cv = new ContentValues();
      DISCOUNT_CONTENT_TYPE.toContent(obj, cv);
      return cv;
    }
  }

  public static class TaxRateAdapter implements CursorObjectAdapter<TaxRate> {
    @Override
    public String[] getProjection() {
      return new String[]{
          "_id",
          "uuid",
          "name",
          "rate",
          "is_default",
      };
    }

    @Override
    public TaxRate getObjectFromCursor(Cursor cursor) throws Exception {
      // Each getColumnIndex lookup runs again for every row. All read columns must be present in
      // the cursor, since no index is checked for -1 before use.
      String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      Long rate = cursor.getLong(cursor.getColumnIndex("rate"));
      // Only a stored 1 counts as default. Any other number, for example 2, yields false.
      Boolean isDefault = cursor.getInt(cursor.getColumnIndex("is_default")) == 1;

      TaxRate taxRate = new TaxRate()
          .setId(uuid)
          .setName(name)
          .setRate(rate)
          .setIsDefault(isDefault);
      // Runs after every setter, so it covers all the fields set while loading the row.
      taxRate.resetChangeLog();
      return taxRate;
    }
  }

  public static class CategoryAdapter implements CursorObjectAdapter<Category> {
    @Override
    public String[] getProjection() {
      return new String[] {
          "_id", "uuid", "name",
          "sort_order", "items"};
    }

    @Override
    public Category getObjectFromCursor(Cursor cursor) throws Exception {
      String categoryUuid = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      Integer sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
      String itemsString = cursor.getString(cursor.getColumnIndex("items"));
      // The items column holds item ids joined by commas, the format CategoryContentValuesAdapter
      // writes. A null or empty string leaves the category's item list unset. For example, "a,b"
      // becomes the two ids a and b.
      String[] items = TextUtils.isEmpty(itemsString) ? null : itemsString.split(",");
      Category category = new Category()
          .setId(categoryUuid)
          .setName(name)
          .setSortOrder(sortOrder);
      if(items != null) {
        category.setItems(Utils.stringIdsToRefList(items));
      }
      category.resetChangeLog();
      return category;
    }
  }

  public static class ModifierAdapter implements CursorObjectAdapter<Modifier> {
    @Override
    public String[] getProjection() {
      return new String[] {
          "_id", "uuid", "name", "alternate_name",
          "group_id", "price"
      };
    }

    @Override
    public Modifier getObjectFromCursor(Cursor cursor) throws Exception {
      String modifierUuid = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      String alternativeName = cursor.getString(cursor.getColumnIndex("alternate_name"));
      String modifierGroupId = cursor.getString(cursor.getColumnIndex("group_id"));
      Long price = cursor.getLong(cursor.getColumnIndex("price"));
      Modifier modifier = new Modifier()
          .setId(modifierUuid)
          .setName(name)
          .setAlternateName(alternativeName)
          .setPrice(price)
          .setModifierGroup(new Reference().setId(modifierGroupId));
      modifier.resetChangeLog();
      return modifier;
    }
  }

  public static class ModifierGroupAdapter implements CursorObjectAdapter<ModifierGroup> {
    private IInventoryService binder;
    private boolean includeModifiers;

    public ModifierGroupAdapter(IInventoryService binder, boolean includeModifiers) {
      super();
      this.includeModifiers = includeModifiers;
      this.binder = binder;
    }

    @Override
    public String[] getProjection() {
      return new String[] {
          "_id", "uuid", "name", "min_required",
          "max_allowed", "show_by_default", "sort_order"
      };
    }

    @Override
    public ModifierGroup getObjectFromCursor(Cursor cursor) throws Exception {
      String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      // min_required and max_allowed go through getInteger, so a NULL stays null instead of
      // turning into 0.
      Integer minRequired = getInteger(cursor, cursor.getColumnIndex("min_required"));
      Integer maxAllowed = getInteger(cursor, cursor.getColumnIndex("max_allowed"));
      Integer showByDefault = cursor.getInt(cursor.getColumnIndex("show_by_default"));
      Integer sortOrder = cursor.getInt(cursor.getColumnIndex("sort_order"));
      // Only a stored 1 gives true. Any other value, including 0, gives false.
      Boolean showBydefaultBoolean = showByDefault == 1 ? true : false;

      List<Modifier> modifiers = null;
      // When modifiers are requested and a service was supplied, one service call per row fetches
      // the group's modifiers. Otherwise the modifiers field is set to null.
      if (includeModifiers && this.binder != null) {
        modifiers = this.binder.getModifiers(uuid, null);
      }
      ModifierGroup mg = new ModifierGroup()
          .setId(uuid)
          .setName(name)
          .setModifiers(modifiers)
          .setShowByDefault(showBydefaultBoolean)
          .setMinRequired(minRequired)
          .setMaxAllowed(maxAllowed)
          .setSortOrder(sortOrder);

      mg.resetChangeLog();
      return mg;
    }
  }

  public static class ItemGroupAdapter implements CursorObjectAdapter<ItemGroup> {
    @Override
    public String[] getProjection() {
      return new String[] {
          "_id", "uuid", "name"
      };
    }

    @Override
    public ItemGroup getObjectFromCursor(Cursor cursor) throws Exception {
      String itemGroupId = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      ItemGroup itemGroup = new ItemGroup()
          .setId(itemGroupId)
          .setName(name);
      itemGroup.resetChangeLog();
      return itemGroup;
    }
  }


  public static class ItemAdapter implements CursorObjectAdapter<Item> {
    /**
     * -1 marks the column indexes as not yet resolved. They are looked up once from the first
     * cursor seen and reused for later rows. An instance should therefore only read cursors with
     * the same column layout.
     */
    private int mUuidIndex = -1;
    private int mNameIndex;
    private int mAlternateNameIndex;
    private int mCodeIndex;
    private int mUnitNameIndex;
    private int mPriceIndex;
    private int mPriceTypeIndex;
    private int mDefaultTaxRatesIndex;
    private int mCostIndex;
    private int mSkuIndex;
    private int mItemGroupUuidIndex;
    private int mHiddenIndex;
    private int mIsRevenueIndex;
    private int mQuantityIndex;
    private IInventoryService binder;
    /**
     * Used to work out which categories contain each item. When it is null or empty, the item's
     * categories stay unset.
     */
    private List<Category> allCategories;


    public ItemAdapter() {
    }

    /**
     * Supplying a service makes every row read also fetch tax rates, modifier groups and tags for
     * that item, at three service calls per row.
     */
    public ItemAdapter(IInventoryService binder, List<Category> allCategories) {
      super();
      this.allCategories = allCategories;
      this.binder = binder;
    }

    @Override
    public String[] getProjection() {
      return new String[]{
          "_id", "uuid", "name",
          "alternate_name", "code", "unit_name",
          "price", "price_type", "default_tax_rates",
          "cost", "sku", "item_group_uuid",
          "hidden", "is_revenue"
      };
    }

    @Override
    public Item getObjectFromCursor(Cursor cursor) throws Exception {
      // If the uuid column is absent, its index stays -1, so this lookup block runs again on every
      // row.
      if (mUuidIndex == -1) {
        mUuidIndex = cursor.getColumnIndex("uuid");
        mNameIndex = cursor.getColumnIndex("name");
        mAlternateNameIndex = cursor.getColumnIndex("alternate_name");
        mCodeIndex = cursor.getColumnIndex("code");
        mUnitNameIndex = cursor.getColumnIndex("unit_name");
        mPriceIndex = cursor.getColumnIndex("price");
        mPriceTypeIndex = cursor.getColumnIndex("price_type");
        mDefaultTaxRatesIndex = cursor.getColumnIndex("default_tax_rates");
        mCostIndex = cursor.getColumnIndex("cost");
        mSkuIndex = cursor.getColumnIndex("sku");
        mItemGroupUuidIndex = cursor.getColumnIndex("item_group_uuid");
        mHiddenIndex = cursor.getColumnIndex("hidden");
        mIsRevenueIndex = cursor.getColumnIndex("is_revenue");
        // quantity is not part of getProjection, so it is read only when a caller's own query
        // includes it. Otherwise its index is -1 and no stock is attached.
        mQuantityIndex = cursor.getColumnIndex("quantity");
      }

      // Each field below is set only when its column exists, and text fields only when the value
      // is not NULL. A missing column therefore leaves the matching Item field unset rather than
      // null.
      Item item = new Item();
      if (mUuidIndex >= 0) item.setId(cursor.getString(mUuidIndex));
      if (mNameIndex >= 0) item.setName(cursor.getString(mNameIndex));
      if (mAlternateNameIndex >= 0) {
        String str = cursor.getString(mAlternateNameIndex);
        if (str != null) {
          item.setAlternateName(str);
        }
      }
      if (mCodeIndex >= 0) {
        String str = cursor.getString(mCodeIndex);
        if (str != null) {
          item.setCode(str);
        }
      }
      if (mUnitNameIndex >= 0) {
        String str = cursor.getString(mUnitNameIndex);
        if (str != null) {
          item.setUnitName(str);
        }
      }
      if (mPriceIndex >= 0) item.setPrice(cursor.getLong(mPriceIndex));
      if (mPriceTypeIndex >= 0) {
        // The stored integer is used as an index into PriceType.values(), matching the ordinal
        // that ItemContentValuesAdapter writes. Reordering the enum would change what stored rows
        // mean, and a stored number outside the enum's range throws
        // ArrayIndexOutOfBoundsException.
        item.setPriceType(PriceType.values()[cursor.getInt(mPriceTypeIndex)]);
      }
      if (mDefaultTaxRatesIndex >= 0) {
        item.setDefaultTaxRates(cursor.getInt(mDefaultTaxRatesIndex) == 1);
      }
      // Cost is skipped on NULL, so an item with no recorded cost keeps cost unset instead of
      // getting 0.
      if (mCostIndex >= 0 && !cursor.isNull(mCostIndex)) {
        item.setCost(cursor.getLong(mCostIndex));
      }
      if (mSkuIndex >= 0) {
        String str = cursor.getString(mSkuIndex);
        if (str != null) {
          item.setSku(str);
        }
      }

      if (mItemGroupUuidIndex >= 0) {
        String itemGroupUuid = cursor.getString(mItemGroupUuidIndex);
        // An empty or NULL group uuid means the item belongs to no item group, so no reference is
        // attached.
        if (!TextUtils.isEmpty(itemGroupUuid)) {
          item.setItemGroup(new Reference().setId(itemGroupUuid));
        }
      }

      if (mHiddenIndex >= 0) {
        item.setHidden(cursor.getInt(mHiddenIndex) == 1);
      }

      if (mIsRevenueIndex >= 0) {
        item.setIsRevenue(cursor.getInt(mIsRevenueIndex) == 1);
      }

      if (mQuantityIndex >= 0 && !cursor.isNull(mQuantityIndex)) {
        ItemStock itemStock = new ItemStock()
            .setQuantity(cursor.getDouble(mQuantityIndex));
        item.setItemStock(itemStock);
      }

      // add other data items - taxrates, modifiergroups, categories
      if (binder != null) {
        // These calls use the id set above. If the uuid column was missing, they receive a null
        // id.
        item.setTaxRates(binder.getTaxRatesForItem(item.getId(), null));
        item.setModifierGroups(binder.getModifierGroupsForItem(item.getId(), null));
        item.setTags(binder.getTagsForItem(item.getId(), null));
      }
      // Each category's item reference list is scanned for this item's id. For example, if
      // categories A and B list items 1,2 and 3, then item 2 gets [A]. An item listed twice in one
      // category adds that category twice. If no category matches, an empty list is set.
      if (allCategories != null && allCategories.size() > 0) {
        List<Category> relatedCat = new ArrayList<Category>();
        for (Category cat : allCategories) {
          List<String> ids = Utils.refListToStringIdList(cat.getItems());
          for (String id : ids) {
            if (id.equals(item.getId())) {
              relatedCat.add(cat);
            }
          }
        }
        item.setCategories(relatedCat);
      }

      item.resetChangeLog();

      return item;
    }
  }

  public static class CategoryContentValuesAdapter implements ContentValuesAdapter<Category> {
    private final List<Reference> items;

    /**
     * The stored item ids come from this list, not from the Category passed to
     * getContentValuesFromObject.
     */
    public CategoryContentValuesAdapter(List<Reference> items) {
      this.items = items;
    }

    @Override
    public ContentValues getContentValuesFromObject(String uuid, Category category) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", category.getName());
      cv.put("sort_order", category.getSortOrder());
      // item ids are stored as a comma-separated list
      if (items != null) {
        // Joins the ids with commas and no trailing comma. For example, ids a, b and c give
        // "a,b,c". An empty list gives "", which CategoryAdapter reads back as no items. A null
        // list leaves the items column out of the values entirely.
        String itemString = "";
        for (int i = 0; i < items.size(); i++) {
          itemString += items.get(i).getId();
          if (i + 1 < items.size()) {
            itemString += ",";
          }
        }
        cv.put("items", itemString);
      }
      return cv;
    }
  }

  public static class ItemContentValuesAdapter implements ContentValuesAdapter<Item> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, Item item) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", item.getName());
      cv.put("price", item.getPrice());
      cv.put("code", item.getCode());
      // A null price type is written as FIXED, stored by its ordinal so that ItemAdapter can index
      // PriceType.values() with it.
      PriceType priceType = PriceType.FIXED;
      if (item.isNotNullPriceType()) {
        priceType = item.getPriceType();
      }
      cv.put("price_type", priceType.ordinal());
      cv.put("unit_name", item.getUnitName());
      // Only an explicit FALSE stores false. A null setting is stored as true.
      cv.put("default_tax_rates", item.getDefaultTaxRates() == Boolean.FALSE ? false : true);
      cv.put("alternate_name", item.getAlternateName());
      cv.put("cost", item.getCost());
      // sku is added only when the item has one set. Otherwise the column is left out of the
      // values rather than written as null.
      if (item.hasSku()) cv.put("sku", item.getSku());
      if (item.hasItemGroup()) {
        Reference itemGroup = item.getItemGroup();
        // When the item group field is present but holds no reference, the column is written as
        // null, which clears the item's group.
        cv.put("item_group_uuid", itemGroup != null ? itemGroup.getId() : null);
      }
      // Unlike the flags around it, hidden defaults the other way: only an explicit TRUE stores
      // true, and null is stored as false.
      cv.put("hidden", item.getHidden() == Boolean.TRUE);
      // As with default_tax_rates, a null is-revenue flag is stored as true.
      cv.put("is_revenue", item.getIsRevenue() == Boolean.FALSE ? false : true);

      cv.put("modified_time", item.getModifiedTime());
      return cv;
    }
  }

  public static class ModifierContentValuesAdapter implements ContentValuesAdapter<Modifier> {
    private final String modifierGroupId;

    /**
     * The group id comes from the adapter, not from the Modifier. One adapter instance writes
     * every modifier with the same group.
     */
    public ModifierContentValuesAdapter(String modifierGroupId) {
      super();
      this.modifierGroupId = modifierGroupId;
    }

    @Override
    public ContentValues getContentValuesFromObject(String uuid, Modifier modifier) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", modifier.getName());
      cv.put("alternate_name", modifier.getAlternateName());
      cv.put("price", modifier.getPrice());
      // With no group id, group_id is left out of the values instead of being written as NULL.
      if (modifierGroupId != null) {
        cv.put("group_id", modifierGroupId);
      }
      return cv;
    }
  }

  public static class ModifierGroupContentAdapter implements ContentValuesAdapter<ModifierGroup> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, ModifierGroup modifierGroup) {

      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", modifierGroup.getName());

      cv.put("min_required", modifierGroup.getMinRequired());
      cv.put("max_allowed", modifierGroup.getMaxAllowed());
      // The flag is written as the raw Boolean. ModifierGroupAdapter reads it back as true only
      // when the stored integer is 1.
      cv.put("show_by_default", modifierGroup.getShowByDefault());
      cv.put("sort_order", modifierGroup.getSortOrder());

      return cv;
    }
  }

  public static class TaxRateContentAdapter implements ContentValuesAdapter<TaxRate> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, TaxRate taxRate) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", taxRate.getName());
      cv.put("rate", taxRate.getRate());
      // TaxRateAdapter treats only a stored 1 as default.
      cv.put("is_default", taxRate.getIsDefault());
      return cv;
    }
  }

  public static class ItemGroupContentValuesAdapter implements ContentValuesAdapter<ItemGroup> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, ItemGroup itemGroup) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", itemGroup.getName());
      return cv;
    }
  }


  public static class AttributeContentValuesAdapter implements ContentValuesAdapter<Attribute> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, Attribute attribute) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", attribute.getName());
      // The attribute must carry a non-null item group reference, since its id is read without a
      // check.
      cv.put("item_group_uuid", attribute.getItemGroup().getId());
      return cv;
    }
  }

  public static class AttributeAdapter implements CursorObjectAdapter<Attribute> {
    /**
     * As in ItemAdapter, -1 means the column indexes have not been resolved. They are looked up
     * from the first cursor and reused for later rows.
     */
    int uuidColIndex = -1;
    int nameColIndex;
    int itemGroupUuidColIndex;

    @Override
    public String[] getProjection() {
      return new String[]{
          "_id",
          "uuid",
          "name",
          "item_group_uuid"
      };
    }

    @Override
    public Attribute getObjectFromCursor(Cursor cursor) throws Exception {
      if (uuidColIndex == -1) {
        uuidColIndex = cursor.getColumnIndex("uuid");
        nameColIndex = cursor.getColumnIndex("name");
        itemGroupUuidColIndex = cursor.getColumnIndex("item_group_uuid");
      }
      // The columns are read without checking for -1, so the cursor must contain uuid, name and
      // item_group_uuid.
      Attribute attribute = new Attribute()
          .setId(cursor.getString(uuidColIndex))
          .setName(cursor.getString(nameColIndex))
          .setItemGroup(new Reference().setId(cursor.getString(itemGroupUuidColIndex)));
      attribute.resetChangeLog();
      return attribute;
    }
  }

  public static class OptionContentValuesAdapter implements ContentValuesAdapter<Option> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, Option option) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", option.getName());
      // The option must carry a non-null attribute reference, since its id is read without a
      // check.
      cv.put("attribute_uuid", option.getAttribute().getId());
      return cv;
    }
  }

  public static class OptionAdapter implements CursorObjectAdapter<Option> {
    /**
     * The indexes are resolved on the first row and reused for later rows. The cursor must contain
     * uuid, name and attribute_uuid.
     */
    int uuidColIndex = -1;
    int nameColIndex;
    int attUuidColIndex;

    @Override
    public String[] getProjection() {
      return new String[]{
          "_id",
          "uuid",
          "name",
          "attribute_uuid"
      };
    }

    @Override
    public Option getObjectFromCursor(Cursor cursor) throws Exception {
      if (uuidColIndex == -1) {
        uuidColIndex = cursor.getColumnIndex("uuid");
        nameColIndex = cursor.getColumnIndex("name");
        attUuidColIndex = cursor.getColumnIndex("attribute_uuid");
      }
      Option option = new Option()
          .setId(cursor.getString(uuidColIndex))
          .setName(cursor.getString(nameColIndex))
          .setAttribute(new Reference().setId(cursor.getString(attUuidColIndex)));
      option.resetChangeLog();
      return option;
    }
  }

  public static class OptionItemAdapter implements CursorObjectAdapter<OptionItem> {
    /**
     * The option index doubles as the "not yet resolved" marker. Both indexes are set together on
     * the first row.
     */
    int optionUuidColIndex = -1;
    int itemUuidColIndex;

    @Override
    public String[] getProjection() {
      return new String[]{
          "_id",
          "item_uuid",
          "option_uuid"
      };
    }

    @Override
    public OptionItem getObjectFromCursor(Cursor cursor) throws Exception {
      if (optionUuidColIndex == -1) {
        optionUuidColIndex = cursor.getColumnIndex("option_uuid");
        itemUuidColIndex = cursor.getColumnIndex("item_uuid");
      }
      // Builds a link row object that holds only the two ids as references. The option and item
      // themselves are not loaded.
      OptionItem optionItem = new OptionItem()
          .setOption(new Reference().setId(cursor.getString(optionUuidColIndex)))
          .setItem(new Reference().setId(cursor.getString(itemUuidColIndex)));
      optionItem.resetChangeLog();
      return optionItem;
    }
  }

  public static class OptionItemBulkContentValuesAdapter implements BulkContentValuesAdapter<List<OptionItem>> {

    @Override
    public ContentValues[] getContentValuesArray(List<OptionItem> objs) {
      // Produces exactly one row per list element, in list order. Each element must have non-null
      // item and option references.
      ContentValues[] cva = new ContentValues[objs.size()];
      int index = 0;
      for (OptionItem optionItem : objs) {
        ContentValues cv = new ContentValues();
        cv.put("item_uuid", optionItem.getItem().getId());
        cv.put("option_uuid", optionItem.getOption().getId());
        cva[index++] = cv;
      }
      return cva;
    }

  }

  public static class TagAdapter implements CursorObjectAdapter<Tag> {
    @Override
    public String[] getProjection() {
      return new String[]{
          "_id", "uuid", "name", "show_in_reports"
      };
    }

    @Override
    public Tag getObjectFromCursor(Cursor cursor) throws Exception {
      String uuid = cursor.getString(cursor.getColumnIndex("uuid"));
      String name = cursor.getString(cursor.getColumnIndex("name"));
      // Any positive stored value counts as shown. For example, 2 is read as true, while 0 and
      // negative values are false.
      boolean showInReporting = cursor.getInt(cursor.getColumnIndex("show_in_reports")) > 0 ? true : false;

      Tag tag = new Tag()
          .setId(uuid)
          .setName(name)
          .setShowInReporting(showInReporting);
      tag.resetChangeLog();
      return tag;
    }
  }

  public static class SmartTagItemAdapter implements CursorObjectAdapter<TagItem> {
    /**
     * The item index doubles as the "not yet resolved" marker. Both indexes are set together from
     * the first cursor.
     */
    int colIndexItemUuid = -1;
    int colIndexTagUuid;

    @Override
    public String[] getProjection() {
      return new String[] {
          "_id", "item_uuid", "tag_uuid"
      };
    }

    @Override
    public TagItem getObjectFromCursor(Cursor cursor) throws Exception {
      if (colIndexItemUuid == -1) {
        colIndexItemUuid = cursor.getColumnIndex("item_uuid");
        colIndexTagUuid = cursor.getColumnIndex("tag_uuid");
      }
      String iUuid = cursor.getString(colIndexItemUuid);
      String tUuid = cursor.getString(colIndexTagUuid);

      // The item and tag are stubs holding only their ids, enough to identify the link.
      Item item = new Item().setId(iUuid);
      TagItem tagItem = new TagItem()
          .setItem(item)
          .setTag(new Tag().setId(tUuid));
      tagItem.resetChangeLog();
      return tagItem;
    }
  }



  public static class TagContentValuesAdapter implements ContentValuesAdapter<Tag> {
    @Override
    public ContentValues getContentValuesFromObject(String uuid, Tag obj) {
      ContentValues cv = new ContentValues();
      cv.put("uuid", uuid);
      cv.put("name", obj.getName());
      cv.put("show_in_reports", obj.getShowInReporting());
      return cv;
    }
  }

  public static class TagItemBulkContentValuesAdapter implements BulkContentValuesAdapter<List<TagItem>> {

    @Override
    public ContentValues[] getContentValuesArray(List<TagItem> objs) {
      // One row per list element, in list order. Each element needs a non-null item and tag.
      ContentValues[] cva = new ContentValues[objs.size()];
      int index = 0;
      for (TagItem tagItem : objs) {
        ContentValues cv = new ContentValues();
        cv.put("item_uuid", tagItem.getItem().getId());
        cv.put("tag_uuid", tagItem.getTag().getId());
        cva[index++] = cv;
      }
      return cva;
    }
  }

  public static class TaxRateItemBulkContentValuesAdapter implements BulkContentValuesAdapter<List<TaxRateItem>> {

    @Override
    public ContentValues[] getContentValuesArray(List<TaxRateItem> objs) {
      // One row per list element, in list order. Each element needs a non-null item and tax rate.
      ContentValues[] cva = new ContentValues[objs.size()];
      int index = 0;
      for (TaxRateItem taxRateItem : objs) {
        ContentValues cv = new ContentValues();
        cv.put("item_uuid", taxRateItem.getItem().getId());
        cv.put("tax_rate_uuid", taxRateItem.getTaxRate().getId());
        cva[index++] = cv;
      }
      return cva;
    }
  }

  public static class TagToTagItemBulkContentValuesAdapter implements BulkContentValuesAdapter<Tag> {

    @Override
    public ContentValues[] getContentValuesArray(Tag obj) {
      // Expands one tag into link rows, one for each item it references, all sharing the tag's id.
      // A tag whose item list is null yields a null array rather than an empty one, so callers
      // must check for null before inserting.
      ContentValues[] cva = null;
      if (obj.getItems() == null) {
        cva = null;
      } else {
        cva = new ContentValues[obj.getItems().size()];
        int index = 0;
        for (Reference ref : obj.getItems()) {
          ContentValues cv = new ContentValues();
          cv.put("item_uuid", ref.getId());
          cv.put("tag_uuid", obj.getId());
          cva[index++] = cv;
        }
      }
      return cva;
    }
  }


  public static class TagPrinterBulkContentValuesAdapter implements BulkContentValuesAdapter<List<TagPrinter>> {

    @Override
    public ContentValues[] getContentValuesArray(List<TagPrinter> objs) {
      ContentValues[] cva = new ContentValues[objs.size()];
      int index = 0;
      for (TagPrinter tagPrinter : objs) {
        Printer p = tagPrinter.getPrinter();
        // Local printers are keyed by the enum name MY_LOCAL, and every other printer is keyed by
        // its MAC address. This means at most one local printer can be linked to a tag under this
        // key.
        String printerUid = p.getType() == PrinterType.MY_LOCAL ? PrinterType.MY_LOCAL.name() : p.getMac();
        ContentValues cv = new ContentValues();
        cv.put("printer_uid", printerUid);
        cv.put("tag_uuid", tagPrinter.getTag().getId());
        cva[index++] = cv;
      }
      return cva;
    }
  }

}
