package com.calvotro.common.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.math.BigInteger;

import org.junit.Test;

public class HexTest {

  @Test
  public void convertsBetweenHexTextBytesAndNumbers() {
    Hex hex = new Hex("0aFF");
    assertArrayEquals(new byte[] {0x0A, (byte) 0xFF}, hex.asBytes());
    assertEquals(BigInteger.valueOf(0x0AFF), hex.asBigInteger());
    assertEquals(new Hex(BigInteger.valueOf(255)), new Hex((byte) 0xFF));
    assertEquals("AB", Hex.fromAsciiEncoding("AB").asAscii());
    assertEquals(3, hex.cat((byte) 1).length());
  }
}
