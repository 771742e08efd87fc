/*
 * Wraps a byte array and converts it to and from hex strings, BigInteger values and
 * default-charset text, with zero padding, concatenation, chunking and sub-ranges. Every operation
 * works on the single bytes field and returns a new Hex rather than changing this one, although
 * several constructors keep the caller's array without copying it. Equality and hashing follow the
 * byte contents.
 */
package com.calvotro.common.util;

import java.math.BigInteger;
import java.util.Arrays;

public class Hex {

  /**
   * Indexed by a nibble from 0 to 15; lower case output is made by lowercasing the finished
   * string.
   */
  private static final char[] DIGITS = {
    '0', '1', '2', '3', '4', '5', '6', '7',
    '8', '9', 'A', 'B', 'C', 'D', 'E', 'F',
  };

  public enum Case {
    UPPER,
    LOWER;
  }

  public enum PaddingType {
    LEADING,
    TRAILING;
  }

  // byte[] is the fundamental representation
  private final byte[] bytes;

  public Hex() {
    this(new byte[] {});
  }

  /**
   * Shares the other instance's array rather than copying it.
   */
  public Hex(Hex h) {
    this(h.bytes);
  }

  public Hex(String str) {
    this(toByteArray(str));
  }

  /**
   * BigInteger.toByteArray adds a leading zero sign byte when the top bit is set; it is dropped
   * here, so 255 gives {0xFF} instead of {0x00, 0xFF}, while zero stays {0x00}.
   */
  public Hex(BigInteger bi) {
    byte[] b = bi.toByteArray();
    if (b.length > 1 && b[0] == 0) {
      b = Arrays.copyOfRange(b, 1, b.length);
    }
    this.bytes = b;
  }

  /**
   * Takes the padding type before the length, the reverse of the BigInteger variant below.
   */
  public Hex(String str, PaddingType type, int length) {
    this(toByteArray(str), type, length);
  }

  public Hex(BigInteger bi, int length, PaddingType type) {
    byte[] b = bi.toByteArray();
    if (b.length > 1 && b[0] == 0) {
      b = Arrays.copyOfRange(b, 1, b.length);
    }

    this.bytes = padTo(b, length, type);
  }

  /**
   * Copies the first size bytes; a size beyond the array length is filled with zeros.
   */
  public Hex(byte[] bytes, int size) {
    this.bytes = Arrays.copyOfRange(bytes, 0, size);
  }

  /**
   * Keeps the given array itself, so later writes to it show through this Hex.
   */
  public Hex(byte[] bytes) {
    this.bytes = bytes;
  }

  public Hex(byte b) {
    this(new byte[] { b });
  }

  public Hex(byte[] bytes, PaddingType type, int length) {
    this.bytes = padTo(bytes, length, type);
  }

  /**
   * String.getBytes uses the platform default charset.
   */
  public static Hex fromAsciiEncoding(String str) {
    byte[] b = str.getBytes();
    return new Hex(b);
  }

  public static Hex fromAsciiEncoding(String str, PaddingType type, int length) {
    byte[] b = padTo(str.getBytes(), length, type);
    return new Hex(b);
  }

  /**
   * Uppercases, strips colons, then joins each pair of hex digits: "0a:FF" becomes "0AFF" and then
   * {0x0A, 0xFF}. An odd number of digits makes charAt(i+1) throw.
   */
  private static byte[] toByteArray(String s) {
    String s1 = s.toUpperCase();
    if (s1.contains(":")) {
      s1 = s1.replaceAll(":", "");
    }
    int len = s1.length();
    byte[] data = new byte[len / 2];
    for (int i = 0; i < len; i+=2) {
      data[i / 2] = (byte) ((Character.digit(s1.charAt(i), 16) << 4)
                            + Character.digit(s1.charAt(i+1), 16));
    }
    return data;
  }

  public byte[] asBytes() {
    return bytes;
  }

  @Override
  public String toString() {
    return toString(":", Case.UPPER);
  }

