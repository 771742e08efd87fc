/*
 * Sets up each test's world in the constructor: a platform server, an optional global-customer
 * server, a test account with a token, and reset process-wide singletons, so every test starts on
 * a fresh device. Static helpers then drive the app. launch builds an activity and waits for its
 * setup, waitFor advances the main looper in step with real time, click and find act on views, and
 * variant writes edited data files. A test must end with stop, which drains queued background
 * loads and idles the looper before clearing the URL property and stopping the servers.
 */
package com.calvotro.customers;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;

import com.calvotro.common2.CommonActivity;
import com.calvotro.config.CloverConfig;
import com.calvotro.customers.globalcustomer.GlobalCustomerApi;
import com.calvotro.customers.globalcustomer.GlobalCustomerStore;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.stubs.gcs.GlobalCustomerServer;
import com.calvotro.stubs.gcs.GlobalCustomerTarget;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** The platform and global-customer servers on a test's own data, and the device pointed at them. */
final class TestApp {
  /**
   * This server is always started; its URL reaches PlatformClient through the system property.
   */
  PlatformServer platform;
  /**
   * This stays null when the test passed no global-customer data, and stop checks for that.
   */
  GlobalCustomerServer gcs;

  /**
   * platformData is a file, while gcsData is a resource name next to this class, or null.
   */
  TestApp(File platformData, String gcsData) throws Exception {
    // Shows a background task's failure, which the app's crash reporter would otherwise swallow.
    Thread.setDefaultUncaughtExceptionHandler((thread, e) -> e.printStackTrace());
    // Port 0 asks for any free port, and the URL property then tells PlatformClient where the
    // server is.
    platform = PlatformServer.start(0, platformData);
    System.setProperty(PlatformClient.URL_PROPERTY, platform.getUrl());
    // With null gcsData, no global-customer server runs and the device is not pointed at one.
    if (gcsData != null) {
      gcs = GlobalCustomerServer.start(0, resource(gcsData));
      GlobalCustomerTarget.pointAt(RuntimeEnvironment.getApplication(), gcs.getUrl());
    }
    Account account = new Account("Test Shop", CloverAccount.ACCOUNT_TYPE);
    AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
    accounts.addAccountExplicitly(account, null, null);
    accounts.setAuthToken(account, CloverAuth.AUTH_TOKEN_TYPE, "JOBS-TOKEN");
    // The app keeps these once per process; a new test is a new device.
    CloverConfig.clearInstance();
    // The store's static api and its singleton's customers cache are reset through reflection,
    // because they live for the whole process; the audience stats are cleared as well.
    setStoreApi(null);
    Field cache = GlobalCustomerStore.class.getDeclaredField("customers");
    cache.setAccessible(true);
    ((LruCache<?, ?>) cache.get(GlobalCustomerStore.instance())).evictAll();
    GlobalCustomerStore.instance().setAudienceStatsData(null);
  }

  TestApp(String platformData, String gcsData) throws Exception {
    this(resource(platformData), gcsData);
  }

  /** The api GlobalCustomerStore keeps once per process. */
  static void setStoreApi(GlobalCustomerApi api) throws Exception {
    // The field is static, so set gets null as its target object.
    Field field = GlobalCustomerStore.class.getDeclaredField("api");
    field.setAccessible(true);
    field.set(null, api);
  }

  static File resource(String name) throws Exception {
    // The name resolves relative to this class's package; a missing resource makes getResource
    // return null, and toURI then throws NullPointerException.
    return new File(TestApp.class.getResource(name).toURI());
  }

  interface Change {
    void apply(JSONObject data) throws Exception;
  }

  /** A copy of a data file with a change made by the test. */
  static File variant(String name, Change change) throws Exception {
    JSONObject data = new JSONObject(new String(Files.readAllBytes(resource(name).toPath()), StandardCharsets.UTF_8));
    change.apply(data);
    File file = File.createTempFile("data", ".json");
    file.deleteOnExit();
    Files.write(file.toPath(), data.toString().getBytes(StandardCharsets.UTF_8));
    return file;
  }

  interface Condition {
    boolean met() throws Exception;
  }

  /** Runs the main looper until the condition holds, while the app's background work goes on. */
  static void waitFor(Condition condition) throws Exception {
    // The condition is checked first, so one that already holds returns without idling. Otherwise
    // each round asserts the deadline, advances the looper 20 ms and sleeps 20 ms, failing after
    // about 20 seconds (roughly 500 rounds).
    for (long end = System.currentTimeMillis() + 20000; !condition.met(); Thread.sleep(20)) {
      assertTrue("timed out", System.currentTimeMillis() < end);
      // The clock moves with real time, so delayed work (Picasso's batches, debounces) runs too.
      shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }
  }

  /** The controller of the activity launched last. */
  static ActivityController<? extends Activity> controller;

  /** Starts the activity and waits until its setup (account, connectors, employee) is done. */
  static <T extends CommonActivity> T launch(Class<T> type, Intent intent) throws Exception {
    // setClass points the caller's own intent at type, so that intent object is changed; a null
    // intent is passed on as null.
    controller = Robolectric.buildActivity(type, intent == null ? null : intent.setClass(RuntimeEnvironment.getApplication(), type));
    T activity = type.cast(controller.setup().get());
    // A finishing activity also ends the wait, so a launch that closes itself returns instead of
    // timing out.
    waitFor(() -> activity.isSetupComplete() || activity.isFinishing());
    return activity;
  }

  /** Taps the view and lets the tap settle (ButterKnife ignores taps until the main looper runs). */
  static void click(View view) {
    view.performClick();
    // idle runs only main-looper tasks already due; delayed ones wait for waitFor.
    shadowOf(Looper.getMainLooper()).idle();
  }

  /** The first view of that type in the tree, depth first. */
  static View find(View view, Class<?> type) {
    // The view itself is checked before its children, so a matching root is returned; a view that
    // is not a ViewGroup ends the loop at once, and the result is null when nothing matches.
    if (type.isInstance(view)) return view;
    for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
      View found = find(((ViewGroup) view).getChildAt(i), type);
      if (found != null) return found;
    }
    return null;
  }

  void stop() {
    // AsyncTask runs loads one at a time, and a recreated list's last ones may still be queued: they
    // deliver here, not into the next test's setup after it reset the store.
    FutureTask<Void> drained = new FutureTask<>(() -> null);
    AsyncTask.SERIAL_EXECUTOR.execute(drained);
    try {
      drained.get(20, TimeUnit.SECONDS);
    } catch (Exception e) {
      throw new AssertionError(e);
    }
    // This delivers the results those tasks posted to the main looper while the servers are still
    // up.
    shadowOf(Looper.getMainLooper()).idle();
    System.clearProperty(PlatformClient.URL_PROPERTY);
    platform.stop();
    if (gcs != null) gcs.stop();
  }
}
