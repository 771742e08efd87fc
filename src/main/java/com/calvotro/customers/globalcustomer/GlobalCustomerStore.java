/*
 * Serves customer records from an in-memory LRU cache of up to 1000 entries and queues uncached,
 * stale or force-refreshed ids for loading. Each get calls processQueue, which submits an
 * AsyncTask to a single-thread executor; the task takes up to 20 pending ids under the store's
 * lock and asks the API. On the UI thread it then caches the results, notifies weakly held
 * listeners and processes the queue again until it is empty. Until init sets the static API, ids
 * only accumulate. Pending ids are shared between threads, so every access to them is
 * synchronized.
 */
package com.calvotro.customers.globalcustomer;

import android.os.AsyncTask;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.annotation.UiThread;
import android.util.LruCache;

import com.calvotro.common2.CommonActivity;
import com.calvotro.customers.model.AudienceStatsData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * A cache of customer data that has been requested. Note that pending customers must be requested
 * via get in order for them to be loaded.
 */
public class GlobalCustomerStore {
  /**
   * Returned by get for an id not yet cached; callers receive this same instance until listeners
   * are told the record arrived.
   */
  public static final GlobalCustomer PENDING = new GlobalCustomer();

  private static final int BATCH_SIZE = 20;
  private static final GlobalCustomerStore INSTANCE = new GlobalCustomerStore();

  private LruCache<String, CacheEntry> customers = new LruCache<>(1000);
  private LinkedHashSet<String> pendingIds = new LinkedHashSet<>();
  /**
   * One core thread with an unbounded queue, so queued fetch tasks run one after another and never
   * overlap.
   */
  private ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
  /**
   * Weak keys let an unremoved listener be garbage collected; only the keys matter.
   */
  private WeakHashMap<Listener, Boolean> listeners = new WeakHashMap<>();
  private AudienceStatsData audienceStatsData = null;

  private static GlobalCustomerApi api;

  public static GlobalCustomerStore instance() {
    return INSTANCE;
  }

  public static boolean enabled(CommonActivity activity) {
    return GlobalCustomerApi.enabled(activity, activity.getAuthResult());
  }

  private GlobalCustomerStore() {
  }

  @UiThread
  public void addListener(Listener listener) {
    listeners.put(listener, true);
  }

  @UiThread
  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  public static void init(CommonActivity activity) {
    // Created once; later calls keep the first API even when another activity calls init.
    if (api == null) {
      api = GlobalCustomerApi.create(activity, activity.getAuthResult());
    }
  }

  public static GlobalCustomerApi getApi() {
    return api;
  }

  @NonNull
  public GlobalCustomer get(@NonNull String customerId) {
    return get(customerId, false);
  }

  @UiThread
  @NonNull
  public GlobalCustomer get(@NonNull String customerId, boolean forceRefresh) {
    GlobalCustomer customer;

    // A miss returns PENDING and queues the id. A hit returns the cached record at once and also
    // queues it when forced or older than five minutes, so callers may see old data until
    // listeners fire.
    CacheEntry cachedCustomer = customers.get(customerId);
    if (cachedCustomer == null) {
      addPending(customerId);
      customer = PENDING;
    } else {
      customer = cachedCustomer.customer;
      if (forceRefresh || cachedCustomer.isStale()) {
        addPending(customerId);
      }
    }

    processQueue();

    return customer;
  }

  public AudienceStatsData getAudienceStatsData() {
    return audienceStatsData;
  }

  public void setAudienceStatsData(AudienceStatsData audienceStatsData) {
    this.audienceStatsData = audienceStatsData;
  }

  @UiThread
  private void add(List<GlobalCustomer> customers) {
    for (GlobalCustomer customer : customers) {
      // Keyed by the record's own id, replacing the empty entry addEmpty just stored for the same
      // id.
      this.customers.put(customer.cloverCustomerId, new CacheEntry(customer));
    }

    notifyListeners();
  }

  private void addEmpty(List<String> cloverCustomerIds) {
    // One shared empty record marks every requested id, so ids the API did not return stop coming
    // back as PENDING and are not refetched until stale.
    CacheEntry emptyEntry = new CacheEntry(new GlobalCustomer());
    for (String cloverCustomerId : cloverCustomerIds) {
      customers.put(cloverCustomerId, emptyEntry);
    }
  }

  @UiThread
  private void notifyListeners() {
    for (Listener listener : listeners.keySet()) {
      if (listener != null) {
        listener.globalCustomerStoreChanged();
      }
    }
  }

  @UiThread
  private void processQueue() {
    if (api != null && hasPending()) {
      new AsyncTask<Void, Void, FetchResult>() {
        @Override
        protected FetchResult doInBackground(Void... voids) {
          // Each get can queue a task, so an earlier task may already have drained the ids; null
          // then skips caching in onPostExecute.
          if (!hasPending()) {
            return null;
          }

          List<String> cloverCustomerIds = getNextBatchOfPendingIds();
          FetchResult result = new FetchResult(GlobalCustomerStore.this);
          result.customerIdsFetched = cloverCustomerIds;

          try {
            result.customersFound = api.getCustomers(cloverCustomerIds);
          } finally {
            removePending(cloverCustomerIds);
          }

          return result;
        }

        @Override
        @UiThread
        protected void onPostExecute(FetchResult fetchResult) {
          // A null customersFound leaves the batch uncached, so those ids are queued again on
          // their next get.
          if (fetchResult != null && fetchResult.customersFound != null) {
            addEmpty(fetchResult.customerIdsFetched);
            add(fetchResult.customersFound);
          }

          // Calling again keeps draining batches until no ids remain.
          processQueue();
        }
      }.executeOnExecutor(executor);
    }
  }

  private synchronized boolean hasPending() {
    return !pendingIds.isEmpty();
  }

  private synchronized void addPending(String cloverCustomerId) {
    pendingIds.add(cloverCustomerId);
  }

  private synchronized void removePending(List<String> cloverCustomerIds) {
    for (String cloverCustomerId : cloverCustomerIds) {
      pendingIds.remove(cloverCustomerId);
    }
  }

  @NonNull
  private synchronized List<String> getNextBatchOfPendingIds() {
    List<String> batchCustomerIds = new ArrayList<>(BATCH_SIZE);
    Iterator<String> pendingIdIterator = pendingIds.iterator();

    String next;
    // LinkedHashSet keeps insertion order, so ids are fetched oldest first; for example, 45
    // pending ids yield batches of 20, 20 and 5.
    while (batchCustomerIds.size() < BATCH_SIZE && pendingIdIterator.hasNext()) {
      next = pendingIdIterator.next();
      batchCustomerIds.add(next);
      pendingIdIterator.remove();
    }

    return batchCustomerIds;
  }

  private static class CacheEntry {
    /**
     * Five minutes in milliseconds, measured with elapsedRealtime, which ignores wall-clock
     * changes and counts time asleep.
     */
    static final long STALE_THRESHOLD = 5 * 60 * 1000;

    final GlobalCustomer customer;
    final long creationTime;

    CacheEntry(GlobalCustomer customer) {
      this.customer = customer;
      this.creationTime = SystemClock.elapsedRealtime();
    }

    boolean isStale() {
      return SystemClock.elapsedRealtime() - creationTime > STALE_THRESHOLD;
    }
  }

  public interface Listener {
    void globalCustomerStoreChanged();
  }
}
