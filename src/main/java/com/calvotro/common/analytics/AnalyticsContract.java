/*
 * Declares the analytics provider's authority, column names, MIME types and content URIs, and
 * contentUriWithAccount adds the account as query parameters.
 */
package com.calvotro.common.analytics;

import android.accounts.Account;
import android.content.ContentResolver;
import android.net.Uri;
import android.provider.BaseColumns;

public final class AnalyticsContract {
  public static final String AUTHORITY = "com.calvotro.analytics";

  public static interface AnalyticsColumns {
    public static final String UUID = "uuid";
    public static final String JSON = "json";
  }

  public static final class Analytics implements BaseColumns, AnalyticsColumns {
    public static final String CONTENT_DIRECTORY = "analytics";
    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/" + CONTENT_DIRECTORY;
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/" + CONTENT_DIRECTORY;

    /**
     * The nested class initializes separately, so reading AUTHORITY_URI here first runs the outer
     * class's initializer and the value is set even though it is declared below.
     */
    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, CONTENT_DIRECTORY);

    private Analytics() {
    }

    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder uriBuilder = Analytics.CONTENT_URI.buildUpon();

      // A null account yields the bare CONTENT_URI; otherwise account_name and account_type
      // parameters carry the account's name and type.
      if (account != null) {
        uriBuilder.appendQueryParameter(AnalyticsContract.PARAM_ACCOUNT_NAME, account.name);
        uriBuilder.appendQueryParameter(AnalyticsContract.PARAM_ACCOUNT_TYPE, account.type);
      }

      return uriBuilder.build();
    }
  }

  public static final String PARAM_ACCOUNT_NAME = "account_name";
  public static final String PARAM_ACCOUNT_TYPE = "account_type";

  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
}
