// Stand-in for the platform SDK (com.calvotro.sdk): receives app notifications, sent as broadcasts
// of ACTION to the app's package with the extras EXTRA_APP_EVENT and EXTRA_PAYLOAD.
package com.calvotro.sdk.v1.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;

public abstract class AppNotificationReceiver {
  public static final String ACTION = "com.calvotro.sdk.app.intent.action.APP_NOTIFICATION";
  public static final String EXTRA_APP_EVENT = "com.calvotro.sdk.app.intent.extra.APP_EVENT";
  public static final String EXTRA_PAYLOAD = "com.calvotro.sdk.app.intent.extra.PAYLOAD";

  private final BroadcastReceiver receiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      AppNotificationReceiver.this.onReceive(context,
          new AppNotification(intent.getStringExtra(EXTRA_APP_EVENT), intent.getStringExtra(EXTRA_PAYLOAD)));
    }
  };

  public abstract void onReceive(Context context, AppNotification notification);

  /** The platform is another package, so the receiver is exported. */
  public void register(Context context) {
    IntentFilter filter = new IntentFilter(ACTION);
    if (Build.VERSION.SDK_INT >= 33) {
      context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
    } else {
      context.registerReceiver(receiver, filter);
    }
  }
}
