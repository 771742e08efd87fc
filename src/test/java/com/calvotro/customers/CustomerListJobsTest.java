/*
 * Drives the customer list screen under Robolectric against stub servers that TestApp builds from
 * JSON fixtures. It checks rows, tier badges, avatars, cohort spinner entries, server search and
 * its local fallback, the drawer and toolbar menu, and the footer shown at the row limit. Each
 * test assigns app first, because stop() calls app.stop() after every test. The helpers read the
 * activity and list fields, which launch() or the test itself sets. rows() turns the adapter's
 * Customer items into "name|info" strings, so assertions compare plain lists.
 */
package com.calvotro.customers;

import static com.calvotro.customers.TestApp.click;
import static com.calvotro.customers.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvotro.common.appcompat.CommonNavigationView;
import com.calvotro.common2.MenuBuilder;
import com.calvotro.customers.model.AudienceCustomer;
import com.calvotro.customers.model.CohortListing;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.stubs.platform.PlatformClient;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomerListJobsTest {
  /**
   * Every test must set this, since stop() dereferences it with no null check.
   */
  private TestApp app;
  /**
   * Set by launch() or directly by a test; search() reads it, and after a recreate both it and
   * list must be reassigned, or the helpers keep reading the destroyed activity's views.
   */
  private CustomerListActivity activity;
  private ListView list;

  @After
  public void stop() {
    app.stop();
  }

  @Test
  public void listShowsTiersCohortsAndServerSearch() throws Exception {
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    ActivityController<CustomerListActivity> controller = launch();
    AppCompatSpinner cohorts = activity.findViewById(R.id.cohortsSpinner);
    // Both conditions are needed: the cohort spinner and the customer rows fill in separately, and
    // the assertions below read both.
    waitFor(() -> cohorts.getAdapter() != null && rows().size() == 3);

    // Ann's info row shows her phone and Bob's shows his email; the third customer's info view is
    // not visible, so rows() writes nothing after the bar.
    assertEquals(Arrays.asList("Ann Lee|555-0101", "Bob Stone|bob@example.com", "No name|"), rows());
    // The badge arrives after the tier lookup, so it is waited for; tierBadge() returns 0 when no
    // drawable is set, which is Bob's case on the next line.
    waitFor(() -> tierBadge(0) == R.drawable.badge_regular);
    assertEquals(0, tierBadge(1));
    // Ann's avatar comes from the server (Picasso's drawable); Bob has none (the placeholder).
    waitFor(() -> avatar(0).getClass().getSimpleName().equals("PicassoDrawable"));
    // The placeholder is checked by the resource id its drawable was created from.
    assertEquals(R.drawable.avatar, shadowOf(avatar(1)).getCreatedFromResId());
    // Two in the audience, one of them Regular, no VIPs: no VIP cohort.
    assertEquals(Arrays.asList("All 0", "Audience 2", "Regulars 1"), cohortNames(cohorts));
    // With the global customer server answering, this view is hidden; the refusing-server test
    // below sees it visible.
    assertEquals(View.GONE, activity.findViewById(R.id.allCustomers).getVisibility());

    // Position 1 is the Audience cohort; its rows are AudienceCustomer items, and rows() still
    // lists them, so they pass its instanceof Customer test.
    cohorts.setSelection(1);
    waitFor(() -> list.getItemAtPosition(0) instanceof AudienceCustomer);
    // Zoe is only in the audience, so her row proves the list switched source.
    assertEquals(Arrays.asList("Ann Lee|555-0101", "Zoe Park|zoe@example.com"), rows());
    // Back leaves the cohort and returns to the full list; the wait needs three rows and a
    // non-audience first item.
    activity.onBackPressed();
    waitFor(() -> rows().size() == 3 && !(list.getItemAtPosition(0) instanceof AudienceCustomer));

    // Upper case and a trailing space still match Bob, and the results come back as audience items
    // from the server search.
    search("STONE ");
    waitFor(() -> list.getItemAtPosition(0) instanceof AudienceCustomer);
    assertEquals(Arrays.asList("Bob Stone|bob@example.com"), rows());
    // One result plus the add-customer row gives a count of 2, while rows() skips the second row.
    assertEquals(2, list.getCount()); // and the add-customer row
    search("nobody");
    waitFor(() -> rows().isEmpty());
    // With no matches, the last adapter row is a TextView carrying the no-results message.
    assertEquals(activity.getString(R.string.no_search_results), ((TextView) list.getAdapter().getView(list.getCount() - 1, null, list)).getText().toString());

    // Clearing the query brings back the three local rows.
    search("");
    waitFor(() -> rows().size() == 3);
    // A tap on a row starts the profile, passing the customer id as an extra.
    list.performItemClick(list.getChildAt(0), 0, 0);
    Intent profile = shadowOf(activity).getNextStartedActivity();
    assertEquals("CJOBSANN00001", profile.getStringExtra("com.calvotro.intent.extra.CUSTOMER_ID"));

    // Position 2 is Regulars, whose only member is Ann.
    cohorts.setSelection(2);
    waitFor(() -> rows().equals(Arrays.asList("Ann Lee|555-0101")));
    // Recreating keeps the chosen cohort, so the next read needs no wait, but list must be fetched
    // again from the new activity.
    activity = controller.recreate().get();
    list = activity.findViewById(R.id.customerListView);
    assertEquals(Arrays.asList("Ann Lee|555-0101"), rows());
  }

  @Test
  public void searchFallsBackToLocalCustomersWhenTheServerRefuses() throws Exception {
    // The server holds another token than the device's, so it answers 401 to everything.
    app = new TestApp("jobs-platform.json", "refusing-gcs.json");
    launch();
    waitFor(() -> list.getAdapter() != null);
    // Under a 401 from the global server, the all-customers view stays visible.
    assertEquals(View.VISIBLE, activity.findViewById(R.id.allCustomers).getVisibility());

    // The refused server search falls back to local matching, so the result is a plain Customer
    // row, not an audience item.
    search("stone");
    waitFor(() -> rows().equals(Arrays.asList("Bob Stone|bob@example.com")));
    assertTrue(!(list.getItemAtPosition(0) instanceof AudienceCustomer));

    // A refusal falls back, but an unreachable server shows the server_down error instead.
    app.gcs.stop();
    search("lee");
    TextView error = activity.findViewById(R.id.errorView);
    waitFor(() -> error.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.server_down), error.getText().toString());
  }

  @Test
  public void searchBeforeTheApiIsMadeShowsTheServerError() throws Exception {
    // Covers an edit result reaching a list that has state but no store API.
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    ActivityController<CustomerListActivity> controller = launch();
    // A search is run first, so the saved state holds a query.
    waitFor(() -> rows().size() == 3);
    search("stone");
    waitFor(() -> rows().equals(Arrays.asList("Bob Stone|bob@example.com")));
    Bundle saved = new Bundle();
    // The saved bundle is carried into a fresh activity below.
    controller.saveInstanceState(saved);

    // Recreated in a new process (no api yet), the list gets an edit result before its setup.
    TestApp.setStoreApi(null);
    // Only create, start and restore are run, not the full setup() sequence, so the result below
    // arrives before the screen has finished setting up.
    activity = Robolectric.buildActivity(CustomerListActivity.class).create(saved).start().restoreInstanceState(saved).get();
    // This is the extra the profile returns after an edit; the list must report the missing API in
    // its error view rather than fail.
    activity.onActivityResult(0, Activity.RESULT_OK, new Intent().putExtra("com.calvotro.intent.extra.CUSTOMER_EDITED", true));
    TextView error = activity.findViewById(R.id.errorView);
    waitFor(() -> error.getVisibility() == View.VISIBLE);
    assertEquals(activity.getString(R.string.server_down), error.getText().toString());
  }

  @Test
  public void drawerSyncHelpAndLogout() throws Exception {
    // Passing null for the second fixture runs the list without a global customer server.
    app = new TestApp("jobs-platform.json", null);
    activity = TestApp.launch(CustomerListActivity.class, null);
    list = activity.findViewById(R.id.customerListView);
    waitFor(() -> rows().size() == 3);
    Toolbar toolbar = activity.findViewById(R.id.toolbar);
    assertEquals(activity.getString(R.string.app_name), toolbar.getTitle().toString());

    // The hamburger opens the drawer (header with the sync button, the menu, the footer); Back closes it.
    DrawerLayout layout = activity.findViewById(R.id.drawer_layout);
    CommonNavigationView drawer = activity.findViewById(R.id.navigation_view);
    // The toolbar's first ImageButton is the navigation icon.
    click(TestApp.find(toolbar, ImageButton.class));
    // open() has to move the slide on, because the drawer only animates when drawn.
    waitFor(() -> open(layout));
    assertEquals(activity.getString(R.string.app_name), drawer.getMenu().findItem(R.id.menu_app_name).getTitle().toString());
    // The drawer's third child is the footer, which holds exactly one view.
    assertEquals(1, ((ViewGroup) drawer.getChildAt(2)).getChildCount()); // the footer
    // With the drawer open, Back only closes it and the activity keeps running.
    activity.onBackPressed();
    waitFor(() -> !open(layout));
    assertFalse(activity.isFinishing());

    // The customer is added on the stub platform directly, so the list only shows it after the
    // sync button reloads.
    PlatformClient.post("/v3/merchants/current/customers", new JSONObject().put("firstName", "Dee"));
    click(drawer.findViewById(R.id.header_sync_btn));
    waitFor(() -> rows().size() == 4);

    // The toolbar's menu item ids are MenuBuilder.OptionsMenu ordinals.
    toolbar.getMenu().performIdentifierAction(MenuBuilder.OptionsMenu.help.ordinal(), 0);
    assertEquals("com.calvotro.intent.action.START_HELP", shadowOf(activity).getNextStartedActivity().getAction());
    // Logout signs the employee out on the device, which then asks for a PIN.
    assertEquals("Test Admin", toolbar.getMenu().findItem(MenuBuilder.OptionsMenu.user_menu.ordinal()).getTitle().toString());
    // Logout finishes asynchronously, so the test peeks for the started activity before taking it.
    toolbar.getMenu().performIdentifierAction(MenuBuilder.OptionsMenu.user_logout.ordinal(), 0);
    waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
    assertEquals("com.calvotro.intent.action.START_PIN_LOGIN", shadowOf(activity).getNextStartedActivity().getAction());
  }

  @Test
  public void twoHundredRowsShowTheLimitFooter() throws Exception {
    // The fixture's three customers plus 196 guests make 199 customers.
    app = new TestApp(TestApp.variant("jobs-platform.json", data -> {
      for (int i = 0; i < 196; i++) data.getJSONArray("customers").put(new JSONObject().put("id", "CGUEST" + i).put("firstName", "Guest"));
    }), null);
    activity = TestApp.launch(CustomerListActivity.class, null);
    list = activity.findViewById(R.id.customerListView);
    // 199 rows with nothing after them shows the footer is absent below the limit.
    waitFor(() -> list.getCount() == 199); // no footer

    PlatformClient.post("/v3/merchants/current/customers", new JSONObject().put("firstName", "Dee"));
    ((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(MenuBuilder.OptionsMenu.refresh.ordinal(), 0);
    // After Dee is added there are 200 customers, and the count of 201 means the footer now sits
    // at position 200.
    waitFor(() -> list.getCount() == 201);
    assertEquals(activity.getString(R.string.list_limit_reached), ((TextView) list.getAdapter().getView(200, null, list)).getText().toString());
  }

  /** Moves the drawer's slide on (Robolectric draws nothing, which would do it) and tells whether it is open. */
  private static boolean open(DrawerLayout layout) {
    layout.computeScroll();
    return layout.isDrawerOpen(Gravity.START);
  }

  /**
   * setup() runs the whole start-up lifecycle; the controller is returned so a test can recreate
   * the activity or save its state.
   */
  private ActivityController<CustomerListActivity> launch() {
    ActivityController<CustomerListActivity> controller = Robolectric.buildActivity(CustomerListActivity.class).setup();
    activity = controller.get();
    list = activity.findViewById(R.id.customerListView);
    return controller;
  }

  /**
   * Sets the query without submitting it, then advances the main looper's clock by a second, so
   * work posted with a delay up to then runs before the caller waits.
   */
  private void search(String query) {
    ((SearchView) TestApp.find(activity.getWindow().getDecorView(), SearchView.class)).setQuery(query, false);
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
  }

  /**
   * Returns an empty list while no adapter exists. Each row view is built afresh with getView(i,
   * null, list), so results do not depend on what is laid out. Non-Customer items, such as the
   * add-customer row, messages and footers, are skipped.
   */
  private List<String> rows() {
    List<String> rows = new ArrayList<>();
    for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
      if (list.getAdapter().getItem(i) instanceof Customer) {
        View row = list.getAdapter().getView(i, null, list);
        TextView info = row.findViewById(R.id.customerInfo);
        rows.add(((TextView) row.findViewById(R.id.customerName)).getText() + "|" + (info.getVisibility() == View.VISIBLE ? info.getText() : ""));
      }
    }
    return rows;
  }

  /**
   * Reads the laid-out child view, where the image load lands, so position counts from the first
   * visible row.
   */
  private Drawable avatar(int position) {
    return ((ImageView) list.getChildAt(position).findViewById(R.id.customerAvatar)).getDrawable();
  }

  /**
   * Builds a fresh row view; it returns the drawable's source resource id, or 0 when no badge is
   * set.
   */
  private int tierBadge(int position) {
    ImageView tier = list.getAdapter().getView(position, null, list).findViewById(R.id.customerTier);
    return tier.getDrawable() == null ? 0 : shadowOf(tier.getDrawable()).getCreatedFromResId();
  }

  /**
   * Formats each spinner entry as "name count", as in "Audience 2".
   */
  private static List<String> cohortNames(AppCompatSpinner cohorts) {
    List<String> names = new ArrayList<>();
    for (int i = 0; i < cohorts.getCount(); i++) {
      CohortListing listing = (CohortListing) cohorts.getItemAtPosition(i);
      names.add(listing.getName() + " " + listing.getCount());
    }
    return names;
  }
}
