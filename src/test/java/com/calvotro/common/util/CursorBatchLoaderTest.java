/*
 * Checks that CursorBatchLoader runs every query's plan and delivers the results together, in
 * constructor order. It reloads all the queries when an extra watched uri is notified, and reset
 * reports onReset for each query. After reset no more uris can be registered, and a loader with no
 * queries is refused. Results arrive through the main looper, so the test polls while idling it.
 */
package com.calvotro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;

import com.calvotro.common.TablesProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CursorBatchLoaderTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final List<String> events = new ArrayList<String>();

  private CursorBatchLoader.QueryCallbacks query(final String table) {
    return new CursorBatchLoader.QueryCallbacks() {
      @Override public CursorBatchLoader.QueryPlan onCreateQueryPlan() {
        return new CursorBatchLoader.QueryPlan(Uri.parse("content://test.shop/" + table), null, null, null, null);
      }
      @Override public void onLoaded(CursorBatchLoader loader, Cursor data) { events.add(table + " " + data.getCount()); }
      @Override public void onReset(CursorBatchLoader loader) { events.add(table + " reset"); }
      @Override public Cursor backgroundProcessCursor(Cursor c) { return c; }
    };
  }

  /**
   * Polls at most 250 times, 20 ms apart (about 5 seconds), idling the main looper each time so
   * that posted deliveries run. It stops as soon as the requested number of events is recorded.
   */
  private void waitForEvents(int count) throws InterruptedException {
    for (int i = 0; i < 250 && events.size() < count; i++) {
      Thread.sleep(20);
      shadowOf(Looper.getMainLooper()).idle();
    }
  }

  @Test
  public void loadsEveryQueryTogetherAndReloadsWhenAWatchedUriChanges() throws Exception {
    TablesProvider.register("test.shop", "CREATE TABLE items (name TEXT)", "CREATE TABLE tags (name TEXT)",
        "INSERT INTO items VALUES ('tea'), ('milk')");
    CursorBatchLoader loader = new CursorBatchLoader(app, query("items"), query("tags"));
    // This uri is never queried; it is only watched for change notifications.
    loader.registerAdditionalUris(Uri.parse("content://test.shop/changes"));
    loader.startLoading();
    waitForEvents(2);
    // Both results arrive in the order the callbacks were passed: two item rows and an empty tags
    // table.
    assertEquals("[items 2, tags 0]", events.toString());

    android.content.ContentValues tag = new android.content.ContentValues();
    tag.put("name", "hot");
    app.getContentResolver().insert(Uri.parse("content://test.shop/tags"), tag);
    // After the insert and this notification, both queries are delivered again, not only tags;
    // items still shows 2 and tags now shows 1.
    app.getContentResolver().notifyChange(Uri.parse("content://test.shop/changes"), null);
    waitForEvents(4);
    assertEquals("[items 2, tags 0, items 2, tags 1]", events.toString());

    loader.reset();
    // The reset events are already recorded without waiting, so onReset runs during the reset call
    // itself, again in constructor order.
    assertEquals("[items 2, tags 0, items 2, tags 1, items reset, tags reset]", events.toString());
    try {
      // Registering a uri after reset is refused with UnsupportedOperationException.
      loader.registerAdditionalUris(Uri.parse("content://test.shop/more"));
      throw new AssertionError();
    } catch (UnsupportedOperationException expected) {
    }
    try {
      // A loader built with no query callbacks is refused at construction.
      new CursorBatchLoader(app);
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
  }
}
