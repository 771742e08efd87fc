/*
 * Drives the customer profile screen under Robolectric against the stub servers from TestApp
 * fixtures. It covers details, loyalty stats and the audience tooltip, starting a sale, reloading
 * on an update broadcast, linking a new customer to an audience member, closing on a bad id,
 * paging through orders and the edit round trip. open() launches through TestApp and stores the
 * activity that text() reads, so each check follows an open() or a manual build. Both customer-id
 * extra keys used here load a customer.
 */
package com.calvotro.customers;

import static com.calvotro.customers.TestApp.click;
import static com.calvotro.customers.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvotro.common2.MenuBuilder;
import com.calvotro.customers.globalcustomer.GlobalCustomerStats;
import com.calvotro.customers.model.AudienceCustomer;
import com.calvotro.customers.model.DisplayTransaction;
import com.calvotro.customers.view.PerkaModule;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v3.customers.CustomerMetadata;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.stubs.platform.PlatformClient;


import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerProfileJobsTest {
  private TestApp app;
  private CustomerProfileActivity activity;

  @After
  public void stop() {
    app.stop();
  }

  @Test
  public void profileShowsDetailsLoyaltyAndAudienceState() throws Exception {
    // Both servers are started, so the loyalty module has stats to show.
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    // Other apps start it by this extra. Restored from a rotation made before it had loaded (no
    // customer saved yet), it still loads the profile.
    assertTrue(RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(
        new ComponentName(RuntimeEnvironment.getApplication(), CustomerProfileActivity.class), 0).exported);
    // setup(Bundle) passes an empty saved state, so onCreate takes its restore path with no
    // customer in the bundle.
    activity = Robolectric.buildActivity(CustomerProfileActivity.class, new Intent(RuntimeEnvironment.getApplication(),
        CustomerProfileActivity.class).putExtra("clover.intent.extra.CUSTOMER_ID", "CJOBSANN00001")).setup(new Bundle()).get();
    // The loyalty module only turns visible once the global stats have loaded, so the wait covers
    // the whole profile load.
    waitFor(() -> activity.findViewById(R.id.customerProfilePerkaModule).getVisibility() == View.VISIBLE);

    assertEquals("Ann Lee", activity.getTitle().toString());
    assertEquals("Lee Bakes", text(R.id.customerProfileCompany));
    // The phone and its extension are separate views, joined here with a space.
    assertEquals("555-0101 +1", text(R.id.customerProfilePhone) + " " + text(R.id.customerProfilePhoneExtra));
    // With no address on file, the field shows the prompt for adding one.
    assertEquals(activity.getString(R.string.profile_add_address), text(R.id.customerProfileAddress));
    assertEquals(activity.getString(R.string.in_your_audience), text(R.id.customerProfileAudience));
    assertEquals("40", text(R.id.lifetimePoints));
    // Four visits, VIP at ten.
    assertEquals(activity.getString(R.string.visits_needed, 6), text(R.id.tierPrimaryInformation));
    // The fixture gives Ann no orders, so the empty-transactions text is shown.
    assertEquals(activity.getString(R.string.customer_no_transactions), text(R.id.customerNoOrders));

    // The tooltip is the most recent popup window the application opened.
    TestApp.click(activity.findViewById(R.id.audienceTooltip));
    PopupWindow tooltip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
    assertTrue(tooltip.isShowing());
    assertEquals(activity.getString(R.string.tooltip_text_in_audience),
        ((TextView) tooltip.getContentView().findViewById(android.R.id.text1)).getText().toString());

    // Stats without a tier hide it; a refresh that brings the tier back shows it again.
    ((PerkaModule) activity.findViewById(R.id.customerProfilePerkaModule)).displayFromGlobalCustomerStats(
        new GlobalCustomerStats(new JSONObject("{\"cloverCustomerId\":\"CJOBSANN00001\",\"lifetimePointsCount\":5}")));
    // Stats whose JSON has no tier hide the tier layout, and only 5 lifetime points are shown.
    assertTrue(activity.findViewById(R.id.tierLayout).getVisibility() != View.VISIBLE);
    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(MenuBuilder.OptionsMenu.refresh.ordinal(), 0);
    // Refresh reloads the stats from the server, so the points return to 40 and the tier layout
    // shows again.
    waitFor(() -> "40".equals(text(R.id.lifetimePoints)));
    assertEquals(View.VISIBLE, activity.findViewById(R.id.tierLayout).getVisibility());
  }

  @Test
  public void outsiderProfileStartsASaleAndReloadsOnItsUpdate() throws Exception {
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    // The other extra key also loads the customer.
    open(new Intent().putExtra("com.calvotro.intent.extra.CUSTOMER_ID", "CJOBSBOB00001"));
    waitFor(() -> "Bob Stone".equals(activity.getTitle().toString()));
    assertEquals(activity.getString(R.string.not_in_your_audience), text(R.id.customerProfileAudience));
    // Bob is outside the audience, so no loyalty module is shown.
    assertEquals(View.GONE, activity.findViewById(R.id.customerProfilePerkaModule).getVisibility());

    // The new-order button starts a manual payment, passing the customer serialized into an extra
    // that contains its id.
    TestApp.click(activity.findViewById(R.id.customerProfileNewOrderButton));
    Intent sale = shadowOf(activity).getNextStartedActivity();
    assertEquals("clover.intent.action.MANUAL_PAY", sale.getAction());
    assertTrue(sale.getStringExtra("com.calvotro.intent.extra.CUSTOMER").contains("CJOBSBOB00001"));

    // The name is changed on the server first, so the broadcast below has something new to load.
    PlatformClient.post("/v3/merchants/current/customers/CJOBSBOB00001", new JSONObject().put("firstName", "Rob"));
    // The update broadcast carries the id, and the open profile reloads the customer named in it.
    activity.sendBroadcast(new Intent("com.calvotro.sdk.customer.intent.action.CUSTOMER_UPDATE")
        .putExtra("clover.intent.extra.CUSTOMER_ID", "CJOBSBOB00001"));
    waitFor(() -> "Rob Stone".equals(activity.getTitle().toString()));
  }

  @Test
  public void audienceMemberWithoutACustomerGetsOneLinkedToIt() throws Exception {
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    // The audience member has only a user UUID and names, with no customer id.
    AudienceCustomer zoe = new AudienceCustomer(new JSONObject("{\"userUuid\":\"00000000-0000-4000-8000-00000000a003\","
        + "\"customerFirstName\":\"Zoe\",\"customerLastName\":\"Park\"}"));
    // createAudienceCustomerIntent builds the intent for such a member, so the profile must find
    // or create a platform customer.
    open(CustomerProfileActivity.createAudienceCustomerIntent(RuntimeEnvironment.getApplication(), zoe));
    waitFor(() -> activity.getString(R.string.in_your_audience).equals(text(R.id.customerProfileAudience)));

    assertEquals("Zoe Park", activity.getTitle().toString());
    // Exactly one match for "zoe" means one customer was created and linked, not several.
    JSONArray found = PlatformClient.get("/v3/merchants/current/customers?query=zoe").getJSONArray("elements");
    assertEquals(1, found.length());
  }

  @Test
  public void unknownOrEmptyIdClosesTheProfile() throws Exception {
    app = new TestApp("jobs-platform.json", null);
    // An id the platform does not know finishes the screen with the does-not-exist toast.
    open(new Intent().putExtra("clover.intent.extra.CUSTOMER_ID", "CNOSUCHONE001"));
    waitFor(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.customer_does_not_exist), ShadowToast.getTextOfLatestToast());

    // An empty id takes a different path and shows the generic profile error.
    open(new Intent().putExtra("clover.intent.extra.CUSTOMER_ID", ""));
    waitFor(() -> activity.isFinishing());
    assertEquals(activity.getString(R.string.profile_error), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void transactionsPageThroughEveryOrder() throws Exception {
    // Bob has 25 orders of two payments each: three pages of orders, fifty rows.
    app = new TestApp(TestApp.variant("jobs-platform.json", data -> {
      // Each order is a minute apart, totals 200 and has two payments of 100; each payment's
      // createdTime is its order's plus p milliseconds.
      for (int i = 0; i < 25; i++) {
        data.getJSONArray("orders").put(new JSONObject().put("id", "O" + i).put("customerId", "CJOBSBOB00001")
            .put("currency", "USD").put("total", 200).put("createdTime", 1700000000000L + i * 60000L));
        for (int p = 0; p < 2; p++) {
          data.getJSONArray("payments").put(new JSONObject().put("id", "Y" + i + "-" + p).put("orderId", "O" + i)
              .put("amount", 100).put("createdTime", 1700000000000L + i * 60000L + p));
        }
      }
    }), null);
    // Opened with no global server, so only the platform data is loaded.
    open(new Intent().putExtra("clover.intent.extra.CUSTOMER_ID", "CJOBSBOB00001"));

    ListView orders = activity.findViewById(R.id.customerProfileOrderList);
    // Every poll scrolls to the last row so the list keeps fetching pages; 25 orders of two
    // payments give 50 rows, plus two non-transaction rows.
    waitFor(() -> {
      orders.setSelection(orders.getCount() - 1);
      return orders.getCount() == 50 + 2;
    });
    // Transactions sit at positions 1 through 50; each order has exactly one payment ending in
    // "-0", so a count of 25 means every order appears once.
    long distinct = 0;
    for (int i = 1; i <= 50; i++) {
      distinct += ((DisplayTransaction) orders.getItemAtPosition(i)).getPayment().getId().endsWith("-0") ? 1 : 0;
    }
    assertEquals(25, distinct);

    // A tap on the first transaction starts the detail screen, passing that row's Payment as a
    // parcelable.
    orders.performItemClick(null, 1, 0);
    Intent detail = shadowOf(activity).getNextStartedActivity();
    assertEquals("clover.intent.action.START_TRANSACTION_DETAIL", detail.getAction());
    assertEquals(((DisplayTransaction) orders.getItemAtPosition(1)).getPayment().getId(),
        ((Payment) detail.getParcelableExtra("clover.intent.extra.PAYMENT")).getId());

    // A rotation keeps the customer and shows the first page of its orders again.
    activity = (CustomerProfileActivity) TestApp.controller.recreate().get();
    ListView rotated = activity.findViewById(R.id.customerProfileOrderList);
    // 20 + 2 rows: the first page's ten orders at two payments each, plus the same two extra rows.
    waitFor(() -> rotated.getCount() == 20 + 2);
    assertEquals("Bob Stone", activity.getTitle().toString());
    // After the rotation the loaded layout is visible and the progress bar is hidden.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.customerProfileContentLayout).getVisibility());
    assertEquals(View.GONE, activity.findViewById(R.id.progressBar).getVisibility());
    // The button, title and column header texts are compared together as one joined string.
    assertEquals(activity.getString(R.string.customer_new_sale) + activity.getString(R.string.transactions)
        + activity.getString(R.string.transaction_id), text(R.id.customerProfileNewOrderButton)
        + text(R.id.customerProfileOrderTitle) + text(R.id.order_details_column_header));
  }

  @Test
  public void editResultRedrawsTheProfileAndUpClosesIt() throws Exception {
    // Runs without a global server, since only platform fields are edited.
    app = new TestApp("jobs-platform.json", null);
    open(new Intent().putExtra("clover.intent.extra.CUSTOMER_ID", "CJOBSANN00001"));
    waitFor(() -> "Ann Lee".equals(activity.getTitle().toString()));
    // A back arrow, no drawer.
    assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).getDrawerLockMode(Gravity.START));

    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    // Menu item id 0 is Edit.
    toolbar.getMenu().performIdentifierAction(0, 0); // Edit
    // Edit starts EditCustomerActivity for a result, passing the customer as a parcelable.
    ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
    assertEquals(EditCustomerActivity.class.getName(), edit.intent.getComponent().getClassName());
    assertEquals("CJOBSANN00001", ((Customer) edit.intent.getParcelableExtra("com.calvotro.intent.extra.CUSTOMER")).getId());
    // The server is updated first, so the returned Customer below is read back with the new last
    // name.
    PlatformClient.post("/v3/merchants/current/customers/CJOBSANN00001", new JSONObject().put("lastName", "Ray"));
    // The result's Customer and CustomerMetadata extras redraw the title and company at once, with
    // no wait.
    shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, new Intent()
        .putExtra("com.calvotro.intent.extra.CUSTOMER", new Customer(PlatformClient.get("/v3/merchants/current/customers/CJOBSANN00001")))
        .putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", new CustomerMetadata().setBusinessName("Ray Bakes")));
    assertEquals("Ann Ray", activity.getTitle().toString());
    assertEquals("Ray Bakes", text(R.id.customerProfileCompany));

    // The toolbar's ImageButton is the up arrow; it finishes the screen with CUSTOMER_EDITED set,
    // the extra the list screen acts on.
    click(TestApp.find(toolbar, ImageButton.class));
    assertTrue(activity.isFinishing());
    assertTrue(shadowOf(activity).getResultIntent().getBooleanExtra("com.calvotro.intent.extra.CUSTOMER_EDITED", false));
  }

  /**
   * Reassigns activity, so an earlier activity in the same test is no longer read.
   */
  private void open(Intent intent) throws Exception {
    activity = TestApp.launch(CustomerProfileActivity.class, intent);
  }

  private String text(int id) {
    return ((TextView) activity.findViewById(id)).getText().toString();
  }
}
