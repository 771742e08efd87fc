/*
 * Checks how Hex converts between hex text, raw bytes, BigInteger and ASCII. toString prints
 * colon-separated two-digit pairs. Padding to a minimum byte length adds zero bytes at the front
 * or back, and chunk splits the bytes into fixed-size pieces.
 */
package com.calvotro.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class HexTest {

  @Test
  public void convertsBetweenHexTextBytesAndNumbers() {
    // Mixed-case text is accepted: "0aFF" parses to the two bytes 0x0A and 0xFF.
    Hex hex = new Hex("0aFF");
    assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, hex.asBytes());
    assertEquals(BigInteger.valueOf(0x0AFF), hex.asBigInteger());
    // Equality compares the bytes, so the number 255 and the single byte 0xFF are equal.
    assertEquals(new Hex(BigInteger.valueOf(255)), new Hex((byte) 0xFF));
    assertEquals("AB", Hex.fromAsciiEncoding("AB").asAscii());
    // cat appends one byte to the two existing ones, giving a length of 3.
    assertEquals(3, hex.cat((byte) 1).length());
  }

  @Test
  public void padsEvenOneByteInputAndLeavesLongerInputWhole() {
    // One byte padded to three at the front gives two leading zero bytes.
    assertEquals("00:00:01", new Hex(new byte[] {1}, Hex.PaddingType.LEADING, 3).toString());
    assertEquals("01:00", new Hex(new byte[] {1}, Hex.PaddingType.TRAILING, 2).toString());
    assertEquals("00:00:00:01", new Hex(BigInteger.ONE, 4, Hex.PaddingType.LEADING).toString());
    assertEquals("00:00:00:41", Hex.fromAsciiEncoding("A", Hex.PaddingType.LEADING, 4).toString());
    // Three bytes with a requested size of 2 are kept whole, not truncated.
    assertEquals("01:02:03", new Hex(new byte[] {1, 2, 3}, Hex.PaddingType.LEADING, 2).toString());
  }

  @Test
  public void chunksIntoFullSizePiecesPaddingOnlyTheLast() {
    Hex[] even = new Hex("01020304").chunk(2);
    assertEquals(2, even.length);
    assertEquals("03:04", even[1].toString());
    Hex[] odd = new Hex("010203").chunk(2);
    assertEquals(2, odd.length);
    // Three bytes in chunks of 2 give a full chunk and then "03" padded with one trailing zero
    // byte.
    assertEquals("03:00", odd[1].toString());
    assertEquals(3, new Hex("010203").chunk(1).length);
    // An empty Hex yields no chunks at all, not one empty chunk.
    assertEquals(0, new Hex().chunk(4).length);
  }
}
