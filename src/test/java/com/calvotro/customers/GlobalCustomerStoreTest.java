/*
 * Checks GlobalCustomerStore's cache against the stub global customer server. A first get()
 * returns the shared PENDING marker while a fetch runs. The fetched entry is then served unchanged
 * for five minutes of Robolectric clock time. After that, the stale entry is still returned while
 * a refetch runs, and the next reads see the new tier and avatar.
 */
package com.calvotro.customers;

import static com.calvotro.customers.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.calvotro.customers.globalcustomer.GlobalCustomer;
import com.calvotro.customers.globalcustomer.GlobalCustomerApi;
import com.calvotro.customers.globalcustomer.GlobalCustomerStore;
import com.calvotro.sdk.util.CloverAuth;

import java.time.Duration;
import java.util.UUID;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

@RunWith(RobolectricTestRunner.class)
public class GlobalCustomerStoreTest {
  private TestApp app;

  @After
  public void stop() {
    app.stop();
  }

  @Test
  public void tierAndAvatarAreCachedForFiveMinutes() throws Exception {
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    // The API is built from an auth result holding a token, a merchant id and the stub platform's
    // URL, then installed as the one the store singleton uses.
    GlobalCustomerApi api = GlobalCustomerApi.create(RuntimeEnvironment.getApplication(),
        new CloverAuth.AuthResult("JOBS-TOKEN", "MJOBSTEST0001", app.platform.getUrl()));
    TestApp.setStoreApi(api);
    GlobalCustomerStore store = GlobalCustomerStore.instance();

    // Not a global customer yet: cached as one without tier or avatar.
    assertSame(GlobalCustomerStore.PENDING, store.get("CJOBSNEW00001"));
    // The marker is compared by identity, so the wait ends once any fetched entry replaces it.
    waitFor(() -> store.get("CJOBSNEW00001") != GlobalCustomerStore.PENDING);
    assertNull(store.get("CJOBSNEW00001").tier);

    // Ann's global record now points at this customer; the cache does not see it for 5 minutes.
    api.associateCustomer(UUID.fromString("00000000-0000-4000-8000-00000000a001"), "CJOBSNEW00001");
    // Four minutes is still inside the five-minute window, so the association made above stays
    // unseen.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(4));
    assertNull(store.get("CJOBSNEW00001").tier);

    // 4 + 2 = 6 minutes in total, past the window, so this read triggers a refetch.
    ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
    assertNull("a stale entry is still served while it is fetched again", store.get("CJOBSNEW00001").tier);
    waitFor(() -> store.get("CJOBSNEW00001").tier != null);
    GlobalCustomer ann = store.get("CJOBSNEW00001");
    // The avatar path is built from the global user's UUID.
    assertEquals(Integer.valueOf(1), ann.tier);
    assertEquals("/1/clover/avatars/00000000-0000-4000-8000-00000000a001.png", ann.avatarUriPath);
  }
}
