/*
 * Registers throwaway tables under the real contract authorities through TablesProvider, writes
 * rows with the ContentResolver and reads them back through each contract's helpers. It covers how
 * AndroidAppInfo turns cursor rows into objects, including the empty case and integer flags read
 * as booleans. It also covers looking up a cardholder name by payment id, and how a printer id is
 * derived with and without a MAC address.
 */
package com.calvotro.common.providers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;

import com.calvotro.common.TablesProvider;
import com.calvotro.common.printers.status.PrinterStatusContract;
import com.calvotro.common2.cardholdername.CardholderNamesContract;
import com.calvotro.sdk.v1.printer.Printer;

import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ContractsTest {
  private final Application app = RuntimeEnvironment.getApplication();

  @Test
  public void appCatalogueRowsReadAsAppInfo() {
    // The columns match the AppInfoColumns that getAppInfoListFromCursor reads, so every field the
    // converter looks for exists even when left unset.
    TablesProvider.register(AppInfoContract.AUTHORITY, "CREATE TABLE apps (_id INTEGER PRIMARY KEY, uuid TEXT, name TEXT,"
        + " package TEXT, date INTEGER, current_version_code INTEGER, version_code INTEGER, version_name TEXT, apk_url TEXT,"
        + " details_url TEXT, hash TEXT, download_manager_id INTEGER, download_complete INTEGER, local_file_path TEXT,"
        + " deleted INTEGER, launchable INTEGER, system_app INTEGER, developer_id TEXT, support_email TEXT,"
        + " support_phone TEXT, support_url TEXT)");
    Cursor empty = app.getContentResolver().query(AppInfoContract.AppInfo.CONTENT_URI, null, null, null, null);
    // A cursor with no rows yields null, not an empty list, so callers have to check for null.
    assertNull(AndroidAppInfo.getAppInfoListFromCursor(empty));
    empty.close();

    ContentValues row = new ContentValues();
    row.put(AppInfoContract.AppInfoColumns.UUID, "A1");
    row.put(AppInfoContract.AppInfoColumns.NAME, "Customers");
    row.put(AppInfoContract.AppInfoColumns.PACKAGE, "com.calvotro.customers");
    // The date is stored as epoch milliseconds and comes back as a Date with the same getTime
    // value.
    row.put(AppInfoContract.AppInfoColumns.DATE, 1700000000000L);
    row.put(AppInfoContract.AppInfoColumns.VERSION_CODE, 7);
    row.put(AppInfoContract.AppInfoColumns.DOWNLOAD_COMPLETE, 1);
    // The stored 2 is read back as false (see below), while DOWNLOAD_COMPLETE's 1 is read as true,
    // so a nonzero value alone does not make a flag true.
    row.put(AppInfoContract.AppInfoColumns.LAUNCHABLE, 2);
    row.put(AppInfoContract.AppInfoColumns.SUPPORT_EMAIL, "help@example.com");
    app.getContentResolver().insert(AppInfoContract.AppInfo.CONTENT_URI, row);
    Cursor c = app.getContentResolver().query(AppInfoContract.AppInfo.CONTENT_URI, null, null, null, null);
    List<AndroidAppInfo> apps = AndroidAppInfo.getAppInfoListFromCursor(c);
    c.close();

    AndroidAppInfo info = apps.get(0);
    assertEquals("com.calvotro.customers", info.packageName);
    assertEquals(1700000000000L, info.date.getTime());
    assertEquals(7L, (long) info.versionCode);
    assertTrue(info.downloadComplete);
    assertFalse(info.launchable);
    assertEquals("help@example.com", info.supportEmail);
  }

  @Test
  public void cardholderNamesAndPrinterIds() throws Exception {
    TablesProvider.register(CardholderNamesContract.AUTHORITY, "CREATE TABLE cardholder_names (_id INTEGER PRIMARY KEY, payment_id TEXT, cardholder_name TEXT)");
    ContentValues row = new ContentValues();
    row.put(CardholderNamesContract.CardholderNames.PAYMENT_ID, "P1");
    row.put(CardholderNamesContract.CardholderNames.CARDHOLDER_NAME, "JANE DOE");
    app.getContentResolver().insert(CardholderNamesContract.CardholderNames.CONTENT_URI, row);
    // The projection asks only for the name column, which is why index 0 is read below.
    Cursor c = app.getContentResolver().query(CardholderNamesContract.CardholderNames.CONTENT_URI,
        new String[] {CardholderNamesContract.CardholderNames.CARDHOLDER_NAME}, CardholderNamesContract.CardholderNames.PAYMENT_ID + "=?",
        new String[] {"P1"}, null);
    // A fresh cursor sits before its first row, so it has to be moved before getString can read
    // anything.
    c.moveToFirst();
    assertEquals("JANE DOE", c.getString(0));
    c.close();

    // The printer id is the MAC address when the printer JSON has one; without it the id falls
    // back to "USB".
    assertEquals("00:11:22", PrinterStatusContract.getPrinterId(new Printer(new JSONObject("{\"mac\":\"00:11:22\"}"))));
    assertEquals("USB", PrinterStatusContract.getPrinterId(new Printer(new JSONObject())));
  }
}
