/*
 * Turns a byte array into one uppercase hex string with no separators, through the Hex helper.
 */
package com.calvotro.core.external.tlv.clover;

import com.calvotro.common.util.Hex;

public final class ByteUtils {
  private ByteUtils() {
  }

  /** Uppercase, no separators: {0x0A, 0xFF} gives "0AFF". */
  public static String byteArrayToHexString(byte[] bytes) {
    return new Hex(bytes).toString(null, Hex.Case.UPPER);
  }
}
