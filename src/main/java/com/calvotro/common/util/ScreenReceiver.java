/*
 * Registers itself at runtime for the screen-on and screen-off broadcasts and turns each into an
 * abstract callback. The registered flag makes repeated register or unregister calls do nothing.
 */
package com.calvotro.common.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of the screen turning off and on while registered.
 */
public abstract class ScreenReceiver extends BroadcastReceiver {
    private final Context context;
    private boolean registered;

    public ScreenReceiver(Context context) {
        this.context = context;
    }

    public void register() {
        if (!registered) {
            IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
            filter.addAction(Intent.ACTION_SCREEN_ON);
            // Registered with the constructor's context, which unregister uses as well.
            context.registerReceiver(this, filter);
            registered = true;
        }
    }

    public void unregister() {
        if (registered) {
            // Unregistering a receiver that is not registered throws IllegalArgumentException,
            // which the flag avoids.
            context.unregisterReceiver(this);
            registered = false;
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Other actions are ignored.
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            onScreenOff();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            onScreenOn();
        }
    }

    protected abstract void onScreenOff();

    protected abstract void onScreenOn();
}
