/*
 * Buffers counter writes in memory and sends them to the metrics content provider in batches. set
 * stores an absolute value per name in an insert cache, and increment adds deltas per name in an
 * update cache; mLock guards both caches and the choice to schedule a flush. The first write into
 * empty caches asks the base class for one delayed flush. That flush later calls queueFlushNow,
 * which snapshots and clears the caches and replays them on a background pool as setBlocking
 * inserts and incBlocking updates. The shared instance is held only weakly.
 */
package com.calvotro.common.metrics;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;

import com.calvotro.common.ThreadValues;
import com.calvotro.common.analytics.ALog;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.RejectedExecutionException;

public final class Counters extends DelayedMetrics {
  /**
   * Weak, so get can return null once no caller holds the instance; instance then builds a new
   * Counters with empty caches.
   */
  private static WeakReference<Counters> REFERENCE = new WeakReference<Counters>(null);

  private final Object mLock = new Object();
  private final HashMap<String, Integer> mInsertCache = new HashMap<String, Integer>();
  private final HashMap<String, Integer> mUpdateCache = new HashMap<String, Integer>();

  private final ThreadValues mValues = new ThreadValues();

  private Counters(final Context context) {
    super(context);
  }

  /**
   * The unsynchronized read is a fast path; init repeats the check under the class lock so that
   * concurrent first callers share one instance.
   */
  public static Counters instance(final Context context) {
    Counters counters = REFERENCE.get();
    if (counters == null) {
      counters = init(context);
    }
    return counters;
  }

  public void set(final String name, final int value) {
    final boolean scheduleFlush;
    synchronized (mLock) {
      // Checked before the put: only a write into empty caches schedules a flush, and later writes
      // join that pending flush instead of posting another.
      scheduleFlush = shouldFlushLocked();
      // A later set for the same name replaces the earlier value, so only the last value is sent.
      mInsertCache.put(name, value);
    }
    if (scheduleFlush) {
      queueFlushDelayed();
    }
  }

  public void increment(final String name) {
    increment(name, 1);
  }

  public void increment(final String name, final int incrementBy) {
    final boolean scheduleFlush;
    synchronized (mLock) {
      scheduleFlush = shouldFlushLocked();
      updateLocked(name, incrementBy);
    }
    if (scheduleFlush) {
      queueFlushDelayed();
    }
  }

  /**
   * A missing name counts as zero and the delta is added, e.g. increment("a", 2) then
   * increment("a", 3) stores 5; the sum wraps on int overflow.
   */
  private void updateLocked(final String name, final int incrementBy) {
    final Integer curValue = mUpdateCache.get(name);
    int val = (curValue == null ? 0 : curValue);
    mUpdateCache.put(name, val + incrementBy);
  }

  private boolean shouldFlushLocked() {
    return mInsertCache.isEmpty() && mUpdateCache.isEmpty();
  }

  @Override
  protected void queueFlushNow() {
    final HashMap<String, Integer> inserts, updates;
    // Copying and clearing within one lock hold puts each concurrent write in either this batch or
    // the next, and a write after the clear schedules its own flush.
    synchronized (mLock) {
      inserts = (HashMap) mInsertCache.clone();
      updates = (HashMap) mUpdateCache.clone();
      mInsertCache.clear();
      mUpdateCache.clear();
    }
    if (!inserts.isEmpty() || !updates.isEmpty()) {
      final Runnable flushRunner =
          new Runnable() {
            @Override
            public void run() {
              // Inserts are replayed before increments.
              for (final String key : inserts.keySet()) {
                final Integer count = inserts.get(key);
                setBlocking(key, count);
              }
              for (final String key : updates.keySet()) {
                final Integer count = updates.get(key);
                incBlocking(key, count);
              }
            }
          };
      try {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(flushRunner);
      } catch (final RejectedExecutionException e) {
        synchronized (mLock) {
          // Put the pending inserts back, keeping any newer values
          inserts.putAll(mInsertCache);
          mInsertCache.putAll(inserts);

          // Adds the unsent deltas to any that arrived meanwhile, e.g. 4 unsent plus 1 new gives
          // 5.
          for (final String key : updates.keySet()) {
            final Integer count = updates.get(key);
            updateLocked(key, count);
          }
        }
        // Retries the restored batch after the flush delay.
        queueFlushDelayed();
      }
    }
  }

  private static synchronized Counters init(final Context context) {
    Counters counters = REFERENCE.get();
    if (counters == null) {
      counters = new Counters(context);
      REFERENCE = new WeakReference<Counters>(counters);
    }
    return counters;
  }

  public void setBlocking(String name, int value) {
    setBlocking(name, value, null);
  }

  public void setBlocking(final String name, final int value, final List<Tag> tags) {
    // When the account or the metrics provider is missing, the value is logged and dropped, not
    // kept for later.
    if (!shouldSendMetrics()) {
      ALog.d(this, "skipping set %s to %s", name, value);
    } else {
      ContentValues values = mValues.get();
      // Example: in package com.calvotro.foo, name "x" is stored as "app.foo.x".
      values.put(MetricsContract.CounterColumns.NAME, mAppPrefix + name);
      values.put(MetricsContract.CounterColumns.VALUE, value);
      values.put(MetricsContract.CounterColumns.TAGS, getTagsJson(tags));
      try {
        mResolver.insert(MetricsContract.Counter.CONTENT_URI, values);
      } catch (Exception e) {
        ALog.d(this, e, "failed to set %s to %s", name, value);
      }
    }
  }

  public void incBlocking(String name, int incBy) {
    incBlocking(name, incBy, null);
  }

  public void incBlocking(String name, int incBy, List<Tag> tags) {
    if (!shouldSendMetrics()) {
      ALog.d(this, "skipping inc %s by %s", name, incBy);
    } else {
      ContentValues values = mValues.get();
      values.put(MetricsContract.CounterColumns.NAME, mAppPrefix + name);
      values.put(MetricsContract.CounterColumns.VALUE, incBy);
      String tagJson = getTagsJson(tags);
      if (tagJson != null) {
        values.put(MetricsContract.CounterColumns.TAGS, tagJson);
      }
      try {
        // Sends the delta through update with no selection; the name travels inside the values.
        mResolver.update(MetricsContract.Counter.CONTENT_URI, values, null, null);
      } catch (Exception e) {
        ALog.d(this, e, "failed to inc %s by %s", name, incBy);
      }
    }
  }
}
