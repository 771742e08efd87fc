// Stand-in for the platform SDK (com.calvotro.sdk): whether the device faces the customer. The
// state is the name of a State in the secure setting "customer_mode_state", and in the extra of
// the same name on a customer-mode broadcast.
package com.calvotro.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

public final class CustomerMode {
  public static final String KEY_STATE = "customer_mode_state";

  public enum State {
    ENABLED,
    DISABLED
  }

  private CustomerMode() {
  }

  private static State parse(String name) {
    return State.ENABLED.name().equals(name) ? State.ENABLED : State.DISABLED;
  }

  public static State getState(Context context) {
    return parse(Settings.Secure.getString(context.getContentResolver(), KEY_STATE));
  }

  public static State getStateFromIntent(Intent intent) {
    return parse(intent.getStringExtra(KEY_STATE));
  }
}
