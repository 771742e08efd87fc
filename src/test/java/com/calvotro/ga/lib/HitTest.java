/*
 * Checks the analytics path: CloverAnalytics.send turns a hit into ContentValues and inserts them
 * into the provider registered under the app's ga_authority string. Here that provider is a
 * Recorder that keeps each insert. It also checks that an Event written to a Parcel and read back
 * gives the same map.
 */
package com.calvotro.ga.lib;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HitTest {

  /** The platform's analytics provider, recording what it is handed. */
  public static class Recorder extends ContentProvider {
    /**
     * This holds the values of every insert in order; the other provider methods return nothing,
     * since only inserts are inspected.
     */
    final List<ContentValues> hits = new ArrayList<>();

    @Override public Uri insert(Uri uri, ContentValues values) { hits.add(values); return uri; }
    @Override public boolean onCreate() { return true; }
    @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
    @Override public String getType(Uri uri) { return null; }
    @Override public int delete(Uri uri, String s, String[] a) { return 0; }
    @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
  }

  @Test
  public void eventHitsAreBuiltAndHandedToAnalytics() {
    // The recorder is registered under the authority from the string resource, so analytics
    // reaches it as it would reach the real provider.
    Recorder recorder = Robolectric.setupContentProvider(Recorder.class,
        RuntimeEnvironment.getApplication().getString(R.string.ga_authority));
    // The override adds dimension 1 to each hit, so the sent values carry it alongside the event's
    // own dimension 9.
    CloverAnalytics analytics = new CloverAnalytics(RuntimeEnvironment.getApplication()) {
      @Override
      public void applyCustomDimensions(Hit hit) {
        hit.customDimension(1, "merchant");
      }
    };
    analytics.send(new Event().trackingId("UA-1").category("customers").action("search").label("name").value(3)
        .customDimension(9, "v2"));

    ContentValues sent = recorder.hits.get(0);
    assertEquals("UA-1", sent.getAsString("&tid"));
    assertEquals("event", sent.getAsString("&t"));
    assertEquals("customers", sent.getAsString("&ec"));
    assertEquals("search", sent.getAsString("&ea"));
    assertEquals("name", sent.getAsString("&el"));
    // The numeric value 3 is stored as the string "3".
    assertEquals("3", sent.getAsString("&ev"));
    assertEquals("v2", sent.getAsString("&cd9"));
    assertEquals("merchant", sent.getAsString("&cd1"));
  }

  @Test
  public void hitsSurviveAParcel() {
    Event event = new Event().category("c").value(0).screenName("list").customDimension(2, "x");
    Parcel parcel = Parcel.obtain();
    event.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    assertEquals(event.toMap(), Event.CREATOR.createFromParcel(parcel).toMap());
    // A zero value is still written out rather than dropped, and screenName lands under &cd.
    assertEquals("0", event.toMap().get("&ev"));
    assertEquals("list", event.toMap().get("&cd"));
  }
}
