/*
 * Sends implicit intents for setup, for the register with a customer, and for order management,
 * carrying extras or an order id where given, through one start helper.
 */
package com.calvotro.common.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calvotro.common.analytics.ALog;

/**
 * Starts the platform's own apps by action. An app that is not installed is only logged.
 */
public final class Launch {
    /**
     * These actions and extras are the keys the receiving apps match on, so changing them stops
     * those apps from being found.
     */
    private static final String ACTION_START_SETUP = "com.calvotro.intent.action.START_SETUP";
    private static final String ACTION_START_REGISTER = "com.calvotro.intent.action.START_REGISTER";
    private static final String ACTION_START_ORDER_MANAGE = "com.calvotro.intent.action.START_ORDER_MANAGE";
    private static final String EXTRA_CUSTOMER = "com.calvotro.intent.extra.CUSTOMER";
    private static final String EXTRA_ORDER_ID = "com.calvotro.intent.extra.ORDER_ID";

    private Launch() {}

    public static void startSetup(Context context, Bundle extras) {
        Intent intent = new Intent(ACTION_START_SETUP);
        // Null extras are allowed and are simply left out.
        if (extras != null) {
            intent.putExtras(extras);
        }
        start(context, intent);
    }

    /**
     * Opens the register with a new order for the customer, given as JSON.
     */
    public static void startRegisterForCustomer(Context context, String customerJson) {
        start(context, new Intent(ACTION_START_REGISTER).putExtra(EXTRA_CUSTOMER, customerJson));
    }

    public static void startOrderManage(Context context, String orderId) {
        // A null order id is still sent, as a null extra.
        start(context, new Intent(ACTION_START_ORDER_MANAGE).putExtra(EXTRA_ORDER_ID, orderId));
    }

    private static void start(Context context, Intent intent) {
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // Only ActivityNotFoundException is caught. The warning names the action under the tag
            // "Launch", and the caller gets no sign of the failure.
            ALog.w(Launch.class, "no activity for %s", intent.getAction());
        }
    }
}
