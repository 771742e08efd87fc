/*
 * Starts the platform stub directly instead of through TestApp, using it to test how the list
 * screen starts. launch() points PlatformClient at the server through a system property and
 * registers a device account of the platform's type before building the activity. stopServer()
 * clears that property and stops the server, so later tests do not reach a stopped one. The three
 * tests cover a permitted admin seeing the server's customers, a clerk being refused, and a
 * missing account closing the app.
 */
package com.calvotro.customers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.os.Looper;
import android.widget.ListView;

import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {
  /**
   * Stays null in the test that never calls launch(), hence the null check in stopServer().
   */
  private PlatformServer server;

  @After
  public void stopServer() {
    System.clearProperty(PlatformClient.URL_PROPERTY);
    if (server != null) server.stop();
  }

  /** The list screen on that platform data, its first employee signed in. */
  private CustomerListActivity launch(File data) throws Exception {
    // Port 0 lets the server take any free port; its URL is read back on the next line.
    server = PlatformServer.start(0, data);
    System.setProperty(PlatformClient.URL_PROPERTY, server.getUrl());
    // Without an account of this type, the screen shows the account-not-found toast and finishes,
    // as the last test checks.
    AccountManager.get(RuntimeEnvironment.getApplication())
        .addAccountExplicitly(new Account("Launch Test Shop", CloverAccount.ACCOUNT_TYPE), null, null);
    return Robolectric.buildActivity(CustomerListActivity.class).setup().get();
  }

  @Test
  public void launchListsTheServersCustomers() throws Exception {
    // The access permission allows the signed-in admin.
    CustomerListActivity activity = launch(TestApp.resource("launch-platform.json"));
    ListView list = activity.findViewById(R.id.customerListView);
    // Polls for up to ten seconds of real time, sleeping and then running the main looper, until
    // the adapter is set.
    for (long end = System.currentTimeMillis() + 10000; list.getAdapter() == null && System.currentTimeMillis() < end; ) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }

    List<String> names = new ArrayList<>();
    for (int i = 0; i < list.getAdapter().getCount(); i++) {
      Object item = list.getAdapter().getItem(i);
      // Non-Customer adapter items are skipped, so only real customers are compared.
      if (item instanceof Customer) names.add(((Customer) item).getFirstName() + " " + ((Customer) item).getLastName());
    }
    assertEquals(Arrays.asList("Ada Lovelace", "Grace Hopper"), names);
  }

  @Test
  public void theAccessPermissionRefusesAClerk() throws Exception {
    // Making the first employee a plain EMPLOYEE makes the access check refuse.
    CustomerListActivity activity = launch(TestApp.variant("launch-platform.json",
        data -> data.getJSONArray("employees").getJSONObject(0).put("role", "EMPLOYEE")));
    String refused = activity.getString(R.string.you_do_not_have_permission_to_use_this_app);
    TestApp.waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
    // The refusal leaves setup incomplete.
    assertFalse(activity.isSetupComplete());
  }

  @Test
  public void withoutAPlatformAccountTheAppSaysSoAndCloses() {
    // Only create() is run and no account is registered, which is enough to show the toast and
    // finish.
    ActivityController<CustomerListActivity> controller = Robolectric.buildActivity(CustomerListActivity.class).create();

    assertEquals(RuntimeEnvironment.getApplication().getString(R.string.clover_account_not_found), ShadowToast.getTextOfLatestToast());
    assertTrue(controller.get().isFinishing());
  }
}
