/*
 * Frames a command for the serial link: STX, a type byte, the payload, ETX and an XOR check byte.
 * Subclasses supply the type byte and may replace getData or getBytes with their own encoding.
 */
package com.calvotro.core.external.tlv.creditcall;

public abstract class Command {
  public static final byte STX = 2;
  public static final byte ETX = 3;
  public static final byte DLE = 16;
  
  public static final byte ACK = 6;
  public static final byte NAK = 21;

  protected byte[] data;

  /**
   * XORs the bytes in [offset, offset+length). A DLE byte is skipped when the next byte in the
   * whole array is ETX. The data.length-1 check keeps the look-ahead inside the array.
   */
  public static byte calcLRC(byte[] data, int offset, int length) {
    byte bLRC = 0;
    for (int i = offset; i < (offset + length); i++) {
      if (data[i] == DLE &&
          (i < data.length-1) &&
          data[i+1] == ETX) {
        continue;
      }
      bLRC ^= data[i];
    }
    return bLRC;
  }

  public byte[] getData() {
    return data;
  }
  
  public void setData(byte[] data) {
    this.data = data;
  }

  /**
   * Builds msgLen+4 bytes. The check byte covers index 1 through msgLen+1, which is the type byte
   * plus the payload, and excludes STX and ETX. For example, a 4-byte payload gives 8 bytes, with
   * the check byte computed over indices 1 to 5. The payload must be non-null.
   */
  public byte[] getBytes() {
    byte[] payload = getData();
    int msgLen = payload.length;

    byte[] bytes = new byte[msgLen + 4];

    int byteIndex = 0;
    bytes[byteIndex++] = STX;
    bytes[byteIndex++] = getTypeByte();
    System.arraycopy(payload, 0, bytes, byteIndex, msgLen);
    byteIndex += msgLen;
    bytes[byteIndex++] = ETX;
    bytes[byteIndex++] = calcLRC(bytes, 1, msgLen + 1);

    return bytes;
  }
  
  public abstract byte getTypeByte();
}