  /**
   * With bytes {0x0A, 0xFF}, sep "-" and LOWER the result is "0a-ff"; the separator goes only
   * between pairs, and a null sep joins the pairs directly.
   */
  public String toString(String sep, Case type) {
    char[] tmp = new char[bytes.length * 2];
    for (int i = 0; i < bytes.length; i++) {
      int v = bytes[i] & 0xff;
      tmp[i*2] = DIGITS[v >>> 4];
      tmp[i*2+1] = DIGITS[v & 0xf];
    }
    StringBuilder sb = new StringBuilder();
    for (int i = 0; i < tmp.length; i+=2) {
      sb.append(tmp[i]).append(tmp[i+1]);
      if (sep != null && i < tmp.length - 2) {
        sb.append(sep);
      }
    }

    String result = sb.toString();
    if (type == Case.LOWER) {
      result = result.toLowerCase();
    }
    return result;
  }

  /**
   * LEADING places the input at the end of the result, so {0x01} to size 3 gives {0, 0, 1};
   * TRAILING gives {1, 0, 0}. An input already at or over size is returned as is, neither copied
   * nor truncated.
   */
  private static byte[] padTo(byte[] bytes, int size, PaddingType type) {

    byte[] result = new byte[size];

    int offset = 0;

    if (type == PaddingType.LEADING) {
      offset = size - bytes.length;
    }

    if (bytes.length < size) {
      System.arraycopy(bytes, 0, result, offset, bytes.length);
      bytes = result;
    }

    //TODO: Should throw an exception if padding causes the input sequence to break?
    // The other option is to return an equivalent sized byte[], which pads by truncating. I think I prefer the exception, but it requires further consideration.
    return bytes;
  }

  public int length() {
    return bytes.length;
  }

  public Hex cat(Hex h) {
    byte[] buf = cat(bytes, h.bytes);
    return new Hex(buf);
  }

  public Hex cat(String s) {
    Hex h = new Hex(s);
    return cat(h);
  }

  public Hex cat(byte[] b) {
    Hex h = new Hex(b);
    return cat(h);
  }

  public Hex cat(byte b) {
    Hex h = new Hex(b);
    return cat(h);
  }

  private static byte[] cat(byte[] a, byte[] b) {
    byte[] dst = new byte[a.length + b.length];
    System.arraycopy(a, 0, dst, 0, a.length);
    System.arraycopy(b, 0, dst, a.length, b.length);
    return dst;
  }

  /**
   * The array count is the length divided by size, rounded up: 5 bytes with size 2 give {b0, b1},
   * {b2, b3}, {b4, 0}.
   */
  public Hex[] chunk(int size) {
    byte[][] rawBufs = new byte[(bytes.length + size - 1) / size][];
    int written = 0;
    int bufIndex = 0;
    while (written < bytes.length) {
      // A full-size chunk, so the last one comes zero-padded
      byte[] buf = new byte[size];
      System.arraycopy(bytes, written, buf, 0, Math.min(bytes.length - written, buf.length));
      rawBufs[bufIndex++] = buf;
      written += buf.length;
    }

    Hex[] result = new Hex[rawBufs.length];
    for (int i = 0; i < rawBufs.length; i++) {
      result[i] = new Hex(rawBufs[i]);
    }

    return result;
  }

  @Override
  public int hashCode() {
    final int prime = 31;
    int result = 1;
    result = prime * result + Arrays.hashCode(bytes);
    return result;
  }

  @Override
  public boolean equals(Object obj) {
    if (this == obj) {
      return true;
    }

    if (obj == null) {
      return false;
    }

    if (getClass() != obj.getClass()) {
      return false;
    }

    Hex other = (Hex) obj;
    if (!Arrays.equals(bytes, other.bytes)) {
      return false;
    }

    return true;
  }

  /**
   * Decodes with the platform default charset, matching fromAsciiEncoding.
   */
  public String asAscii() {
    return new String(bytes);
  }

  /**
   * The prepended zero byte keeps the value non-negative, so {0xFF} reads as 255 rather than -1.
   */
  public BigInteger asBigInteger() {
    // Sign it positive
    return new BigInteger(new Hex("00").cat(this).asBytes());
  }

  /**
   * end is exclusive, so range(1, 3) of {a, b, c, d} gives {b, c}.
   */
  public Hex range(int start, int end) {
    byte[] buf = new byte[end - start];
    System.arraycopy(bytes, start, buf, 0, buf.length);
    return new Hex(buf);
  }
}
