/*
 * Tests serial framing for the PIN pad. A Packet is a sequence of commands: an STX-framed type
 * name, then one framed command per tag, then a control command. Each frame ends with ETX followed
 * by an XOR checksum (LRC). Received commands are parsed back into EMV tags, and a received
 * command that is sent again is rebuilt to the same frame.
 */
package com.calvotro.core.external.tlv.creditcall;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotro.core.external.tlv.emv.Tag;
import com.calvotro.core.external.tlv.emv.Type;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.junit.Test;

public class PacketTest {
  /**
   * The framing bytes are written as numbers so the expected arrays can be compared byte for byte.
   */
  private static final byte STX = 2, ETX = 3, DLE = 16;

  /**
   * Stands in for a command read from the device by loading raw tag bytes, without framing, as its
   * data.
   */
  private static TagCommand received(String hex) {
    TagCommand command = new TagCommand();
    command.setData(Type.hexStringToByteArray(hex));
    return command;
  }

  @Test
  public void framesAPacketForThePinPad() {
    Packet packet = new Packet(Packet.TYPE.AREQ);
    packet.fromEmvTags(Arrays.asList(new Tag(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN, new byte[] {0x12, 0x03, 0x10})));
    List<Command> commands = packet.getCommands();
    assertEquals(3, commands.size());

    // The LRC covers the payload from the leading 'S' onward and excludes STX and ETX.
    byte lrc = (byte) ('S' ^ 'A' ^ 'R' ^ 'E' ^ 'Q');
    assertArrayEquals(new byte[] {STX, 'S', 'A', 'R', 'E', 'Q', ETX, lrc}, commands.get(0).getBytes());
    // One-byte tag right-aligned; ETX and DLE in the payload escaped, the LRC over unescaped bytes.
    byte tagLrc = (byte) ('T' ^ 0x5A ^ 0x12 ^ 0x03 ^ 0x10);
    assertArrayEquals(new byte[] {STX, 'T', 0, 0x5A, 0x12, DLE, 0x03, DLE, 0x10, ETX, tagLrc}, commands.get(1).getBytes());
    // An AREQ packet ends with a control command that waits for an ACK; an ATST packet's control
    // command does not.
    assertTrue(((ControlCommand) commands.get(2)).isExpectingAck());
    assertFalse(((ControlCommand) new Packet(Packet.TYPE.ATST).getCommands().get(1)).isExpectingAck());
  }

  @Test
  public void acknowledgementsAreBareBytes() {
    assertArrayEquals(new byte[] {Command.ACK}, ControlCommand.ACK.getBytes());
    assertArrayEquals(new byte[] {Command.NAK}, ControlCommand.NAK.getBytes());
    // calcLRC XORs the given range: 0x41 ^ 0x42 = 0x03.
    assertEquals(0x03, Command.calcLRC(new byte[] {0x41, 0x42}, 0, 2));
  }

  @Test
  public void readsTagsFromReceivedCommands() {
    Packet packet = new Packet(Packet.TYPE.fromByteArray("ARSP".getBytes()));
    // Received data is a two-byte tag followed by the value, with no length byte. 9F02 carries
    // 001234; 005A is the one-byte tag 5A, whose value 12 10 03 loses its DLE escape and becomes
    // 1203. Tag 7F7F does not reach the map, so two tags remain.
    packet.addCommand(received("9F02001234"));
    packet.addCommand(received("005A121003"));
    packet.addCommand(received("7F7F01"));
    Map<Type, Tag> tags = packet.toEmvTags();
    assertEquals(Packet.TYPE.ARSP, packet.type);
    assertEquals(2, tags.size());
    assertEquals("001234", tags.get(Type.AMOUNT_AUTHORISED_NUMERIC).getDataHex());
    assertEquals("1203", tags.get(Type.APPLICATION_PRIMARY_ACCOUNT_NUMBER_PAN).getDataHex());
    assertTrue(packet.toString().contains("9F02001234"));
    assertNull(Packet.TYPE.fromByteArray("XXXX".getBytes()));
  }

  @Test
  public void aReceivedCommandIsSentBackUnchanged() {
    // Resending keeps the data unchanged inside STX and ETX, with the LRC taken over 'T' and the
    // data.
    byte lrc = (byte) ('T' ^ 0x9F ^ 0x02 ^ 0x12 ^ 0x34);
    assertArrayEquals(new byte[] {STX, 'T', (byte) 0x9F, 0x02, 0x12, 0x34, ETX, lrc},
        received("9F021234").getBytes());
  }

  @Test
  public void aTooShortCommandHasNoTag() {
    // Data shorter than a two-byte tag, or empty data, gives no tag instead of throwing.
    assertNull(received("00").toEmvTag());
    assertNull(received("").toEmvTag());
  }
}
