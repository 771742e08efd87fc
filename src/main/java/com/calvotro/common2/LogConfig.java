/*
 * Keeps a process-wide debug-logging flag that starts from the app's build setting and can be
 * switched on for a set number of minutes, either by a direct call or through app notifications.
 * init must run first. It records the build default, reloads any stored timed flag and re-arms its
 * timer, then registers the notification receiver. startDebug stores the flag and its end time in
 * the default shared preferences, then schedules a task that removes both and restores the build
 * default. The receiver turns start and send events into startDebug and sendDebug calls.
 */
package com.calvotro.common2;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.crash.Reporter;
import com.calvotro.sdk.v1.app.AppNotification;
import com.calvotro.sdk.v1.app.AppNotificationReceiver;

import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class LogConfig {

    public static final String EVENT_START_DEBUG = "start_debug_app";
    public static final String EVENT_SEND_DEBUG = "send_debug_app";

    public static final String KEY_TIMEOUT = "timeout";
    public static final String KEY_MESSAGE = "message";

    private static final String KEY_DEBUG = "debug";
    private static final String KEY_DEBUG_END = "debug_end";

    private static final String TAG = "LogConfig";

    /**
     * Read and written from several threads without locking; volatile makes the timer thread's
     * reset visible to readers at once.
     */
    public static volatile boolean DEBUG = false;
    /**
     * The value the expiry task restores; it stays true until init replaces it with the build
     * setting.
     */
    private static volatile boolean DEFAULT_DEBUG = true;
    /**
     * A single worker thread runs every expiry task scheduled by startDebug.
     */
    private static final ScheduledExecutorService exec = Executors.newScheduledThreadPool(1);
    private static final AppNotificationReceiver DEBUG_RECEIVER = new DebugReceiver();

    public static void init(Context context) {
        Context appContext = context.getApplicationContext();
        DEFAULT_DEBUG = getDefaultDebug(appContext);
        DEBUG = isDebugPref(context, DEFAULT_DEBUG);
        // A stored flag outlives the process whose timer was to clear it, so what is left of its
        // period is timed again here.
        if (DEBUG && !DEFAULT_DEBUG) {
            // Cleared first because startDebug does nothing while DEBUG is true; without this the
            // flag would stay on with no timer to end it.
            DEBUG = false;
            // Remaining milliseconds of the stored period; if the end time is already past this is
            // negative, and the executor treats a negative delay as zero, so cleanup runs at once.
            long left = PreferenceManager.getDefaultSharedPreferences(context).getLong(KEY_DEBUG_END, 0) - System.currentTimeMillis();
            // toMinutes truncates, e.g. 150000 ms left becomes 2 minutes, so a restored period can
            // end up to a minute early.
            startDebug(context, (int) TimeUnit.MILLISECONDS.toMinutes(left));
        }
        DEBUG_RECEIVER.register(context);
    }

    private static boolean getDefaultDebug(Context context) {
        boolean def = true;
        // Read the app's BuildConfig.DEBUG via reflection, falling back to true
        final String debugConfigClsName = context.getPackageName() + ".BuildConfig";
        try {
            Class<?> buildCfg = Class.forName(debugConfigClsName);
            Field debugField = buildCfg.getField("DEBUG");
            if (debugField!=null) {
                def = debugField.getBoolean(null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return def;
    }

    public static void startDebug(Context context, int timeout) {
        // A call while debug is already on is ignored, so it neither extends nor shortens the
        // running period.
        if (!DEBUG) {
            final Context appContext = context.getApplicationContext();
            setDebugPref(context, true);
            // The end time is stored so init can re-time a period cut short by the process ending;
            // commit writes synchronously before DEBUG is set.
            PreferenceManager.getDefaultSharedPreferences(context).edit()
                    .putLong(KEY_DEBUG_END, System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(timeout)).commit();
            DEBUG = true;

            ALog.d(LogConfig.class, "starting debug for %sm", timeout);

            // The task uses the application context captured above, and removes both the stored
            // flag and the end time before restoring DEBUG to the build default.
            exec.schedule(new Runnable() {
                public void run() {
                    ALog.d(LogConfig.class, "stopping debug");
                    removeDebugPref(appContext);
                    DEBUG = DEFAULT_DEBUG;
                }
            }, timeout, TimeUnit.MINUTES);
        }
    }

    public static void sendDebug(Context context, String message) {
        ALog.d(LogConfig.class, "sending debug ...");
        Context appContext = context.getApplicationContext();
        // Hands the message to the Reporter instance obtained with the application context; the
        // DEBUG flag is not checked here.
        Reporter reporter = Reporter.getInstance(appContext);
        reporter.report(message);
    }

    private static boolean isDebugPref(Context context, boolean def) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        return prefs.getBoolean(KEY_DEBUG, def);
    }

    private static void setDebugPref(Context context, boolean debug) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().putBoolean(KEY_DEBUG, debug).commit();
    }

    private static void removeDebugPref(Context context) {
        SharedPreferences prefs =
                PreferenceManager.getDefaultSharedPreferences(context);
        prefs.edit().remove(KEY_DEBUG).remove(KEY_DEBUG_END).commit();
    }

    /**
     * Handles app notifications. A start event begins a timed debug period, one minute unless the
     * payload gives a timeout. A send event reports a message, "debug report" unless the payload
     * gives one. Any other event and a null notification are ignored.
     */
    public static class DebugReceiver extends AppNotificationReceiver {

        @Override
        public void onReceive(Context context, AppNotification appNotification) {
            // validate the app notification
            if (appNotification == null) {
                return;
            }

            ALog.d(this, "received app notification: %s", appNotification.appEvent);

            try {
                JSONObject payload;
                if (LogConfig.EVENT_START_DEBUG.equals(appNotification.appEvent)) {
                    int timeout = 1;
                    if (!TextUtils.isEmpty(appNotification.payload)) {
                        try {
                            payload = new JSONObject(appNotification.payload);
                            if (payload.has(LogConfig.KEY_TIMEOUT)) {
                                // getInt throws JSONException for a non-numeric value, which the
                                // catch below absorbs, leaving the one-minute default.
                                timeout = payload.getInt(LogConfig.KEY_TIMEOUT);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                    LogConfig.startDebug(context, timeout);

                } else if (LogConfig.EVENT_SEND_DEBUG.equals(appNotification.appEvent)) {
                    String message = "debug report";

                    if (!TextUtils.isEmpty(appNotification.payload)) {
                        try {
                            payload = new JSONObject(appNotification.payload);
                            if (payload.has(LogConfig.KEY_MESSAGE)) {
                                message = payload.getString(LogConfig.KEY_MESSAGE);
                            }
                        } catch (JSONException je) {
                            je.printStackTrace();
                        }
                    }

                    LogConfig.sendDebug(context, message);
                }
            } catch (Throwable t) {
                ALog.e(this, t, "unhandled error processing app notification");
            }
        }
    }
}
