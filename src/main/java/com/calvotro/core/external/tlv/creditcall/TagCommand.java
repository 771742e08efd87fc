/*
 * Encodes one EMV tag as a 'T' command. The first two data bytes are the tag, with a leading zero
 * for one-byte tags, and the rest is the value. On the wire, every ETX or DLE byte is preceded by
 * DLE. getData removes that escaping so toEmvTag reads the plain bytes.
 */
package com.calvotro.core.external.tlv.creditcall;

import com.calvotro.core.external.tlv.emv.Tag;
import com.calvotro.core.external.tlv.emv.Type;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Arrays;

public class TagCommand extends Command{
  
  private byte[] tag;
  private byte[] payload;
  
  public TagCommand() {
    this(null, null);
  }
  
  public TagCommand(byte[] tag, byte[] payload) {
    this.tag = tag;
    this.payload = payload;
  }
  
  /**
   * Data shorter than two bytes yields a zero-padded tag and an empty payload. Null data throws.
   */
  @Override
  public void setData(byte[] data) {
    super.setData(data);
    this.tag = Arrays.copyOfRange(data, 0, 2);
    this.payload = data.length > 2 ? Arrays.copyOfRange(data, 2, data.length) : new byte[0];
  }

  @Override
  public byte getTypeByte() {
    return 'T';
  }
  
  /**
   * @return Tag number and value as per EMV spec or null if wrong command format
   */
  public Tag toEmvTag() {
    byte[] bytes = this.getData();
    if (bytes == null || bytes.length < 2) {
      return null;
    }
    // A zero first byte marks a one-byte tag, so only the second byte is looked up. Otherwise both
    // bytes form the tag.
    Type type = Type.findByTag(bytes[0] == 0 ? new byte[]{bytes[1]} : Arrays.copyOfRange(bytes, 0, 2));
    if (type == null) {
      return null;
    }
    Tag tag = new Tag(type);
    tag.setData(Arrays.copyOfRange(bytes, 2, bytes.length));    
    return tag;
  }

  /**
   * Removes each DLE that escapes a following ETX or DLE. For example, {0x10, 0x03} becomes
   * {0x03}, and {0x10, 0x10} becomes {0x10}.
   */
  @Override
  public byte[] getData() {
    if (data == null) {
      return null;
    }
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    for (int i = 0; i < data.length; i++) {
      if (data[i] == DLE && (i + 1) < data.length && (data[i + 1] == ETX || data[i + 1] == DLE)) {
        continue;
      }
      baos.write(data[i]);
    }
    return baos.toByteArray();
  }
  
  /**
   * Uses the tag and payload fields rather than data, so both must be set. The tag must be one or
   * two bytes long. The check byte starts as the type byte and XORs each unescaped tag and payload
   * byte, leaving out STX, ETX and the escaping DLEs.
   */
  @Override
  public byte[] getBytes() {
    ByteArrayOutputStream baos = new ByteArrayOutputStream();
    byte LRC = getTypeByte();
    try {
      baos.write(new byte[]{STX, getTypeByte()});
      
      byte[] tagBytes = new byte[2]; 
      tagBytes[0] = 0;
      // A one-byte tag is placed in the second slot after a zero byte, matching the layout that
      // toEmvTag expects.
      System.arraycopy(tag, 0, tagBytes, tag.length == 1 ? 1 : 0, tag.length);
      
      for (int i = 0; i < tagBytes.length; i++) {
        LRC ^= tagBytes[i];
        if (tagBytes[i] == ETX || tagBytes[i] == DLE) {
          baos.write(new byte[]{DLE, tagBytes[i]});
          continue;
        }
        baos.write(new byte[]{tagBytes[i]});
      }
      
      for (int i = 0; i < payload.length; i++) {
        LRC ^= payload[i];
        if (payload[i] == ETX || payload[i] == DLE) {
          baos.write(new byte[]{DLE, payload[i]});
          continue;
        }
        baos.write(new byte[]{payload[i]});
      }

      baos.write(new byte[]{ETX, LRC});
    } catch (IOException e) {      
    }
    return baos.toByteArray();
  }
  
  public static TagCommand fromEmvTag(Tag emvTag) {
    return new TagCommand(emvTag.getTag(), emvTag.getData());
  }
}
