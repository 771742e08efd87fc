/*
 * Checks that generated records keep their fields through JSON, by converting to a string, parsing
 * back and using the record's JSON creator. It also checks that they keep their fields through a
 * Parcel round trip, using parcelled(). A second test covers change tracking, the length check on
 * an account id, clearing a field and merging changes.
 */
package com.calvotro.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.common.internalpermission.InternalAccount;
import com.calvotro.common.internalpermission.InternalPermission;
import com.calvotro.common.metrics.Metric;
import com.calvotro.common.metrics.Tag;
import com.calvotro.common.push.KafkaPushMessage;
import com.calvotro.common.push.PushOperation;
import com.calvotro.common2.clover.v3.Gateway;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class JsonRecordsTest {
  /**
   * Writes the record, rewinds the parcel and reads it back with the given creator. The parcel is
   * recycled after the read, so the returned record must not depend on it.
   */
  private static <T extends Parcelable> T parcelled(T record, Parcelable.Creator<T> creator) {
    Parcel p = Parcel.obtain();
    record.writeToParcel(p, 0);
    // Without the rewind, the read would start at the end of the written data.
    p.setDataPosition(0);
    T back = creator.createFromParcel(p);
    p.recycle();
    return back;
  }

  @Test
  public void recordsKeepTheirFieldsThroughJsonAndParcel() throws Exception {
    InternalAccount account = new InternalAccount().setId("A1").setLdapName("ann").setLastLogin(5L);
    // The record goes through a JSON string, then a fresh JSONObject, then a Parcel. Both forms
    // are exercised on the same object.
    InternalAccount accountBack = parcelled(InternalAccount.JSON_CREATOR.create(new JSONObject(account.getJSONObject().toString())), InternalAccount.CREATOR);
    assertEquals("ann", accountBack.getLdapName());
    assertEquals(Long.valueOf(5), accountBack.getLastLogin());

    InternalPermission permission = parcelled(new InternalPermission().setName("refunds").setLabel("Refunds"), InternalPermission.CREATOR);
    assertEquals("Refunds", permission.getLabel());

    KafkaPushMessage push = new KafkaPushMessage().setEvent("sync").setPushOperation(PushOperation.SYNC)
        .setMerchants(Arrays.asList(1L, 2L)).setDelayInMillis(500);
    KafkaPushMessage pushBack = parcelled(KafkaPushMessage.JSON_CREATOR.create(new JSONObject(push.getJSONObject().toString())), KafkaPushMessage.CREATOR);
    assertEquals(PushOperation.SYNC, pushBack.getPushOperation());
    assertEquals(Arrays.asList(1L, 2L), pushBack.getMerchants());
    assertEquals(Integer.valueOf(500), pushBack.getDelayInMillis());

    Metric metric = new Metric().setName("app.x").setValue("3").setTags(Collections.singletonList(new Tag().setKey("k").setValue("v")));
    // Metric is rebuilt from its JSON string through a constructor instead of a JSON creator.
    Metric metricBack = parcelled(new Metric(metric.getJSONObject().toString()), Metric.CREATOR);
    // The nested tag is checked through its own JSON, so the nested record must survive both
    // trips.
    assertEquals("v", metricBack.getTags().get(0).getJSONObject().getString("value"));
    assertEquals("app.x", metricBack.getName());

    Gateway gateway = new Gateway().setMid("MID1").setSupportsTipAdjust(true).setKeyInfo(Collections.singletonMap("k", "v"));
    Gateway gatewayBack = parcelled(Gateway.JSON_CREATOR.create(new JSONObject(gateway.getJSONObject().toString())), Gateway.CREATOR);
    assertEquals("MID1", gatewayBack.getMid());
    assertTrue(gatewayBack.getSupportsTipAdjust());
    assertEquals("v", gatewayBack.getKeyInfo().get("k"));
  }

  @Test
  public void changesAndLimits() {
    Metric metric = new Metric().setName("a");
    // Resetting the change log leaves only later setters recorded.
    metric.resetChangeLog();
    metric.setValue("7");
    // The copy holds only the value set after the reset, so name is null. The copy itself reports
    // no changes.
    Metric changes = metric.copyChanges();
    assertEquals("7", changes.getValue());
    assertNull(changes.getName());
    assertFalse(changes.containsChanges());

    // A 13-character id validates, and a 14-character one must throw IllegalArgumentException.
    new InternalAccount().setId("ABCDEFGHJKMNP").validate();
    try {
      new InternalAccount().setId("ABCDEFGHJKMNPQ").validate();
      // This AssertionError is not caught by the IllegalArgumentException catch below, so it fails
      // the test if validate did not throw.
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
    Gateway gateway = new Gateway().setMid("M");
    gateway.clearMid();
    assertFalse(gateway.hasMid());
    Gateway read = new Gateway().setMid("M");
    assertEquals("M", read.getMid());
    // mergeChanges replaces mid with the other record's value.
    read.mergeChanges(new Gateway().setMid("N"));
    assertEquals("N", read.getMid());
  }
}
