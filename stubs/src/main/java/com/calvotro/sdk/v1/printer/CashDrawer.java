// Stand-in for the platform SDK (com.calvotro.sdk): asks the device's print service, by broadcast,
// to open the cash drawer.
package com.calvotro.sdk.v1.printer;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

public final class CashDrawer {
  public static final String ACTION_OPEN = "com.calvotro.sdk.printer.intent.action.OPEN_CASH_DRAWER";
  public static final String EXTRA_ACCOUNT = "com.calvotro.sdk.printer.intent.extra.ACCOUNT";

  private CashDrawer() {
  }

  public static void open(Context context, Account account) {
    context.sendBroadcast(new Intent(ACTION_OPEN).putExtra(EXTRA_ACCOUNT, account));
  }
}
