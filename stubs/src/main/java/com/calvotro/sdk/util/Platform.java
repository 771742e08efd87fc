// Stand-in for the platform SDK (com.calvotro.sdk): the hardware the app runs on, found by
// Build.MODEL. A device whose model is none of the platform's is OTHER, which is what this
// stand-in device is; no hardware traits (station, customer screen) are known for the models.
package com.calvotro.sdk.util;

import android.os.Build;

public enum Platform {
  C100, C200, C201, C300, C301, C400, C400U, C400E, C401U, C401E, C500, OTHER;

  public enum Feature {
    CUSTOMER_MODE,
    CUSTOMER_ROTATION
  }

  public static Platform get() {
    for (Platform platform : values()) {
      if (platform.name().equalsIgnoreCase(Build.MODEL)) {
        return platform;
      }
    }
    return OTHER;
  }

  public static boolean isClover() {
    return get() != OTHER;
  }

  public static boolean isCloverStation() {
    return false;
  }

  public static boolean supportsFeature(Feature feature) {
    return false;
  }
}
