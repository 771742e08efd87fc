/*
 * Queues analytics records into a content provider without blocking the caller. Every static entry
 * point lazily creates one shared instance and builds an AnalyticMessage on the calling thread. If
 * a device account exists, a single-thread executor then inserts a row holding a new id and the
 * message JSON into the account-scoped analytics URI. The synchronized entry points guard the lazy
 * creation, and the unsynchronized deprecated overloads delegate to synchronized ones.
 */
package com.calvotro.common.analytics;

import android.accounts.Account;
import android.content.ContentValues;
import android.content.Context;
import android.util.Log;

import com.calvotro.common.message.AnalyticMessage;
import com.calvotro.sdk.Ids;
import com.calvotro.sdk.util.CloverAccount;

import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class Analytics {
    private static final String TAG = Analytics.class.getSimpleName();

    private final Context mContext;

    /**
     * One worker thread runs inserts in the order they were queued, off the caller's thread.
     */
    private final Executor exec = Executors.newSingleThreadExecutor();

    private Analytics(Context context) {
        // The application context is kept so the long-lived singleton holds no activity.
        mContext = context.getApplicationContext();
    }

    private void log(AnalyticType t, Class<?> source, String method, String message, List<String> params, String exMessage, String exStack) {
        final String sourceClass = source.getName();
        final AnalyticMessage analyticMessage = new AnalyticMessage(mContext, t,
                sourceClass, method, message, params, exMessage, exStack);
        final Account acct = CloverAccount.getAccount(mContext);
        // Without an account nothing is queued, and the event is dropped after a warning.
        if (acct == null) {
            Log.w(TAG, "unable to queue analytics: no account");
            return;
        }
        exec.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues values = new ContentValues();
                values.put(AnalyticsContract.AnalyticsColumns.UUID, Ids.nextBase32Id());
                values.put(AnalyticsContract.AnalyticsColumns.JSON, analyticMessage.toJSON());
                try {
                    mContext.getContentResolver().insert(AnalyticsContract.Analytics.contentUriWithAccount(acct), values);
                } catch (RuntimeException e) {
                    Log.w(TAG, "unable to queue analytics", e);
                }
            }
        });
    }

    private void log(AnalyticType t, Class<?> source, String method, String message, List<String> params, Throwable ex) {
        // A null ex gives null for both the message and the stack.
        String exMessage = (ex != null) ? ex.getMessage() : null;
        String exStack = (ex != null) ? Log.getStackTraceString(ex) : null;
        log(t, source, method, message, params, exMessage, exStack);
    }

    /**
     * Built by the first entry point called; the context passed to later calls is ignored.
     */
    private static Analytics instance;

    public static synchronized void error(Context context, Class<?> source, String method, String message, List<String> params, Throwable ex) {
          if (instance == null) {
            instance = new Analytics(context);
          }
          instance.log(AnalyticType.ERROR, source, method, message, params, ex);
    }

    public static synchronized void trace(Context context, Class<?> source, String method, String message, List<String> params) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        instance.log(AnalyticType.TRACE, source, method, message, params, null);
    }

    @Deprecated
    public static void trace(Context context, Class<?> source, String method) {
        trace(context, source, method, null);
    }

    @Deprecated
    public static synchronized void trace(Context context, Class<?> source, String method, String message) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        instance.log(AnalyticType.TRACE, source, method, message, null, null, null);
    }

    @Deprecated
    public static void error(Context context, Class<?> source, String method, Throwable ex) {
        // Only the exception message is kept, as exMessage; the stack trace is dropped and the
        // message is null.
        error(context, source, method, (ex != null) ? ex.getMessage() : null, null);
    }

    @Deprecated
    public static void error(Context context, Class<?> source, String method, String message) {
        // The text goes in as the message, with exMessage null.
        error(context, source, method, null, message);
    }

    @Deprecated
    public static synchronized void error(Context context, Class<?> source, String method, String exMessage, String message) {
        if (instance == null) {
            instance = new Analytics(context);
        }
        instance.log(AnalyticType.ERROR, source, method, message, null, exMessage, null);
    }
}
