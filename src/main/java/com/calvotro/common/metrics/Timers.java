package com.calvotro.common.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;

import com.calvotro.common.ThreadValues;
import com.calvotro.common.analytics.ALog;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

/**
 * Set of utilities to measure and report timers
 */
public final class Timers extends DelayedMetrics {

    /**
     * Held weakly, so the singleton can be collected once no caller holds it. The next instance()
     * call then builds a new one.
     */
    private static WeakReference<Timers> REFERENCE = new WeakReference<Timers>(null);

    private final Object mLock = new Object();
    private final ArrayList<CacheItem> mInsertCache = new ArrayList<CacheItem>();
    private final ThreadValues mValues = new ThreadValues();

    public interface Stopwatch {
        void stop();
    }

    /**
     * Create a stopwatch that can be used to measure simple timer data.
     */
    public Stopwatch start(final String name) {
        return start(name, null);
    }

    /**
     * Create a stopwatch that can be used to measure simple timer data.
     */
    public Stopwatch start(final String name, final List<Tag> tags) {
        // elapsedRealtime is monotonic and unaffected by wall-clock changes, in milliseconds. A
        // start at 1000 and a stop at 1250 record 250. Each stop() call records again from the
        // same start.
        final long start = SystemClock.elapsedRealtime();
        return new Stopwatch() {
            @Override
            public void stop() {
                record(name, SystemClock.elapsedRealtime() - start, tags);
            }
        };
    }

    /**
     * Record a timer value.
     */
    public void record(String name, long value) {
        record(name, value, null);
    }

    /**
     * Record a timer value.
     */
    public void record(String name, long value, List<Tag> tags) {
        // Store events into a cache to be flushed at a later time
        final boolean triggerDelayedFlush;
        synchronized (mLock) {
            // The check must come before the add. Only the first item into an empty cache
            // schedules a delayed flush; later items join that pending batch.
            triggerDelayedFlush = shouldFlushLocked();
            mInsertCache.add(new CacheItem(name, value, tags));
        }
        if (triggerDelayedFlush) {
            // Trigger a new blocking task to flush events to the database
            queueFlushDelayed();
        }
    }

    /**
     * Check if a delayed flush should be queued.
     */
    private boolean shouldFlushLocked() {
        return mInsertCache.isEmpty();
    }

    @Override
    protected void queueFlushNow() {
        // Copy all data to insert and swap local cache
        final ArrayList<CacheItem> inserts;
        // Snapshot and clear happen under one lock, so records made during the flush start a new
        // batch instead of being lost or inserted twice.
        synchronized (mLock) {
            inserts = (ArrayList<Timers.CacheItem>) mInsertCache.clone();
            mInsertCache.clear();
        }
        // Run on a background thread pool
        if (!inserts.isEmpty()) {
            Runnable flushRunner = new Runnable() {
                @Override
                public void run() {
                    for (CacheItem item : inserts) {
                        insertBlocking(item.name, item.value, item.tags);
                    }
                }
            };
            // If the pool rejects the task, the batch goes back into the cache behind any items
            // recorded meanwhile, and a delayed flush is queued again.
            try {
                AsyncTask.THREAD_POOL_EXECUTOR.execute(flushRunner);
            } catch (RejectedExecutionException e) {
                // Save inserts back and re-trigger flush
                synchronized (mLock) {
                    mInsertCache.addAll(inserts);
                }
                queueFlushDelayed();
            }
        }
    }

    /**
     * Unsynchronized fast path. init() is synchronized and checks again, so racing callers all get
     * the same instance.
     */
    public static Timers instance(Context context) {
        Timers instance = REFERENCE.get();
        if (instance == null) {
            instance = init(context);
        }
        return instance;
    }

    private static synchronized Timers init(Context context) {
        Timers instance = REFERENCE.get();
        if (instance == null) {
            instance = new Timers(context);
            REFERENCE = new WeakReference<Timers>(instance);
        }
        return instance;
    }

    private Timers(Context context) {
        super(context);
    }

    /**
     * WORKER THREAD ONLY: We use a neutral worker thread to run this no matter
     * what the host thread is, but the insert must be a "blocking" insert.
     */
    public void insertBlocking(String name, long value) {
        insertBlocking(name, value, null);
    }

    /**
     * WORKER THREAD ONLY: We use a neutral worker thread to run this no matter
     * what the host thread is, but the insert must be a "blocking" insert.
     */
    public void insertBlocking(String name, long value, List<Tag> tags) {
        // When metrics are off, the value is only logged and dropped. It is never retried.
        if (!shouldSendMetrics()) {
            // Skip the insert when metrics are not to be sent
            ALog.d(this, "skipping timing %s of %s", name, value);
            return;
        }

        // Insert timer into database, don't throw exceptions
        final ContentValues values = mValues.get();
        // All three keys are written on every call, so a reused ContentValues carries nothing over
        // from an earlier insert.
        values.put("name", mAppPrefix + name);
        values.put("value", value);
        values.put("tags", getTagsJson(tags));
        // Insert failures are logged and swallowed, so the item is lost and the caller never sees
        // an error.
        try {
            mResolver.insert(MetricsContract.Metric.CONTENT_URI, values);
        } catch (Exception e) {
            // Failed to insert
            ALog.d(this, e, "failed to timing %s of %s", name, value);
        }
    }

    /**
     * Local class for caching a timing until it can be sent
     */
    private static class CacheItem {
        final String name;
        final long value;
        /**
         * Tags are held by reference, so changes a caller makes to the list before the flush show
         * up in what gets inserted.
         */
        final List<Tag> tags;

        public CacheItem(String name, long value, List<Tag> tags) {
            this.name = name;
            this.value = value;
            this.tags = tags;
        }
    }
}
