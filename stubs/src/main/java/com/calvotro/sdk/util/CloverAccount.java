// Stand-in for the platform SDK (com.calvotro.sdk): finds the device's platform account.
package com.calvotro.sdk.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

public final class CloverAccount {
  public static final String ACCOUNT_TYPE = "com.calvotro.account";

  private CloverAccount() {
  }

  /** The first account of the platform's type, or null when the device has none. */
  public static Account getAccount(Context context) {
    Account[] accounts = AccountManager.get(context).getAccountsByType(ACCOUNT_TYPE);
    return accounts.length == 0 ? null : accounts[0];
  }
}
