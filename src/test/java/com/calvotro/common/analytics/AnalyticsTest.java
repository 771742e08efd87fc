/*
 * Checks that Analytics queues trace and error events as JSON rows in the analytics provider once
 * an account of the platform type exists. The test reads the rows back and parses them into
 * AnalyticMessage objects, then checks their conversion to AnalyticInfo for requests. A second
 * test sends a message built without a context through its JSON form.
 */
package com.calvotro.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;

import com.calvotro.common.TablesProvider;
import com.calvotro.common.message.AnalyticMessage;
import com.calvotro.core.api.performance.requests.AnalyticsRequest;
import com.calvotro.sdk.util.CloverAccount;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void eventsAreQueuedForThePlatformAccountAsJsonMessages() throws Exception {
    // The table has the two columns the checks below read: column 0 is uuid and column 1 is json.
    TablesProvider provider = TablesProvider.register(AnalyticsContract.AUTHORITY, "CREATE TABLE analytics (uuid TEXT, json TEXT)");
    // This trace is sent before any account exists, and the later count of 2 shows that it is not
    // stored.
    Analytics.trace(app, AnalyticsTest.class, "dropped", "no account yet", null);

    shadowOf(AccountManager.get(app)).addAccount(new Account("merchant", CloverAccount.ACCOUNT_TYPE));
    Analytics.trace(app, AnalyticsTest.class, "onCreate", "opened %s", Arrays.asList("list"));
    Analytics.error(app, AnalyticsTest.class, "save", "failed", null, new IllegalStateException("disk full"));
    // The writes happen asynchronously, so the test waits for the two inserts before querying.
    provider.awaitLog(2);

    Cursor c = app.getContentResolver().query(AnalyticsContract.Analytics.CONTENT_URI, null, null, null, null);
    assertEquals(2, c.getCount());
    c.moveToFirst();
    // The uuid column of each stored row is expected to be 13 characters long.
    assertEquals(13, c.getString(0).length());
    AnalyticMessage trace = AnalyticMessage.fromJson(c.getString(1));
    c.moveToNext();
    AnalyticMessage error = AnalyticMessage.fromJson(c.getString(1));
    c.close();

    assertEquals(AnalyticType.TRACE, trace.getType());
    assertEquals(AnalyticsTest.class.getName(), trace.getCls());
    // The parameter list passed to trace comes back as the list ["list"].
    assertEquals("[list]", trace.getParameters().toString());
    // The package recorded in the message is the package of the app under test.
    assertEquals("com.calvotro.customers", trace.getPkg());
    assertEquals(AnalyticType.ERROR, error.getType());
    assertEquals("disk full", error.getException());
    assertTrue(error.getTrace().contains("IllegalStateException"));

    List<AnalyticsRequest.AnalyticInfo> infos = AnalyticMessage.toAnalyticInfos(Arrays.asList(trace, error));
    assertEquals("TRACE", infos.get(0).type);
    assertEquals("save", infos.get(1).methodName);
    // The event time carried over to AnalyticInfo is the message's own time.
    assertEquals(trace.getTime(), infos.get(0).eventTime);
  }

  @Test
  public void messageWithoutAContextStillTravelsAsJson() {
    AnalyticMessage m = AnalyticMessage.fromJson(new AnalyticMessage(AnalyticType.TRACE, "pkg", "Cls", "run", "hi", null).toJSON());
    assertEquals("hi", m.getMessage());
    assertEquals("pkg", m.toAnalyticInfo().packageName);
    // A message built without a context has no app version, so the version code stays null.
    assertNull(m.toAnalyticInfo().appVersionCode);
  }
}
