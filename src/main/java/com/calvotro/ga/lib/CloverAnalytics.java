/*
 * Builds analytics hits into ContentValues and inserts them into the platform's analytics content
 * provider. The subclass hook applyCustomDimensions runs first. A failed insert is logged rather
 * than thrown.
 */
package com.calvotro.ga.lib;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.support.annotation.WorkerThread;

import com.calvotro.common.analytics.ALog;

import java.util.Map;

/**
 * Sends analytics hits to the platform's analytics provider (authority R.string.ga_authority),
 * which forwards them. Subclasses add their custom dimensions in applyCustomDimensions.
 */
public class CloverAnalytics {
    private static final String PARAM_TRACKING_ID = "&tid";

    private final Context context;

    public CloverAnalytics(Context context) {
        // The application context is kept, so the instance does not hold on to a caller's
        // activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Empty by default. It runs on every send, before the hit is turned into a map, so dimensions
     * added here are sent.
     */
    public void applyCustomDimensions(Hit hit) {
    }

    /**
     * A hit the provider does not take is only logged.
     */
    @WorkerThread
    public void send(Hit<?> hit) {
        applyCustomDimensions(hit);
        ContentValues values = new ContentValues();
        // The tracking id is put first. Map entries come after it, so an entry with the same key
        // would replace it.
        values.put(PARAM_TRACKING_ID, hit.trackingId);
        for (Map.Entry<String, String> param : hit.toMap().entrySet()) {
            values.put(param.getKey(), param.getValue());
        }
        try {
            // The authority string is read on each send, so the URI always ends in /hits under
            // R.string.ga_authority.
            Uri uri = Uri.parse("content://" + context.getString(R.string.ga_authority) + "/hits");
            context.getContentResolver().insert(uri, values);
        } catch (RuntimeException e) {
            ALog.w(this, e, "hit not sent: %s", values);
        }
    }
}
