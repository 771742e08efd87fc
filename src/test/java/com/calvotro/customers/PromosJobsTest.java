/*
 * Follows the promos offer on the customer list: opening it from the Audience cohort, sending an
 * analytics hit, installing through the stub platform and launching the promos app for a result.
 * It also covers the snackbar that follows, the admin sign-in for a clerk, legal links, a refused
 * install and an unknown app. openPromosDialog() launches the list activity into the list field,
 * which the other steps read. install() fakes the promos package on the device's package manager,
 * and hit() searches the content-resolver inserts for an analytics event.
 */
package com.calvotro.customers;

import static com.calvotro.customers.TestApp.click;
import static com.calvotro.customers.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.support.v7.widget.AppCompatSpinner;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.calvotro.customers.dialog.HowPromosWorkDialog;
import com.calvotro.customers.dialog.RealTimePromoDialog;
import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.stubs.device.EmployeeService;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.platform.PlatformServer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PromosJobsTest {
  /**
   * Used as the package of the promos app component and as the prefix of its result extras.
   */
  private static final String PROMOS = "com.getperka.clover.validator.promos";
  private TestApp app;
  /**
   * The list activity, set by openPromosDialog(); despite its name, not a ListView.
   */
  private CustomerListActivity list;

  @After
  public void stop() {
    app.stop();
  }

  @Test
  public void adminInstallsPromosWhichThenLaunchesAndReports() throws Exception {
    app = new TestApp("jobs-platform.json", "jobs-gcs.json");
    Dialog dialog = openPromosDialog();
    assertTrue(dialog instanceof RealTimePromoDialog);
    // The header mentions the audience's size of 2.
    assertTrue(((TextView) dialog.findViewById(R.id.promos_prompt_header)).getText().toString().contains("2"));
    // The tap went to the platform's analytics provider with the shop's dimensions.
    waitFor(() -> hit("tapSendPromo") != null);
    ContentValues hit = hit("tapSendPromo");
    // The tracking id is the debug one from resources.
    assertEquals(list.getString(R.string.customers_google_analytics_id_debug), hit.getAsString("&tid"));
    // Merchant, employee, device serial and a fourth value, joined with spaces in dimension order
    // cd1, cd2, cd3 and cd9.
    assertEquals("MJOBSTEST0001 EJOBSADMIN001 " + Build.SERIAL + " BASIC",
        hit.getAsString("&cd1") + " " + hit.getAsString("&cd2") + " " + hit.getAsString("&cd3") + " " + hit.getAsString("&cd9"));
    // The button turns on only after the dialog has looked up the app.
    waitFor(() -> dialog.findViewById(R.id.promos_button).isEnabled());

    click(dialog.findViewById(R.id.promos_button));
    // The install is recorded on the platform first, then the install service is asked to start.
    waitFor(() -> PlatformClient.get("/v3/merchants/current/apps?packageName=" + PROMOS).toString().contains("\"installed\":true"));
    waitFor(() -> shadowOf(list).getAllStartedServices().stream()
        .anyMatch(service -> "com.calvotro.intent.action.APP_UPDATE_INSTALL".equals(service.getAction())));
    // The package is registered on the device before the added broadcast is sent, so the launch
    // that follows can resolve it.
    install();
    // Android hands a receiver registered by an activity that activity as its context.
    Intent added = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + PROMOS));
    for (BroadcastReceiver receiver : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(added)) {
      // Receivers are called directly with the list activity as their context.
      receiver.onReceive(list, added);
    }
    waitFor(() -> shadowOf(list).peekNextStartedActivityForResult() != null);
    Intent promos = shadowOf(list).getNextStartedActivityForResult().intent;
    assertEquals(PROMOS, promos.getComponent().getPackageName());

    // The promos result carries the promo type and the number reached, which fill the snackbar's
    // plural text.
    shadowOf(list).receiveResult(promos, Activity.RESULT_OK, new Intent()
        .putExtra("com.getperka.clover.validator.promos.promo_type", "REAL_TIME")
        .putExtra("com.getperka.clover.validator.promos.customers_reached", 2));
    assertFalse(dialog.isShowing());
    waitFor(() -> list.findViewById(R.id.snackbar_text) != null);
    assertEquals(list.getString(R.string.promos_customers_reached_plural, "2"),
        ((TextView) list.findViewById(R.id.snackbar_text)).getText().toString());
    // The snackbar action opens the how-it-works dialog, and its close button dismisses it.
    click(list.findViewById(R.id.snackbar_action));
    Dialog howItWorks = ShadowDialog.getLatestDialog();
    assertTrue(howItWorks instanceof HowPromosWorkDialog && howItWorks.isShowing());
    click(howItWorks.findViewById(R.id.close));
    assertFalse(howItWorks.isShowing());
  }

  @Test
  public void nonAdminSignsInAsAdminFirstAndAnInstalledPromosJustLaunches() throws Exception {
    // Putting the clerk at index 0 and the admin at index 1 makes the clerk the signed-in
    // employee, which hides the install button.
    app = new TestApp(TestApp.variant("jobs-platform.json", data -> data.put("employees", data.getJSONArray("employees")
        .put(0, new JSONObject().put("id", "EJOBSCLERK001").put("name", "Clerk").put("role", "EMPLOYEE").put("pin", "2222"))
        .put(1, new JSONObject().put("id", "EJOBSADMIN001").put("name", "Test Admin").put("role", "ADMIN").put("pin", "1234")))),
        "jobs-gcs.json");
    // Promos is already on the device, so the button launches it instead of installing.
    install();
    Dialog dialog = openPromosDialog();
    assertEquals(View.GONE, dialog.findViewById(R.id.promos_button).getVisibility());

    click(dialog.findViewById(R.id.promos_sign_in_as_admin));
    assertEquals("com.calvotro.intent.action.START_PIN_LOGIN", shadowOf(list).getNextStartedActivity().getAction());
    // Logging in with the admin's PIN from the fixture stands in for the PIN pad.
    new EmployeeService(list).login("1234", new ResultStatus()); // the platform's PIN pad
    waitFor(() -> dialog.findViewById(R.id.promos_button).getVisibility() == View.VISIBLE);

    waitFor(() -> dialog.findViewById(R.id.promos_button).isEnabled());
    click(dialog.findViewById(R.id.promos_button));
    assertEquals(PROMOS, shadowOf(list).getNextStartedActivityForResult().intent.getComponent().getPackageName());
  }

  @Test
  public void legalLinksOpenAndAFailedInstallOrAnUnknownAppIsToldOf() throws Exception {
    // Adds EULA and privacy links to the first app in the fixture, so the legal text has spans to
    // click.
    app = new TestApp(TestApp.variant("jobs-platform.json", data -> data.getJSONArray("apps").getJSONObject(0)
        .put("eula", "https://promos.example/eula").put("privacyPolicy", "https://promos.example/privacy")), "jobs-gcs.json");
    Dialog dialog = openPromosDialog();
    waitFor(() -> dialog.findViewById(R.id.promos_button).isEnabled());
    TextView legal = dialog.findViewById(R.id.promos_legal);
    ((Spanned) legal.getText()).getSpans(0, legal.length(), ClickableSpan.class)[0].onClick(legal);
    // The first clickable span opens a web view dialog that loads the EULA.
    WebView eula = ShadowDialog.getLatestDialog().findViewById(R.id.web_view);
    assertEquals("https://promos.example/eula", shadowOf(eula).getLastLoadedUrl());

    // The app left the platform after the lookup: the server refuses its install.
    app.platform.stop();
    // The platform is restarted with no apps, and PlatformClient is pointed at it, while the open
    // dialog keeps its earlier lookup; the install then fails with a toast and the button is
    // enabled again.
    app.platform = PlatformServer.start(0, TestApp.variant("jobs-platform.json", data -> data.put("apps", new JSONArray())));
    System.setProperty(PlatformClient.URL_PROPERTY, app.platform.getUrl());
    click(dialog.findViewById(R.id.promos_button));
    waitFor(() -> list.getString(R.string.problem_installing_promos).equals(ShadowToast.getTextOfLatestToast()));
    assertTrue(dialog.findViewById(R.id.promos_button).isEnabled());
    click(dialog.findViewById(R.id.close));
    assertFalse(dialog.isShowing());

    // A new dialog looks the app up again, finds none, and its button only shows the not-available
    // toast.
    click(list.findViewById(R.id.sendPromo));
    Dialog unknown = ShadowDialog.getLatestDialog();
    waitFor(() -> unknown.findViewById(R.id.promos_button).isEnabled());
    click(unknown.findViewById(R.id.promos_button));
    assertEquals(list.getString(R.string.promos_not_available), ShadowToast.getTextOfLatestToast());
  }

  /**
   * Position 1 of the cohort spinner is the Audience cohort, where the send-promo control appears.
   */
  private Dialog openPromosDialog() throws Exception {
    list = TestApp.launch(CustomerListActivity.class, null);
    AppCompatSpinner cohorts = list.findViewById(R.id.cohortsSpinner);
    waitFor(() -> cohorts.getAdapter() != null);
    cohorts.setSelection(1);
    waitFor(() -> list.findViewById(R.id.sendPromo).getVisibility() == View.VISIBLE);
    click(list.findViewById(R.id.sendPromo));
    return ShadowDialog.getLatestDialog();
  }

  /** The event hit with that action handed to the analytics provider, or null. */
  private ContentValues hit(String action) {
    // Scans every insert the shadow content resolver recorded, matching the analytics authority
    // and the event action stored under "&ea".
    for (ShadowContentResolver.InsertStatement insert : shadowOf(list.getContentResolver()).getInsertStatements()) {
      if (insert.getUri().getAuthority().equals(list.getString(R.string.ga_authority))
          && action.equals(insert.getContentValues().getAsString("&ea"))) return insert.getContentValues();
    }
    return null;
  }

  /** Promos on this Android device, as the platform's installer would leave it. */
  private static void install() {
    // A MAIN/LAUNCHER filter on the PROMOS.Main activity makes the package launchable.
    ComponentName main = new ComponentName(PROMOS, PROMOS + ".Main");
    IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
    launcher.addCategory(Intent.CATEGORY_LAUNCHER);
    shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(main);
    // addIntentFilterForActivity declares a checked exception, which is rethrown as an
    // AssertionError.
    try {
      shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(main, launcher);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
  }
}
