/*
 * Robolectric tests for CommonActivity and CommonFragment, run against a local PlatformServer that
 * serves a JSON fixture with merchant M1 on plan PLAN1 and admin employee E1. setUp points the
 * code at the server and registers an account with auth token TOKEN1, so an activity launched
 * afterwards can finish its setup. The tests check three things: a fragment added after setup
 * shares the activity's merchant, employee and token; an app-compat delegate places added views
 * beside the content; and PreAuthAnalytics hits carry merchant dimensions. tearDown clears the URL
 * property and stops the server, so no state leaks into later tests.
 */
package com.calvotro.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvotro.common.TablesProvider;
import com.calvotro.common.appcompat.CommonAppCompatDelegate;
import com.calvotro.common2.analytics.PreAuthAnalytics;
import com.calvotro.ga.lib.Event;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CommonFragmentTest {
  /**
   * Empty subclass so Robolectric can build a concrete CommonActivity.
   */
  public static class Host extends CommonActivity {
  }

  public static class AppCompatHost extends CommonActivity {
    /**
     * Created lazily on the first getDelegate call and reused after that, so every caller gets the
     * same CommonAppCompatDelegate instance.
     */
    private CommonActivityDelegate delegate;

    @Override public CommonActivityDelegate getDelegate() {
      if (delegate == null) {
        delegate = new CommonAppCompatDelegate(this);
      }
      return delegate;
    }
  }

  public static class Panel extends CommonFragment {
    /**
     * Counts onSetupComplete calls, so the test can check that the callback arrives exactly once.
     */
    int setups;

    @Override protected void onSetupComplete() {
      setups++;
    }
  }

  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private PlatformServer server;

  @Before
  public void setUp() throws Exception {
    File data = tmp.newFile("platform.json");
    // The fixture is written with single quotes for readability, and each one is swapped for a
    // double quote to make valid JSON before the bytes are written.
    Files.write(data.toPath(), ("{'merchant':{'id':'M1','name':'Bakery','merchantPlan':{'id':'PLAN1'},'modules':[]},"
        + "'employees':[{'id':'E1','name':'Ann','role':'ADMIN','pin':'1111'}]}").replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    // Must be set before any activity is built, because this property is how the code reaches the
    // local server.
    System.setProperty("calvotro.platform.url", server.getUrl());
    Account account = new Account("merchant", CloverAccount.ACCOUNT_TYPE);
    AccountManager.get(app).addAccountExplicitly(account, null, null);
    // The activity is expected to return this token from getToken, and so is any fragment it
    // hosts.
    AccountManager.get(app).setAuthToken(account, CloverAuth.AUTH_TOKEN_TYPE, "TOKEN1");
  }

  @After
  public void tearDown() {
    System.clearProperty("calvotro.platform.url");
    server.stop();
  }

  /**
   * Setup finishes asynchronously. The loop polls every 20 ms for up to 10 s and drains the main
   * looper on each pass so posted callbacks run, and it fails with "setup timed out" once the
   * deadline passes.
   */
  private static Host launch() throws InterruptedException {
    Host host = Robolectric.buildActivity(Host.class).setup().get();
    for (long end = System.currentTimeMillis() + 10000; !host.isSetupComplete(); Thread.sleep(20)) {
      assertTrue("setup timed out", System.currentTimeMillis() < end);
      shadowOf(Looper.getMainLooper()).idle();
    }
    return host;
  }

  @Test
  public void fragmentGetsTheActivitysSetup() throws Exception {
    Host host = launch();
    Panel panel = new Panel();
    // commitNow attaches the fragment synchronously; the idle that follows runs anything the
    // attach posted.
    host.getFragmentManager().beginTransaction().add(panel, "panel").commitNow();
    shadowOf(Looper.getMainLooper()).idle();

    assertTrue(panel.isSetupComplete());
    // Exactly one call, even though the activity had already finished setup before the fragment
    // arrived.
    assertEquals(1, panel.setups);
    assertEquals("M1", panel.getMerchant().getId());
    assertEquals("E1", panel.getEmployee().getId());
    assertNotNull(panel.getClover());
    assertEquals("TOKEN1", host.getToken());
    assertEquals("TOKEN1", panel.getToken());
  }

  @Test
  public void addedContentJoinsTheContentUnderAppCompat() {
    // No wait on setup here, because only the view hierarchy is checked.
    AppCompatHost host = Robolectric.buildActivity(AppCompatHost.class).setup().get();
    TextView first = new TextView(host);
    TextView second = new TextView(host);
    host.setContentView(first);
    host.addContentView(second, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    assertNotNull(first.getParent());
    // A shared parent shows that addContentView put the second view under the same container that
    // setContentView used.
    assertSame(first.getParent(), second.getParent());
  }

  @Test
  public void preAuthHitsCarryTheMerchantDimensions() throws Exception {
    // Registered before launch so the hit that gets sent is captured in ga.log, which the
    // assertions read as text.
    TablesProvider ga = TablesProvider.register("com.calvotro.analytics");
    Host host = launch();
    PreAuthAnalytics analytics = new PreAuthAnalytics(host) {
      @Override public String getGaAppId() { return "UA-PROD"; }
      @Override public String getDebugGaAppId() { return "UA-DEBUG"; }
    };
    analytics.sendGa(new Event().category("preauth").action("increase"));
    String hit = ga.log.toString();
    // Both ids are overridden, and the hit is expected to carry the debug id in this environment.
    assertTrue(hit, hit.contains("&tid=UA-DEBUG"));
    // cd1 carries the merchant id and cd3 carries the plan id, both taken from the fixture.
    assertTrue(hit, hit.contains("&cd1=M1") && hit.contains("&cd3=PLAN1"));
    assertEquals("", PreAuthAnalytics.normalize(null));
  }
}
