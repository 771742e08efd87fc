/*
 * Tests CloverConnector against a PlatformServer fixture: merchant M1 in USD with modules
 * SERVICE_CHARGES and BAR_TAB_MANAGEMENT, tips disabled, and one installed app. setUp registers an
 * account through the shadow AccountManager and builds the connector. tearDown disconnects it
 * before clearing the URL and stopping the server.
 */
package com.calvotro.common2.clover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.os.Looper;

import com.calvotro.common.merchant.ServicePlanFeatures;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CloverConnectorTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  private final Application app = RuntimeEnvironment.getApplication();
  private PlatformServer server;
  private CloverConnector connector;

  @Before
  public void setUp() throws Exception {
    File data = tmp.newFile("platform.json");
    Files.write(data.toPath(), ("{'merchant':{'id':'M1','name':'Bakery','currency':'USD',"
        + "'modules':['SERVICE_CHARGES','BAR_TAB_MANAGEMENT'],'properties':{'tipsEnabled':false}},"
        + "'apps':[{'id':'A1','packageName':'com.calvotro.customers','name':'Customers'}]}").replace('\'', '"')
        .getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    System.setProperty("calvotro.platform.url", server.getUrl());
    Account account = new Account("merchant", CloverAccount.ACCOUNT_TYPE);
    // Unlike the activity tests, no auth token is set for this account.
    shadowOf(AccountManager.get(app)).addAccount(account);
    connector = new CloverConnector(app, account, null);
  }

  @After
  public void tearDown() {
    connector.disconnect();
    System.clearProperty("calvotro.platform.url");
    server.stop();
  }

  @Test
  public void planFeaturesFollowTheMerchantsModules() throws Exception {
    Clover clover = connector.getClover();
    assertEquals("M1", clover.getMerchant().getId());
    ServicePlanFeatures plan = new ServicePlanFeatures(clover.getMerchant().getModules());
    // These expectations follow only from the modules listed in the fixture.
    assertTrue(plan.isShowServiceCharges());
    assertTrue(plan.isShowFastPayButtons());
    assertFalse(plan.isShowOrderTypes());
    plan.setTestRegisterLiteMode(true);
    // Register-lite test mode hides service charges, and turning it off again restores the normal
    // features.
    assertFalse(plan.isShowServiceCharges());
    plan.setTestRegisterLiteMode(false);
    assertTrue(plan.isShowFastPayButtons());
  }

  @Test
  public void settersChangeTheMerchantsPropertiesAndTellTheListeners() throws Exception {
    final List<Boolean> heard = new ArrayList<Boolean>();
    connector.addOnCloverChangedListener(new CloverConnector.OnCloverChangedListener() {
      @Override public void onCloverChanged(Clover clover) { heard.add(clover.isTipsEnabled()); }
    });
    assertFalse(connector.getClover().isTipsEnabled());
    // With no threshold set, even an amount of 1 asks for a signature on the device.
    assertTrue(connector.getClover().isAskForSignaturesOnDevice(1)); // no threshold set
    // The change is applied asynchronously. The loop polls for up to 100 rounds of 20 ms, draining
    // the main looper each time, and the extra idle afterwards delivers any listener callbacks
    // still posted.
    connector.setTipsEnabled(true, new CloverConnector.CloverCallback<Void>());
    // The threshold is given in the merchant's own currency.
    connector.setSignatureThreshold("USD", 2500);
    for (int i = 0; i < 100 && !connector.getClover().isTipsEnabled(); i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
    shadowOf(Looper.getMainLooper()).idle();

    Clover clover = connector.getClover();
    assertTrue(clover.isTipsEnabled());
    assertEquals(2500L, (long) clover.getSignatureThreshold());
    // The threshold is inclusive: exactly 2500 asks for a signature and 2499 does not.
    assertTrue(clover.isAskForSignaturesOnDevice(2500));
    assertFalse(clover.isAskForSignaturesOnDevice(2499));
    assertTrue(heard.contains(true));
  }

  @Test
  public void theSampleMerchantsTimeZoneIsRead() throws Exception {
    // The path is resolved against the working directory. The property is switched after the
    // connector was built, so this assertion relies on getClover reaching the server through the
    // current property value.
    PlatformServer sample = PlatformServer.start(0, new File("stubs/platform-sample.json"));
    System.setProperty("calvotro.platform.url", sample.getUrl());
    try {
      assertEquals("America/Chicago", connector.getClover().getTimeZone());
    } finally {
      // Stopped in finally so the extra server never outlives a failing assertion.
      sample.stop();
    }
  }

  @Test
  public void restCallsAndAppsGoToThePlatform() throws Exception {
    // get returns the response body as text, and here it is parsed as the merchant's JSON.
    assertEquals("Bakery", new JSONObject(connector.get("/v3/merchants/current")).getString("name"));
    assertEquals("A1", connector.getAppsByPackageName("com.calvotro.customers").getId());
  }
}
