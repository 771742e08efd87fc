/*
 * Tests Projection and JsonContentType, which convert rows between ContentValues, JSON and
 * cursors. JSON keys use a column's alias when it has one and the column expression otherwise,
 * while ContentValues and cursors use the column expressions. Columns missing from a row are left
 * out of the JSON built from ContentValues, but become JSON nulls when read from a cursor.
 */
package com.calvotro.content;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.MatrixCursor;

import java.util.Arrays;
import java.util.HashSet;

import org.json.JSONObject;
import org.junit.Test;

public class JsonContentTypeTest {
  /**
   * Four columns: uuid as id, name with no alias, COUNT(_id) as n, and MAX over price and cost
   * with no alias.
   */
  private final Projection projection = Projection.builder()
      .select("uuid").as("id").select("name").count("_id").as("n").apply("MAX", "price", "cost").build();

  @Test
  public void projectionListsColumnsAndAliases() {
    assertArrayEquals(new String[] {"uuid", "name", "COUNT(_id)", "MAX(price,cost)"}, projection.columns());
    assertArrayEquals(new String[] {"id", null, "n", null}, projection.aliases());
    assertEquals("name", projection.alias(1));
    // Without an alias, alias falls back to the column's own name.
    assertEquals("b", Projection.of("a", "b").alias(1));
  }

  @Test
  public void contentRowsBecomeJsonAndBack() throws Exception {
    JsonContentType type = new JsonContentType(projection);
    ContentValues row = new ContentValues();
    row.put("uuid", "U1");
    row.putNull("name");
    row.put("COUNT(_id)", 3);
    JSONObject json = type.fromContent(row);
    assertEquals("U1", json.getString("id"));
    assertTrue(json.isNull("name"));
    assertEquals(3, json.getInt("n"));
    // The MAX column is absent from the row, so it is left out, and the JSON has 3 keys rather
    // than 4.
    assertEquals(3, json.length());

    ContentValues back = new ContentValues();
    type.toContent(json, back);
    // Converting back uses column expressions as keys, so "id" becomes "uuid" and "n" becomes
    // "COUNT(_id)".
    assertEquals(new HashSet<>(Arrays.asList("uuid", "name", "COUNT(_id)")), new HashSet<>(back.keySet()));
    assertEquals("U1", back.getAsString("uuid"));
    assertNull(back.get("name"));
    assertEquals(Long.valueOf(3), back.getAsLong("COUNT(_id)"));
  }

  @Test
  public void jsonBecomesCursorRowsAndBack() throws Exception {
    JsonContentType type = new JsonContentType(projection);
    JSONObject json = new JSONObject().put("id", "U1").put("name", JSONObject.NULL).put("n", 2.5);
    MatrixCursor cursor = new MatrixCursor(projection.columns());
    // JSON keys are matched by alias, and the MAX column, absent from the JSON, becomes a null
    // cell.
    type.toCursor(json, cursor);
    cursor.moveToFirst();
    assertNull(cursor.getString(1));
    assertNull(cursor.getString(3));
    JSONObject back = type.fromCursor(cursor);
    assertEquals("U1", back.getString("id"));
    assertEquals(2.5, back.getDouble("n"), 0);
    // Reading the cursor back keys the unaliased MAX column by its expression, and holds null
    // there.
    assertTrue(back.isNull("name") && back.isNull("MAX(price,cost)"));
    // A JSON null is read as the AbstractContentType.NULL marker, not as Java null.
    assertEquals(AbstractContentType.NULL, type.read(back, 1, "name"));
  }
}
