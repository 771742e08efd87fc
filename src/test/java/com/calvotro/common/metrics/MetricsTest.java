/*
 * Checks that counters and timers reach the metrics content provider only after a platform account
 * exists, the metrics package is installed, and the main looper has moved past the flush delay. A
 * TablesProvider registered under the metrics authority stands for the receiving app, and its log
 * records each insert or update. The second test checks the ContentValues that
 * MetricsContract.Metric.build produces for a single event.
 */
package com.calvotro.common.metrics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.calvotro.common.TablesProvider;
import com.calvotro.sdk.util.CloverAccount;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MetricsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void countersAndTimersReachTheMetricsAppOnlyOnceItIsThereAndAfterTheFlushDelay() throws Exception {
    Counters counters = Counters.instance(app);
    // This value is set before any account or metrics package exists, and the final assertion
    // shows it never reaches the provider, even after delivery later becomes possible.
    counters.setBlocking("skipped", 1); // no platform account and no metrics app yet

    shadowOf(AccountManager.get(app)).addAccount(new Account("merchant", CloverAccount.ACCOUNT_TYPE));
    PackageInfo metricsApp = new PackageInfo();
    metricsApp.packageName = MetricsContract.AUTHORITY;
    shadowOf(app.getPackageManager()).installPackage(metricsApp);
    // These two tables give the provider the counter and metric columns that the delivered rows
    // are written into.
    TablesProvider metrics = TablesProvider.register(MetricsContract.AUTHORITY,
        "CREATE TABLE counter (name TEXT, value INTEGER, tags TEXT)", "CREATE TABLE metric (name TEXT, value INTEGER, tags TEXT, time INTEGER)");

    counters.set("orders", 5);
    counters.increment("swipes");
    // The two increments of "swipes" add 1 and 2, so the delivered counter value is 3, written as
    // an update of an existing counter row.
    counters.increment("swipes", 2);
    Timers.instance(app).record("login", 1500, Collections.singletonList(new Tag().setKey("screen").setValue("pin")));
    // Nothing is written yet, because delivery waits for the flush delay on the main looper.
    assertTrue(metrics.log.isEmpty());
    // Advancing the main looper clock by 200 seconds passes the flush delay; the test then waits
    // for three log entries: the orders insert, the swipes update and the login metric.
    shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.SECONDS);
    metrics.awaitLog(3);

    String log = metrics.log.toString();
    // Delivered names carry the "app.customers." prefix in front of the name passed to the counter
    // or timer.
    assertTrue(log, log.contains("insert counter") && log.contains("name=app.customers.orders") && log.contains("value=5"));
    assertTrue(log, log.contains("update counter") && log.contains("name=app.customers.swipes") && log.contains("value=3"));
    assertTrue(log, log.contains("insert metric") && log.contains("name=app.customers.login") && log.contains("value=1500"));
    // The timer's own tag is kept, and a package tag is added alongside it.
    assertTrue(log, log.contains("{\"key\":\"screen\",\"value\":\"pin\"}") && log.contains("{\"key\":\"package\",\"value\":\"com.calvotro.customers\"}"));
    assertTrue(log, !log.contains("skipped"));
  }

  @Test
  public void eventMetricCarriesItsTimeAndTheRomVersionTag() throws Exception {
    long before = System.currentTimeMillis();
    ContentValues values = MetricsContract.Metric.build("app.customers.opened", 1);
    assertEquals("app.customers.opened", values.getAsString(MetricsContract.Metric.NAME));
    assertEquals(1, (int) values.getAsInteger(MetricsContract.Metric.VALUE));
    // The stored time is taken during build, so it can be no earlier than the clock reading made
    // just before.
    assertTrue(values.getAsLong(MetricsContract.Metric.TIME) >= before);
    // The tags column holds a JSON array string whose first entry is the romVersion tag.
    assertEquals("romVersion", new JSONArray(values.getAsString(MetricsContract.Metric.TAGS)).getJSONObject(0).getString("key"));
  }
}
