// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served:
// builds a hit's parameter map.
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

public class MapBuilder {
  private final Map<String, String> params = new HashMap<>();

  private MapBuilder() {
  }

  /** A timing hit: category, interval in milliseconds, variable name and label. */
  public static MapBuilder createTiming(String category, Long intervalInMilliseconds, String name, String label) {
    MapBuilder builder = new MapBuilder();
    builder.params.put("&t", "timing");
    builder.params.put("&utc", category);
    builder.params.put("&utt", String.valueOf(intervalInMilliseconds));
    builder.params.put("&utv", name);
    builder.params.put("&utl", label);
    return builder;
  }

  public Map<String, String> build() {
    return new HashMap<>(params);
  }
}
