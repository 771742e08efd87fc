// Stand-in for the platform SDK (com.calvotro.sdk): string helpers.
package com.calvotro.sdk.internal.util;

public final class Strings {
  private Strings() {
  }

  public static boolean isNullOrEmpty(String s) {
    return s == null || s.isEmpty();
  }
}
