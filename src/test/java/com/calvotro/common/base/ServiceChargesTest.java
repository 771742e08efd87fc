/*
 * Checks how the merchant's service charge is created, read back, reported as enabled and queued
 * for the server, and how a percentage is read from a service charge record. platform() sets up
 * the account, local tables and request queue. Reads come from the local service_charges table,
 * while each create or update also adds a POST row to the queue.
 */
package com.calvotro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.accounts.Account;
import android.app.Application;

import com.calvotro.common.TablesProvider;
import com.calvotro.common.merchant.TaskQueueHelper;
import com.calvotro.common.merchant.TaskQueueHelperTest;
import com.calvotro.core.api.servicecharge.ServiceCharge;
import com.calvotro.sdk.Merchant;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ServiceChargesTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void createsReadsAndUpdatesTheMerchantsServiceCharge() throws Exception {
    Account account = new Account("merchant", CloverAccount.ACCOUNT_TYPE);
    TablesProvider requests = TaskQueueHelperTest.platform(app, account);
    Merchant merchant = new Merchant(new JSONObject("{\"id\":\"M1\",\"token\":\"tok\"}"));
    // Before anything exists, the lookup gives null and the charge counts as disabled.
    assertNull(ServiceCharges.getServiceCharge(app, merchant));
    assertFalse(ServiceCharges.isServiceChargeEnabled(app, merchant));

    ServiceCharge created = ServiceCharges.createServiceCharge(app, merchant);
    created.name = "Large party";
    created.percentageDecimal = 180000L;
    ServiceCharges.updateServiceCharge(app, merchant, created);
    created.enabled = false; // changed after the update was queued, and not saved

    // This read goes by account, not merchant, and reaches the same stored charge.
    ServiceCharge read = ServiceCharges.getServiceCharge(app, account);
    assertEquals(created.id, read.id);
    assertEquals("Large party", read.name);
    assertEquals(180000L, (long) read.percentageDecimal);
    // A newly created charge is enabled, and the later change to the flag was never saved.
    assertTrue(ServiceCharges.isServiceChargeEnabled(app, merchant));
    assertEquals(created.id, ServiceCharges.getEnabledServiceCharge(app, merchant).id);

    // Waits until the create and the update are both in the queue.
    requests.awaitLog(2);
    assertEquals(2, TaskQueueHelper.getQueueSize(app, account));
    // The create posts to the collection path and the update to the charge's own id.
    for (String uri : new String[] {"/v2/merchant/M1/service_charges", "/v2/merchant/M1/service_charges/" + created.id}) {
      assertTrue(uri, TaskQueueHelper.queueContains(app, account, "uri=? AND method='POST'", new String[] {uri}));
    }
    // Each queued request carries the charge as it was when queued.
    JSONObject create = new JSONObject(TaskQueueHelperTest.postData(app, account, 1)).getJSONObject("serviceCharge");
    JSONObject update = new JSONObject(TaskQueueHelperTest.postData(app, account, 2)).getJSONObject("serviceCharge");
    // The create body was taken before the name was set, so its name is null and it is enabled.
    assertTrue(create.isNull("name") && create.getBoolean("enabled"));
    assertEquals("Large party", update.getString("name"));
    assertTrue(update.getBoolean("enabled"));
  }

  @Test
  public void percentFromEitherField() throws Exception {
    // When both fields are present, percentageDecimal wins: 125000 / 10000 = 12.5, and the 99 is
    // ignored.
    assertEquals(12.5, ServiceCharges.toDouble(JsonRecord.of(com.calvotro.sdk.v3.base.ServiceCharge::new,
        new JSONObject("{\"percentageDecimal\":125000,\"percentage\":99}"))), 0);
    // With only percentage present, 15 is used as it stands.
    assertEquals(15.0, ServiceCharges.toDouble(JsonRecord.of(com.calvotro.sdk.v3.base.ServiceCharge::new,
        new JSONObject("{\"percentage\":15}"))), 0);
    // With neither field the result is null, not zero.
    assertNull(ServiceCharges.toDouble(new com.calvotro.sdk.v3.base.ServiceCharge()));
  }
}
