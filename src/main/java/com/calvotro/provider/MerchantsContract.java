/*
 * Builds URIs for the merchant data provider's tables. Each table gives its directory name, and
 * the URI selects the merchant either with the account's name and type or with a token query
 * parameter. The class only holds constants and helpers and cannot be instantiated.
 */
package com.calvotro.provider;

import android.accounts.Account;
import android.net.Uri;

/**
 * Contract of the platform's merchant data provider. Its tables are chosen per merchant, either by
 * the device account or by the merchant token.
 */
public final class MerchantsContract {
  public static final String AUTHORITY = "com.calvotro.merchants";
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  public static final String ACCOUNT_NAME_PARAM = "account_name";
  public static final String ACCOUNT_TYPE_PARAM = "account_type";
  public static final String TOKEN_PARAM = "token";

  private MerchantsContract() { }

  private static Uri withAccount(String directory, Account account) {
    return Uri.withAppendedPath(AUTHORITY_URI, directory).buildUpon()
        .appendQueryParameter(ACCOUNT_NAME_PARAM, account.name)
        .appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type)
        .build();
  }

  /** Columns id, name, percentageDecimal, enabled (1/0). */
  public static final class ServiceCharge {
    public static final String CONTENT_DIRECTORY = "service_charges";

    public static Uri contentUriWithAccount(Account account) {
      return withAccount(CONTENT_DIRECTORY, account);
    }

    /**
     * Only service charges have a token form. The other tables are reached only through an
     * account.
     */
    public static Uri contentUriWithToken(String token) {
      return Uri.withAppendedPath(AUTHORITY_URI, CONTENT_DIRECTORY).buildUpon()
          .appendQueryParameter(TOKEN_PARAM, token).build();
    }
  }

  /** Columns name, value. */
  public static final class LocalProperties {
    public static final String CONTENT_DIRECTORY = "local_properties";

    public static Uri contentUriWithAccount(Account account) {
      return withAccount(CONTENT_DIRECTORY, account);
    }
  }

  /** Columns id, active. */
  public static final class Employees {
    public static final String CONTENT_DIRECTORY = "employees";

    public static Uri contentUriWithAccount(Account account) {
      return withAccount(CONTENT_DIRECTORY, account);
    }
  }
}
