/*
 * Extends a core app record with install and download state and turns cursor rows into instances
 * of it. getAppInfoListFromCursor walks a cursor row by row and hands each position to
 * getAppInfoFromCursor, which copies the columns named in AppInfoContract.AppInfoColumns into a
 * fresh object. The cursor position is the only state the two share: the row reader reads whatever
 * row the cursor points at and never moves it, so the list builder alone decides the order and
 * coverage of rows. toString renders the fields as text.
 */
package com.calvotro.common.providers;

import android.database.Cursor;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Adds install and download state, as read from the com.calvotro.apps provider, to the core app
 * fields.
 */
public class AndroidAppInfo extends com.calvotro.core.AndroidAppInfo {
  public int currentVersionCode;

  /**
   * Filled from a long column, while the three flags below are decoded from int columns.
   */
  public long downloadManagerId;
  public boolean downloadComplete;
  public String localFilePath;
  public boolean deleted;
  public boolean launchable;

  @Override
  public String toString() {
    // Every field set by getAppInfoFromCursor appears here except uuid; numeric and boolean values
    // are wrapped in quotes, as in downloadManagerId='42'.
    final StringBuilder sb = new StringBuilder("AppInfo{");
    sb.append("name='").append(name).append('\'');
    sb.append(", packageName='").append(packageName).append('\'');
    sb.append(", date='").append(date).append('\'');
    sb.append(", currentVersionCode=").append(currentVersionCode);
    sb.append(", versionCode=").append(versionCode);
    sb.append(", versionName='").append(versionName).append('\'');
    sb.append(", apkUrl='").append(apkUrl).append('\'');
    sb.append(", hash='").append(hash).append('\'');
    sb.append(", detailsUrl='").append(detailsUrl).append('\'');
    sb.append(", downloadManagerId='").append(downloadManagerId).append('\'');
    sb.append(", downloadComplete='").append(downloadComplete).append('\'');
    sb.append(", localFilePath='").append(localFilePath).append('\'');
    sb.append(", deleted='").append(deleted).append('\'');
    sb.append(", launchable='").append(launchable).append('\'');
    sb.append(", systemApp='").append(systemApp).append('\'');
    sb.append(", developerUuid='").append(developerUuid).append('\'');
    sb.append(", supportEmail='").append(supportEmail).append('\'');
    sb.append(", supportPhone='").append(supportPhone).append('\'');
    sb.append(", supportUrl='").append(supportUrl).append('\'');
    sb.append('}');
    return sb.toString();
  }

  /**
   * Reads the row under the cursor's current position, so the caller must have moved it onto a
   * valid row first. getColumnIndexOrThrow throws IllegalArgumentException if any listed column is
   * missing, so the query projection must include every one of them.
   */
  public static AndroidAppInfo getAppInfoFromCursor(final Cursor cursor) {
    final AndroidAppInfo appInfo = new AndroidAppInfo();

    appInfo.uuid = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.UUID));
    appInfo.name = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.NAME));
    appInfo.packageName = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.PACKAGE));

    // The current time set here is replaced straight away; only the DATE column's milliseconds
    // since epoch remain, so a stored 1000 yields a Timestamp one second past the epoch.
    appInfo.date = new Timestamp(new Date().getTime());
    appInfo.date.setTime(cursor.getLong(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DATE)));

    appInfo.currentVersionCode = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.CURRENT_VERSION_CODE));
    appInfo.versionCode = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.VERSION_CODE));
    appInfo.versionName = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.VERSION_NAME));
    appInfo.apkUrl = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.APK_URL));
    appInfo.detailsUrl = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DETAILS_URL));
    appInfo.hash = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.HASH));

    appInfo.downloadManagerId = cursor.getLong(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DOWNLOAD_MANAGER_ID));
    // Only a stored 1 gives true; 0, 2 or any other integer gives false, and the same rule holds
    // for deleted, launchable and systemApp.
    appInfo.downloadComplete = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DOWNLOAD_COMPLETE)) == 1;
    appInfo.localFilePath = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.LOCAL_FILE_PATH));
    appInfo.deleted = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DELETED)) == 1;
    appInfo.launchable = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.LAUNCHABLE)) == 1;
    appInfo.systemApp = cursor.getInt(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.SYSTEM_APP)) == 1;
    appInfo.developerUuid = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.DEVELOPER_ID));
    appInfo.supportEmail = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.SUPPORT_EMAIL));
    appInfo.supportPhone = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.SUPPORT_PHONE));
    appInfo.supportUrl = cursor.getString(cursor.getColumnIndexOrThrow(AppInfoContract.AppInfoColumns.SUPPORT_URL));

    return appInfo;
  }

  /**
   * Returns null, not an empty list, when the cursor is null or has no rows, so callers must check
   * for null. Three rows give a list of three in cursor order. The cursor is left after its last
   * row and is not closed here.
   */
  public static List<AndroidAppInfo> getAppInfoListFromCursor(final Cursor cursor) {
    List<AndroidAppInfo> appInfoList = null;
    if (cursor != null && cursor.getCount() > 0) {
      appInfoList = new ArrayList<AndroidAppInfo>(cursor.getCount());
      // The cursor may sit anywhere, including before the first row; without this move the loop
      // would start from that position and could skip rows or read an invalid one.
      cursor.moveToFirst();
      while (!cursor.isAfterLast()) {
        final AndroidAppInfo appInfo = AndroidAppInfo.getAppInfoFromCursor(cursor);
        appInfoList.add(appInfo);
        cursor.moveToNext();
      }
    }

    return appInfoList;
  }
}
