/*
 * Tests InventoryHelper's adapters between database rows and inventory objects. ItemAdapter takes
 * a cursor row and, through an IInventoryService bound with DeviceServices, fills in the item's
 * tax rates, modifier groups, tags, categories and stock. ItemContentValuesAdapter maps an Item
 * back to ContentValues, and ModifierGroupAdapter reads group rows. The PlatformServer fixture
 * defines items I1 and I2, default tax rate T1, non-default rate T2, modifier group G1 with two
 * modifiers, and tags K1 and K2. Every cursor made by row is kept in cursors and closed in
 * tearDown.
 */
package com.calvotro.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.MatrixCursor;

import com.calvotro.common.util.Utils;
import com.calvotro.sdk.v3.inventory.Category;
import com.calvotro.sdk.v3.inventory.IInventoryService;
import com.calvotro.sdk.v3.inventory.Item;
import com.calvotro.sdk.v3.inventory.ModifierGroup;
import com.calvotro.stubs.device.DeviceServices;
import com.calvotro.stubs.device.InventoryService;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.platform.PlatformServer;
import com.calvotro.stubs.sdk.JsonRecord;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class InventoryHelperTest {
  /**
   * Column order here must match the positional values passed to row in the first test.
   */
  private static final String[] ITEM_COLUMNS = {"_id", "uuid", "name", "price", "price_type", "default_tax_rates",
      "cost", "sku", "item_group_uuid", "hidden", "is_revenue", "quantity"};

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private PlatformServer server;
  private IInventoryService service;
  private final List<MatrixCursor> cursors = new ArrayList<>();

  @Before
  public void setUp() throws Exception {
    File data = tmp.newFile("platform.json");
    // I1 has no defaultTaxRates key and belongs to group G1. I2 sets defaultTaxRates to false and
    // carries its own rate T2 with no groups.
    Files.write(data.toPath(), ("{'merchant':{'id':'M1','modules':[]},"
        + "'items':[{'id':'I1','name':'Latte','modifierGroups':[{'id':'G1'}]},"
        + "{'id':'I2','name':'Scone','defaultTaxRates':false,'taxRates':[{'id':'T2'}],'modifierGroups':[]}],"
        + "'tax_rates':[{'id':'T1','name':'Sales','rate':800000,'isDefault':true},{'id':'T2','name':'Food','rate':200000,'isDefault':false}],"
        + "'modifier_groups':[{'id':'G1','name':'Milk','modifiers':[{'id':'MO1','name':'Oat','price':50},{'id':'MO2','name':'Soy','price':40}]}],"
        + "'tags':[{'id':'K1','name':'Bar','items':[{'id':'I1'}]},{'id':'K2','name':'Kitchen','items':[{'id':'I2'}]}]}")
        .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    System.setProperty(PlatformClient.URL_PROPERTY, server.getUrl());
    // Bound only after the URL property is set, so the service reads from this fixture.
    service = IInventoryService.Stub.asInterface(DeviceServices.bind(RuntimeEnvironment.getApplication(), InventoryService.ACTION));
  }

  @After
  public void tearDown() {
    System.clearProperty(PlatformClient.URL_PROPERTY);
    server.stop();
    for (MatrixCursor c : cursors) c.close();
  }

  /** A cursor on its one row. */
  private MatrixCursor row(String[] columns, Object... values) {
    // Recorded for closing in tearDown.
    MatrixCursor cursor = new MatrixCursor(columns);
    cursors.add(cursor);
    cursor.addRow(values);
    // The adapters read the current row, so the cursor has to be positioned on it first.
    cursor.moveToFirst();
    return cursor;
  }

  /**
   * Reads the "elements" array of a list field from the item's JSON form. org.json throws if the
   * field is absent, so callers check isNull for lists that may be missing.
   */
  private static JSONArray elements(Item item, String key) throws Exception {
    return JsonRecord.jsonOf(item).getJSONObject(key).getJSONArray("elements");
  }

  @Test
  public void itemRowGetsItsTaxRatesModifiersTagsAndCategoriesFromTheInventoryService() throws Exception {
    // Maps in order to _id 1, uuid I1, price 450, price_type 0, default_tax_rates 1, cost null,
    // sku, empty item_group_uuid, hidden null, is_revenue 0, quantity 7.5.
    MatrixCursor cursor = row(ITEM_COLUMNS, 1, "I1", "Latte", 450, 0, 1, null, "SKU-1", "", null, 0, 7.5);
    Category drinks = new Category().setId("C1").setName("Drinks");
    // Drinks lists an id that is not in the fixture plus I1, and Food lists no items, so only C1
    // should end up attached to I1.
    drinks.setItems(Utils.stringIdsToRefList(new String[] {"I9", "I1"}));
    Category food = new Category().setId("C2").setName("Food");

    Item item = new InventoryHelper.ItemAdapter(service, Arrays.asList(drinks, food)).getObjectFromCursor(cursor);

    // default_tax_rates 1 gives the item the default rates, which here is only T1; T2 is not a
    // default.
    assertEquals("T1", elements(item, "taxRates").getJSONObject(0).getString("id"));
    assertEquals(1, elements(item, "taxRates").length());
    JSONObject milk = elements(item, "modifierGroups").getJSONObject(0);
    // Group G1 comes back expanded with both its modifiers.
    assertEquals(2, milk.getJSONObject("modifiers").getJSONArray("elements").length());
    assertEquals("Bar", elements(item, "tags").getJSONObject(0).getString("name"));
    assertEquals(1, elements(item, "tags").length());
    assertEquals("C1", elements(item, "categories").getJSONObject(0).getString("id"));
    assertEquals(1, elements(item, "categories").length());
    // The row's quantity column lands in itemStock.quantity.
    assertEquals(7.5, JsonRecord.jsonOf(item).getJSONObject("itemStock").getDouble("quantity"), 0);

    ContentValues cv = new InventoryHelper.ItemContentValuesAdapter().getContentValuesFromObject("I1", item);
    assertEquals(Long.valueOf(450), cv.getAsLong("price"));
    assertEquals(Integer.valueOf(0), cv.getAsInteger("price_type"));
    assertEquals("SKU-1", cv.getAsString("sku"));
    // The empty item_group_uuid is left out entirely, the null cost stays null, and the null
    // hidden column comes out as false.
    assertFalse(cv.containsKey("item_group_uuid"));
    assertNull(cv.getAsLong("cost"));
    assertFalse(cv.getAsBoolean("hidden"));
    assertFalse(cv.getAsBoolean("is_revenue"));
  }

  @Test
  public void itemWithoutDefaultTaxRatesGetsItsOwnAndUnsetFlagsGetTheirDefaults() throws Exception {
    // Only three columns, so every other field is missing from the row.
    MatrixCursor cursor = row(new String[] {"uuid", "name", "default_tax_rates"}, "I2", "Scone", 0);
    // A null category list is accepted.
    Item item = new InventoryHelper.ItemAdapter(service, null).getObjectFromCursor(cursor);
    // With default_tax_rates 0, the item gets its own rate T2 from the service instead of the
    // defaults.
    assertEquals("T2", elements(item, "taxRates").getJSONObject(0).getString("id"));
    assertEquals("Kitchen", elements(item, "tags").getJSONObject(0).getString("name"));
    assertEquals(0, elements(item, "modifierGroups").length());

    ContentValues cv = new InventoryHelper.ItemContentValuesAdapter().getContentValuesFromObject("I2", item);
    // Columns missing from the row still produce values: price_type 0 and is_revenue true. The
    // missing sku is not written at all.
    assertEquals(Integer.valueOf(0), cv.getAsInteger("price_type"));
    assertFalse(cv.getAsBoolean("default_tax_rates"));
    assertTrue(cv.getAsBoolean("is_revenue"));
    assertFalse(cv.containsKey("sku"));
  }

  @Test
  public void unknownItemGetsNoRelatedLists() throws Exception {
    // The uuid matches nothing in the fixture, so the related lists stay null rather than empty.
    MatrixCursor cursor = row(new String[] {"uuid"}, "NOPE");
    Item item = new InventoryHelper.ItemAdapter(service, null).getObjectFromCursor(cursor);
    assertTrue(JsonRecord.jsonOf(item).isNull("taxRates"));
    assertTrue(JsonRecord.jsonOf(item).isNull("tags"));
  }

  @Test
  public void modifierGroupRowKeepsNullLimitsAndFetchesItsModifiersOnlyWhenAsked() throws Exception {
    // Maps to min_required null, max_allowed 2, show_by_default 1 and sort_order 3.
    MatrixCursor cursor = row(new String[] {"_id", "uuid", "name", "min_required", "max_allowed",
        "show_by_default", "sort_order"}, 1, "G1", "Milk", null, 2, 1, 3);

    // Passing true makes the adapter fetch the group's modifiers from the service.
    ModifierGroup group = new InventoryHelper.ModifierGroupAdapter(service, true).getObjectFromCursor(cursor);
    // A null column is kept as null, not read as 0.
    assertNull(group.getMinRequired());
    assertEquals(Integer.valueOf(2), group.getMaxAllowed());
    assertTrue(group.getShowByDefault());
    JSONArray modifiers = JsonRecord.jsonOf(group).getJSONObject("modifiers").getJSONArray("elements");
    assertEquals("Oat", modifiers.getJSONObject(0).getString("name"));

    // The same cursor is reused, since it is still on its row; passing false leaves modifiers
    // unset.
    ModifierGroup bare = new InventoryHelper.ModifierGroupAdapter(service, false).getObjectFromCursor(cursor);
    assertTrue(JsonRecord.jsonOf(bare).isNull("modifiers"));
  }
}
