package com.calvotro.common.base;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.merchant.TaskQueueHelper;
import com.calvotro.core.api.servicecharge.ServiceCharge;
import com.calvotro.core.api.servicecharge.requests.CreateServiceChargeRequest;
import com.calvotro.core.api.servicecharge.requests.UpdateServiceChargeRequest;
import com.calvotro.core.internal.calc.Decimal;
import com.calvotro.provider.MerchantsContract;
import com.calvotro.sdk.Ids;
import com.calvotro.sdk.Merchant;
import com.calvotro.sdk.util.CloverAccount;

public class ServiceCharges {
  private static final Decimal HUNDRED = new Decimal("100");

  /**
   * Reads the first service charge row whatever its enabled flag, and returns false when there is
   * none.
   */
  public static boolean isServiceChargeEnabled(Context context, Merchant merchant) {
    ServiceCharge serviceCharge = getServiceCharge(context, merchant);
    return serviceCharge != null ? serviceCharge.enabled : false;
  }

  /**
   * Unlike getServiceCharge, keeps only rows whose enabled column is 1 and returns the first
   * match, or null when nothing matches or the query returns no cursor.
   */
  public static ServiceCharge getEnabledServiceCharge(Context context, Merchant merchant) {
    ServiceCharge serviceCharge = null;

    Uri uri = MerchantsContract.ServiceCharge.contentUriWithToken(merchant.getToken());
    Cursor cursor = context.getContentResolver().query(uri, null, "enabled=?", new String[]{"1"}, null);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      serviceCharge = fromCursor(cursor);
    }
    if (cursor != null) {
      cursor.close();
    }

    return serviceCharge;
  }

  /**
   * percentageDecimal wins when present and is divided by 10000; otherwise percentage is first
   * multiplied by 10000 and then divided back. Example: percentageDecimal 12500 gives 1.25, and
   * percentage 5 gives 50000, then 5.0. Returns null, with a warning logged, when sc is null or
   * neither field is set.
   */
  public static Double toDouble(com.calvotro.sdk.v3.base.ServiceCharge sc) {
    if (sc != null && (sc.getPercentage() != null || sc.getPercentageDecimal() != null)) {
      return (sc.getPercentageDecimal() != null ? sc.getPercentageDecimal() : sc.getPercentage() * 10000L) / 10000.0;
    }
    ALog.w(ServiceCharges.class.getName(), "Service charge toDouble() is returning null");
    return null;
  }

  public static ServiceCharge getServiceCharge(Context context, Merchant merchant) {
    return getServiceCharge(context, merchant.getToken());
  }

  /**
   * Shared lookup: the URI selects the merchant's table, no filter is applied and only the first
   * row is mapped; the cursor is closed whether or not a row was found.
   */
  private static ServiceCharge getServiceCharge(Context context, Uri uri) {
    ServiceCharge serviceCharge = null;

    Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
    if (cursor != null && cursor.getCount() > 0) {
      cursor.moveToFirst();
      serviceCharge = fromCursor(cursor);
    }
    if (cursor != null) {
      cursor.close();
    }

    return serviceCharge;
  }

  public static ServiceCharge getServiceCharge(Context context, Account account) {
    Uri uri = MerchantsContract.ServiceCharge.contentUriWithAccount(account);
    return getServiceCharge(context, uri);
  }

  public static ServiceCharge getServiceCharge(Context context, String token) {
    Uri uri = MerchantsContract.ServiceCharge.contentUriWithToken(token);
    return getServiceCharge(context, uri);
  }

  public static void updateServiceCharge(Context context, Merchant merchant, ServiceCharge sc) {
    updateServiceCharge(context, sc, merchant.getToken(), merchant.getId());
  }

  public static void updateServiceCharge(Context context, ServiceCharge sc, String token, String merchantId) {
    Uri uri = MerchantsContract.ServiceCharge.contentUriWithToken(token);
    Account cloverAccount = CloverAccount.getAccount(context);
    updateServiceCharge(context, sc, merchantId, uri, cloverAccount);
  }

  public static void updateServiceCharge(Context context, ServiceCharge sc, Account cloverAccount, String merchantId) {
    Uri uri = MerchantsContract.ServiceCharge.contentUriWithAccount(cloverAccount);
    updateServiceCharge(context, sc, merchantId, uri, cloverAccount);
  }

  /**
   * Updates the local row matched by sc.id first, then queues a POST of an
   * UpdateServiceChargeRequest to that service charge's server path; the task is queued even when
   * the local update matched no row.
   */
  private static void updateServiceCharge(Context context, ServiceCharge sc, String merchantId,
                                          Uri uri, Account cloverAccount) {
    ContentValues cv = toContentValues(sc);
    context.getContentResolver().update(uri, cv, "id=?", new String[]{sc.id});
    String url = "/v2/merchant/" + merchantId + "/service_charges/" + sc.id;
    TaskQueueHelper.queue(context, cloverAccount,
      url,
      UpdateServiceChargeRequest.createInstance(sc),
      0,
      null,
      TaskQueueHelper.Method.POST,
      false
      );
  }

  /**
   * Creates a service charge that is enabled, has a new id, percentageDecimal 0 and no name,
   * inserts it into the merchant's table by token, then posts a create request asynchronously; the
   * returned object is the one that was stored.
   */
  public static ServiceCharge createServiceCharge(Context context, Merchant m) {
    ServiceCharge sc = new ServiceCharge();
    sc.id = Ids.nextBase32Id();
    sc.percentageDecimal = 0L;
    sc.enabled = true;
    Uri uri = MerchantsContract.ServiceCharge.contentUriWithToken(m.getToken());
    ContentValues cv = toContentValues(sc);
    context.getContentResolver().insert(uri, cv);
    String url = "/v2/merchant/" + m.getId() + "/service_charges";

    TaskQueueHelper.addPostAsync(context, url, CreateServiceChargeRequest.createInstance(sc), 0, null);

    return sc;
  }

  /**
   * Maps the row the cursor currently points at, so the caller must move the cursor first; enabled
   * is true only when the column holds 1.
   */
  public static ServiceCharge fromCursor(Cursor cursor) {
    ServiceCharge serviceCharge = new ServiceCharge();
    serviceCharge.name = cursor.getString(cursor.getColumnIndex("name"));
    serviceCharge.enabled = cursor.getInt(cursor.getColumnIndex("enabled")) == 1;
    serviceCharge.percentageDecimal = cursor.getLong(cursor.getColumnIndex("percentageDecimal"));
    serviceCharge.id = cursor.getString(cursor.getColumnIndex("id"));
    return serviceCharge;
  }

  /**
   * Uses the same four column names that fromCursor reads, so a service charge written here reads
   * back with the same values.
   */
  private static ContentValues toContentValues(ServiceCharge sc) {
    ContentValues cv = new ContentValues();
    cv.put("id", sc.id);
    cv.put("name", sc.name);
    cv.put("percentageDecimal", sc.percentageDecimal);
    cv.put("enabled", sc.enabled);
    return cv;
  }

}
