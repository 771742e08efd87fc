/*
 * Reads merchant settings through the platform settings provider's call interface. A missing
 * provider or a missing key both come back as null, never as an exception.
 */
package com.calvotro.settings;

import android.content.ContentResolver;
import android.net.Uri;
import android.os.Bundle;

/**
 * Contract of the platform's settings provider. Like Android's own Settings provider it answers
 * call(CONTENT_URI, "GET_merchant", key, null) with the value under "value".
 */
public final class CloverSettings {
  public static final String AUTHORITY = "com.calvotro.settings";

  private CloverSettings() { }

  public static final class Merchant {
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/merchant");

    private Merchant() { }

    /**
     * Null when the setting is absent or no provider serves the authority.
     */
    public static String getString(ContentResolver resolver, String key) {
      try {
        // ContentResolver.call throws IllegalArgumentException when no provider serves the URI,
        // and that is caught below.
        Bundle result = resolver.call(CONTENT_URI, "GET_merchant", key, null);
        // A provider that answers with no Bundle is treated the same as an absent setting.
        return result != null ? result.getString("value") : null;
      } catch (IllegalArgumentException e) {
        return null;
      }
    }
  }
}
