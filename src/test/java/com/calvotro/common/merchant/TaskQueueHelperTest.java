/*
 * Exercises the queue that stores outgoing server requests as rows in the tasks table of a
 * per-account provider. platform() prepares the account, a merchants provider with the testing
 * flag, employees and service charges, and the requests provider; other tests reuse it. Requests
 * are queued blocking or async and stamped with account, testing and request id fields. They are
 * then counted, searched, totalled and cancelled through TaskQueueHelper.
 */
package com.calvotro.common.merchant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.database.Cursor;

import com.calvotro.common.TablesProvider;
import com.calvotro.common.message.TipAdjust;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.stubs.platform.PlatformServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TaskQueueHelperTest {
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * Columns of the queue table. The constant is public so other tests can register the same
   * requests provider.
   */
  public static final String TASKS = "CREATE TABLE tasks (_id INTEGER PRIMARY KEY AUTOINCREMENT, modified_time INTEGER,"
      + " parent INTEGER, state INTEGER, method TEXT, post_data TEXT, uri TEXT, num_tries INTEGER, obj_type INTEGER,"
      + " obj_key TEXT, obj_extra TEXT, encrypt INTEGER, request_time INTEGER, request_id TEXT, account_id TEXT, requestor TEXT)";

  private final Application app = RuntimeEnvironment.getApplication();
  private final Account account = new Account("merchant", CloverAccount.ACCOUNT_TYPE);
  private TablesProvider requests;

  /** A device with the platform account, an active employee E1 and the test mode property on. */
  public static TablesProvider platform(Application app, Account account) {
    shadowOf(AccountManager.get(app)).addAccount(account);
    TablesProvider.register("com.calvotro.merchants",
        "CREATE TABLE local_properties (name TEXT, value TEXT)", "INSERT INTO local_properties VALUES ('isTesting', 'true')",
        "CREATE TABLE employees (id TEXT, active TEXT)", "INSERT INTO employees VALUES ('E0', '0'), ('E1', '1')",
        "CREATE TABLE service_charges (id TEXT, name TEXT, percentageDecimal INTEGER, enabled INTEGER)");
    return TablesProvider.register("com.calvotro.requests", TASKS);
  }

  @Before
  public void setUp() {
    requests = platform(app, account);
  }

  /** The body of the queued request in that row. */
  public static String postData(Application app, Account account, int row) {
    // Rows are looked up by autoincrement _id, so 1 is the first request queued in the test.
    Cursor c = app.getContentResolver().query(TaskQueueHelper.contentUriWithAccount(account), null, "_id=?", new String[] {"" + row}, null);
    c.moveToFirst();
    String data = c.getString(c.getColumnIndex("post_data"));
    c.close();
    return data;
  }

  @Test
  public void queuedRequestsAreStampedCountedAndCancelled() throws Exception {
    shadowOf(app).clearStartedServices();
    TaskQueueHelper.addPostBlocking(app, TipAdjust.createRequest("P1", 0), "/cos/v1/pay", TaskQueueHelper.ORDER_ID_TYPE, "O1", false,
        new JSONObject().put("payment.amount", 1250).put("payment.uuid", "P1"));
    TaskQueueHelper.addPostAsync(app, "/v2/merchant/M1/tips", TipAdjust.createRequest("P2", 100), TaskQueueHelper.ORDER_ID_TYPE, "O2");
    // The async post is written later, so this waits for two writes before any row is read.
    requests.awaitLog(2);

    JSONObject sent = new JSONObject(postData(app, account, 1));
    assertEquals("P1", sent.getString("paymentId"));
    // A tip of 0 is written as null, while the 100 in row 2 is kept.
    assertTrue(sent.isNull("tip"));
    assertEquals("E1", sent.getString("accountId"));
    // testing comes from the isTesting property, and requestUuid has the 36-character form of a
    // UUID.
    assertTrue(sent.getBoolean("testing") && sent.getBoolean("async"));
    assertEquals(36, sent.getString("requestUuid").length());
    assertEquals(100, new JSONObject(postData(app, account, 2)).getLong("tip"));
    // Queueing starts a service with the scheduled task action.
    assertEquals("com.calvotro.intent.action.SCHEDULED_TASK", shadowOf(app).getNextStartedService().getAction());

    assertEquals(2, TaskQueueHelper.getQueueSize(app, account));
    // Only the /cos/v1/pay row counts as a pay task. The tips post counts only toward the queue
    // size.
    assertEquals(1, TaskQueueHelper.getPayTaskQueueSize(app, account));
    assertTrue(TaskQueueHelper.queueContains(app, account, TaskQueueHelper.ORDER_ID_TYPE, "O2"));
    assertTrue(TaskQueueHelper.queueContainsPay(app, account));
    // 1250 comes from payment.amount in the pay row's extra JSON.
    assertEquals(1250, TaskQueueHelper.queuePayTotal(app, account));
    List<Payment> pending = TaskQueueHelper.getPendingPayments(app, account);
    assertEquals("P1", pending.get(0).getId());
    assertEquals(1250L, (long) pending.get(0).getAmount());

    // Cancelling needs both the order and the payment to match: P9 fails and leaves the row, while
    // P1 removes it.
    assertFalse(TaskQueueHelper.cancelPayTask(app, account, "O1", "P9"));
    assertTrue(TaskQueueHelper.cancelPayTask(app, account, "O1", "P1"));
    assertEquals(1, TaskQueueHelper.getQueueSize(app, account));
    assertFalse(TaskQueueHelper.queueContainsPay(app, account));
  }

  @Test
  public void payTasksWithoutAnAmountCountTheirOrdersPaymentsOnce() throws Exception {
    File data = tmp.newFile("platform.json");
    // Written with single quotes, which are swapped for double quotes before saving as JSON.
    Files.write(data.toPath(), ("{'merchant':{'id':'M1'},'orders':[{'id':'O1','total':900}],"
        + "'payments':[{'id':'Y1','orderId':'O1','amount':400},{'id':'Y2','orderId':'O1','amount':500}]}")
        .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    PlatformServer server = PlatformServer.start(0, data);
    // Points the helper at the local server. The finally block clears it so later tests do not
    // reach it.
    System.setProperty("calvotro.platform.url", server.getUrl());
    try {
      for (String uri : new String[] {"/cos/v1/pay", "/auth/v1/pay"}) {
        TaskQueueHelper.addPostBlocking(app, TipAdjust.createRequest("P1", 0), uri, TaskQueueHelper.ORDER_ID_TYPE, "O1");
      }
      // Neither pay task carries an amount, so the total comes from the server's order O1: 900
      // counted once, not once per task.
      assertEquals(900, TaskQueueHelper.queuePayTotal(app, account));
      assertEquals(2, TaskQueueHelper.getPendingPaymentCount(app, account));
    } finally {
      System.clearProperty("calvotro.platform.url");
      server.stop();
    }
  }

  @Test
  public void withoutAnAccountNothingIsCounted() {
    // Without an account every count is zero and cancelling finds nothing.
    assertEquals(0, TaskQueueHelper.getQueueSize(app, null));
    assertEquals(0, TaskQueueHelper.queuePayTotal(app, null));
    assertFalse(TaskQueueHelper.cancelPayTask(app, null, "O1", "P1"));
  }
}
