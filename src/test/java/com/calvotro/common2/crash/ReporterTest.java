/*
 * Tests the crash Reporter. An uncaught exception is written to a "crash-<uuid>.data" file in
 * CRASH_DIR and then passed to the previous handler, and a processing service is started. store
 * writes raw report text. App-notification broadcasts switch LogConfig debug on and send a debug
 * report, and debug left on by an ended process is switched off later. emptyCrashDir runs before
 * and after every test, so onlyReport finds exactly one file.
 */
package com.calvotro.common2.crash;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.calvotro.common2.LogConfig;
import com.calvotro.sdk.v1.app.AppNotificationReceiver;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ReporterTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Before
  @After
  public void emptyCrashDir() {
    // listFiles returns null when the directory does not exist, and the loop allows for that.
    File[] files = Reporter.CRASH_DIR.listFiles();
    for (int i = 0; files != null && i < files.length; i++) {
      files[i].delete();
    }
  }

  /**
   * Fails unless exactly one report file exists, then loads it into a DataMap.
   */
  private static DataMap onlyReport() throws Exception {
    File[] files = Reporter.CRASH_DIR.listFiles();
    assertEquals(1, files.length);
    // The name must be "crash-", then 36 hex digits and dashes, then ".data".
    assertTrue(files[0].getName().matches("crash-[-0-9a-f]{36}\\.data"));
    DataMap data = new DataMap();
    Reader in = new FileReader(files[0]);
    data.load(in);
    in.close();
    return data;
  }

  @Test
  public void uncaughtExceptionIsReportedThenHandedToThePreviousHandler() throws Exception {
    final List<Throwable> handled = new ArrayList<Throwable>();
    Reporter reporter = Reporter.getInstance(app);
    // Unregistered first so that register installs the reporter on top of the test handler set
    // next, making that handler the previous one.
    reporter.unregister();
    Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
      @Override public void uncaughtException(Thread t, Throwable e) { handled.add(e); }
    });
    try {
      reporter.register();
      // Clears services started earlier, so getNextStartedService returns the one the crash
      // starts.
      shadowOf(app).clearStartedServices();
      IllegalStateException crash = new IllegalStateException("boom");
      // The handler is called directly, so nothing is thrown and the test thread survives.
      Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), crash);
      assertEquals(crash, handled.get(0));
    } finally {
      reporter.unregister();
      // Restored even if an assertion fails, so later tests see the original handler.
      Thread.setDefaultUncaughtExceptionHandler(previous);
    }

    DataMap data = onlyReport();
    assertEquals("java.lang.IllegalStateException: boom", data.getProperty("EXCEPTION"));
    assertTrue(data.getProperty("STACK_TRACE").contains("ReporterTest"));
    assertEquals("com.calvotro.customers", data.getProperty("APP_PACKAGE"));
    assertNotNull(data.getProperty("BUILD_MODEL"));
    assertTrue(data.getProperty("THREADS").contains(Thread.currentThread().getName()));
    assertEquals(String.valueOf(android.os.Process.myPid()), data.getProperty("PID"));
    assertFalse(data.containsKey("LOGCAT")); // no logcat here: that collector is skipped
    Intent process = shadowOf(app).getNextStartedService();
    assertEquals(Reporter.ACTION_PROCESS, process.getAction());
    // The processing request goes to this package, not to the app that crashed.
    assertEquals("com.calvotro.engine", process.getPackage());
  }

  @Test
  public void storedReportTextIsReadBack() throws Exception {
    DataMap sent = new DataMap();
    // The embedded newline must survive store and load.
    sent.put("MESSAGE", "line one\nline two");
    java.io.StringWriter text = new java.io.StringWriter();
    sent.store(text);
    // A non-null result means the text was written as a report file.
    assertNotNull(Reporter.getInstance(app).store(text.toString()));
    assertEquals("line one\nline two", onlyReport().getProperty("MESSAGE"));
  }

  @Test
  public void appNotificationsTurnOnDebugAndSendADebugReport() throws Exception {
    LogConfig.DEBUG = false; // a release build, as CommonApplication's LogConfig.init found it
    // EVENT_START_DEBUG carries a timeout, and the following EVENT_SEND_DEBUG carries the message
    // for the report; the idle then delivers both broadcasts.
    app.sendBroadcast(new Intent(AppNotificationReceiver.ACTION).putExtra(AppNotificationReceiver.EXTRA_APP_EVENT, LogConfig.EVENT_START_DEBUG)
        .putExtra(AppNotificationReceiver.EXTRA_PAYLOAD, "{\"timeout\":5}"));
    app.sendBroadcast(new Intent(AppNotificationReceiver.ACTION).putExtra(AppNotificationReceiver.EXTRA_APP_EVENT, LogConfig.EVENT_SEND_DEBUG)
        .putExtra(AppNotificationReceiver.EXTRA_PAYLOAD, "{\"message\":\"please look\"}"));
    shadowOf(Looper.getMainLooper()).idle();
    assertTrue(LogConfig.DEBUG);
    // The debug switch is also saved under the "debug" preference.
    assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("debug", false));
    assertEquals("please look", onlyReport().getProperty("MESSAGE"));
  }

  @Test
  public void debugLeftOnByAnEndedProcessIsTurnedOffOnceItsPeriodIsOver() throws Exception {
    // Simulates a debug flag saved by an earlier process. init is expected to start a new timer
    // that turns debug off; the loop waits up to 5 s, polling every 20 ms.
    PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("debug", true).commit();
    LogConfig.init(app); // the next start, the earlier process's timer gone with it
    for (long end = System.currentTimeMillis() + 5000; LogConfig.DEBUG; Thread.sleep(20)) {
      assertTrue("debug still on", System.currentTimeMillis() < end);
    }
    // When the period ends, the preference is removed, not set to false.
    assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("debug"));
  }
}
