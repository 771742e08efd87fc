/*
 * A Robolectric content provider that answers the merchant-setting lookups a test needs.
 * register() installs it under CloverSettings.AUTHORITY, the test fills values, and code under
 * test reads them back through call().
 */
package com.calvotro.settings;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.Robolectric;

/** The platform's merchant settings, as a test registers them. */
public class FakeSettingsProvider extends ContentProvider {
  /**
   * Keys absent from the map read as null.
   */
  public final Map<String, String> values = new HashMap<>();

  public static FakeSettingsProvider register() {
    // Robolectric builds the provider, runs onCreate and attaches it to the authority, so content
    // resolver calls made during the test reach this instance.
    return Robolectric.setupContentProvider(FakeSettingsProvider.class, CloverSettings.AUTHORITY);
  }

  @Override
  public Bundle call(String method, String arg, Bundle extras) {
    Bundle result = new Bundle();
    // Only "GET_merchant" looks up arg; any other method still returns a Bundle, with "value"
    // null. Example: after values.put("x", "1"), call("GET_merchant", "x", null) gives "1".
    result.putString("value", "GET_merchant".equals(method) ? values.get(arg) : null);
    return result;
  }

  /**
   * onCreate reports success, and the data methods below do nothing and return null or 0.
   */
  @Override public boolean onCreate() { return true; }
  @Override public Cursor query(Uri uri, String[] p, String s, String[] a, String o) { return null; }
  @Override public String getType(Uri uri) { return null; }
  @Override public Uri insert(Uri uri, ContentValues values) { return null; }
  @Override public int delete(Uri uri, String s, String[] a) { return 0; }
  @Override public int update(Uri uri, ContentValues values, String s, String[] a) { return 0; }
}
