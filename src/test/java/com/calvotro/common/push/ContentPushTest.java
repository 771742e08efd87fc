/*
 * Checks that a ContentPush keeps all of its fields through a JSON round trip and through a
 * Parcel. It also checks its change log: after resetChangeLog, copyChanges carries only the fields
 * set since then. Setting a field to null counts as a change, while clearing a field removes it
 * from the copy.
 */
package com.calvotro.common.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ContentPushTest {
  /**
   * Every setter call here is recorded in the change log, so a fresh push starts with changes.
   */
  private static ContentPush push() {
    return new ContentPush().setMethod("update").setUri("content://com.calvotro.merchants/employees")
        .setValues(Collections.singletonMap("active", "1")).setWhere("id = ?")
        .setWhereArgs(Arrays.asList("E1", "E2"));
  }

  private static void assertSamePush(ContentPush p) {
    assertEquals("update", p.getMethod());
    assertEquals("content://com.calvotro.merchants/employees", p.getUri());
    assertEquals(Collections.singletonMap("active", "1"), p.getValues());
    assertEquals("id = ?", p.getWhere());
    assertEquals(Arrays.asList("E1", "E2"), p.getWhereArgs());
  }

  @Test
  public void roundTripsThroughJsonAndParcel() throws Exception {
    // Goes through JSON text rather than the JSONObject itself, as it would over a transport.
    ContentPush fromJson = ContentPush.JSON_CREATOR.create(new JSONObject(push().getJSONObject().toString()));
    assertSamePush(fromJson);

    Parcel parcel = Parcel.obtain();
    push().writeToParcel(parcel, 0);
    // The write leaves the parcel's position at the end, so it is rewound before reading.
    parcel.setDataPosition(0);
    ContentPush fromParcel = ContentPush.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    assertSamePush(fromParcel);
    // The change flags survive parcelling, so the rebuilt push still reports changes.
    assertTrue(fromParcel.containsChanges());
  }

  @Test
  public void copyChangesCarriesOnlyFieldsSetAfterReset() {
    ContentPush p = push();
    p.resetChangeLog();
    // After the reset, "where" is explicitly set to null, which is still recorded as a change.
    p.setWhere(null);
    p.setUri("content://other");
    // The uri is set and then cleared, so it is dropped from the change log.
    p.clearUri();

    ContentPush changes = p.copyChanges();
    // "where" was changed, so the copy has it, but with a null value.
    assertTrue(changes.hasWhere());
    assertFalse(changes.isNotNullWhere());
    assertFalse(changes.hasUri());
    assertFalse(changes.hasMethod());
    // The copy holds the changed fields, but its own change log starts empty.
    assertFalse(changes.containsChanges());
    // clearUri also removes the value from the original push, not only from the log.
    assertNull(p.getUri());
  }
}
