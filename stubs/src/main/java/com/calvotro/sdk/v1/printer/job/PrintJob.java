// Stand-in for the platform SDK (com.calvotro.sdk): a print job, handed to the device's print
// service by broadcast.
package com.calvotro.sdk.v1.printer.job;

import android.accounts.Account;
import android.content.Context;
import android.content.Intent;

public abstract class PrintJob {
  public static final String ACTION_PRINT = "com.calvotro.sdk.printer.intent.action.PRINT";
  public static final String EXTRA_ACCOUNT = "com.calvotro.sdk.printer.intent.extra.ACCOUNT";

  public void print(Context context, Account account) {
    context.sendBroadcast(new Intent(ACTION_PRINT).putExtra(EXTRA_ACCOUNT, account));
  }
}
