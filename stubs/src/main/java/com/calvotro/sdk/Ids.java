// Stand-in for the platform SDK (com.calvotro.sdk): random id generators.
package com.calvotro.sdk;

import java.security.SecureRandom;

public final class Ids {
  private static final char[] BASE32 = "0123456789ABCDEFGHJKMNPQRSTVWXYZ".toCharArray();
  private static final SecureRandom RANDOM = new SecureRandom();

  private Ids() {
  }

  /** 13 base-32 characters (65 random bits). */
  public static String nextBase32Id() {
    char[] id = new char[13];
    for (int i = 0; i < id.length; i++) {
      id[i] = BASE32[RANDOM.nextInt(32)];
    }
    return new String(id);
  }

  /** 128 random bits as 32 hex digits. */
  public static String uuid128() {
    return String.format("%016x%016x", RANDOM.nextLong(), RANDOM.nextLong());
  }

  /** 32 hex digits in the 8-4-4-4-12 UUID layout. */
  public static String toUUID(String hex) {
    if (hex == null || !hex.matches("[0-9a-fA-F]{32}")) {
      throw new IllegalArgumentException("not a 128-bit hex id: " + hex);
    }
    return hex.substring(0, 8) + "-" + hex.substring(8, 12) + "-" + hex.substring(12, 16) + "-"
        + hex.substring(16, 20) + "-" + hex.substring(20);
  }
}
