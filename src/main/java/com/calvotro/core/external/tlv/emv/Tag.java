/*
 * Models one EMV data element as an int id plus a value, and writes it out as standard BER-TLV hex
 * text or as a fixed-width buffer form. The id comes from a Type, or is folded from raw bytes; in
 * that case type is null, and toString falls back to the id's hex.
 */
package com.calvotro.core.external.tlv.emv;

import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.util.Arrays;

/**
 * One EMV data element: its id (a known Type, or raw bytes when unknown) and its value.
 */
public class Tag {
  public final Type type;
  private final int id;
  private final boolean contactless;
  private byte[] data;

  public Tag(Type type) {
    this(type, false, null);
  }

  public Tag(Type type, byte[] data) {
    this(type, false, data);
  }

  public Tag(Type type, boolean contactless, byte[] data) {
    this.type = type;
    this.id = type.id;
    this.contactless = contactless;
    this.data = data;
  }

  public Tag(byte[] tagId, byte[] data, boolean contactless) {
    this.type = null;
    this.id = toId(tagId);
    this.contactless = contactless;
    this.data = data;
  }

  /**
   * Folds the bytes big-endian, so {0x9F, 0x02} gives 0x9F02; past four bytes the leading ones
   * shift out.
   */
  static int toId(byte[] tag) {
    int id = 0;
    for (byte b : tag) {
      id = (id << 8) | (b & 0xFF);
    }
    return id;
  }

  /** The id in as few bytes as it takes: {0x5A}, {0x9F, 0x02}. */
  public byte[] getTag() {
    // (39 - leading zeros) / 8 counts significant bytes: 0x5A has 25 leading zeros and gives 1,
    // 0x9F02 has 16 and gives 2, and an id of zero still gets one byte.
    int size = Math.max(1, (39 - Integer.numberOfLeadingZeros(id)) / 8);
    return Arrays.copyOfRange(ByteBuffer.allocate(4).putInt(id).array(), 4 - size, 4);
  }

  public byte[] getData() {
    return data;
  }

  public void setData(byte[] data) {
    this.data = data;
  }

  public String getDataHex() {
    return Type.bytesToHexString(data);
  }

  public boolean isContactless() {
    return contactless;
  }

  /** The reader's own tags: the proprietary DFxx range. */
  public boolean isCustom() {
    // Only two-byte ids whose first byte is 0xDF match.
    return (id >>> 8) == 0xDF;
  }

  /** BER-TLV as hex text: id, length (0x81/0x82 forms past 127) and value. */
  public String toTLV() {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    out.write(getTag(), 0, getTag().length);
    int len = data.length;
    // A length of 300 is written 0x82 0x01 0x2C, 200 as 0x81 0xC8 and 5 as 0x05, since write keeps
    // only the low byte.
    if (len > 0xFF) {
      out.write(0x82);
      out.write(len >> 8);
    } else if (len > 0x7F) {
      out.write(0x81);
    }
    out.write(len);
    out.write(data, 0, len);
    return Type.bytesToHexString(out.toByteArray());
  }

  /**
   * The buffer form TagCollection reads: the id in two bytes (four when contactless), a signed
   * 16-bit length, then the value.
   */
  public byte[] toModifiedTLV() {
    int idLen = contactless ? 4 : 2;
    // Only the two-byte form can overflow, because contactless tags get four bytes, enough for any
    // int id.
    if (idLen == 2 && id > 0xFFFF) {
      throw new IllegalStateException("tag id does not fit in two bytes: " + id);
    }
    ByteBuffer buffer = ByteBuffer.allocate(idLen + 2 + data.length);
    if (contactless) {
      buffer.putInt(id);
    } else {
      buffer.putShort((short) id);
    }
    // Example: id 0x9F02 with six data bytes gives 9F 02 00 06 and then the data, and the
    // contactless form adds two leading zero bytes.
    return buffer.putShort((short) data.length).put(data).array();
  }

  @Override
  public String toString() {
    String name = type != null ? type.name() : Type.bytesToHexString(getTag());
    return name + "=" + (data != null ? getDataHex() : "null");
  }
}
