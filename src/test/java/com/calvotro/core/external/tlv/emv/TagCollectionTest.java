/*
 * Builds a reader buffer by hand and checks how TagCollection sorts it into EMV, contactless and
 * custom tag groups. It also checks the mapping to TransactionData, export to gateway extras and
 * EMV tag maps, byte-exact rewriting, handling of truncated input, merging of defaults, and the
 * CVM result rules for each scheme. readerBuffer is the shared fixture, while the cvm helper uses
 * the BER input path instead.
 */
package com.calvotro.core.external.tlv.emv;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotro.core.api.terminal.fd40.TransactionData;
import com.calvotro.core.api.terminal.fd40.TransactionData.CvmResult;

import java.nio.ByteBuffer;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

public class TagCollectionTest {
  // Regions of a reader buffer: 2-byte ids (4-byte in the contactless region), 2-byte lengths.
  private static final String EMV = "004F0007A0000000031010" + "9F3400031E0300" + "0050000B5649534120435245444954"
      + "9F020006000000001234" + "9F5D0006000000012345";
  /**
   * Its single entry is the THIRD_PARTY_DATA tag, which findContactlessTags finds and findEmvTag
   * does not.
   */
  private static final String CONTACTLESS = "00009F6E0002ABCD";
  /**
   * The custom entries feed iccMaskedEmv57, sred and ksn. The last entry, DF02 holding the byte
   * 01, is the contactless CVM; it sits last so that cutting three bytes off the buffer damages
   * only that entry.
   */
  private static final String CUSTOM = "DF01000C476173FFFFFF0119D2512201" + "DF040003010203" + "DF0600020A0B" + "DF02000101";

  /**
   * The header holds three shorts: the total length of all regions, the EMV region length and the
   * contactless region length. The custom region is whatever follows.
   */
  private static byte[] readerBuffer() {
    byte[] emv = Type.hexStringToByteArray(EMV);
    byte[] cl = Type.hexStringToByteArray(CONTACTLESS);
    byte[] custom = Type.hexStringToByteArray(CUSTOM);
    return ByteBuffer.allocate(6 + emv.length + cl.length + custom.length)
        .putShort((short) (emv.length + cl.length + custom.length)).putShort((short) emv.length)
        .putShort((short) cl.length).put(emv).put(cl).put(custom).array();
  }

  @Test
  public void turnsAReaderBufferIntoTransactionData() {
    TagCollection tags = new TagCollection(readerBuffer());
    TransactionData data = tags.toTransactionData(true, true, false);

    assertEquals("A0000000031010", data.iccApplicationIdentifierCard);
    assertEquals("5649534120435245444954", data.iccApplicationLabel);
    assertEquals("000000001234", data.iccAmountAuthorized);
    assertEquals("476173FFFFFF0119D2512201", data.iccMaskedEmv57);
    assertEquals("010203", data.sred);
    assertEquals("0A0B", data.ksn);
    assertEquals("05", data.schemeTerminalEntryCapability);
    // A Visa AID: the offline amount is read and the contactless CVM replaces the signature.
    assertEquals(123.45, data.availableOfflineSpendingAmount, 0.0001);
    assertEquals(CvmResult.ONLINE_PIN, data.cvmResult);
    // iccContainer re-encodes part of the EMV region as BER with one-byte lengths (004F0007
    // becomes 4F07). The application label 50 and the offline amount 9F5D are left out, and with
    // no swipe data msrContainer is empty.
    assertEquals("4F07A0000000031010" + "9F34031E0300" + "9F0206000000001234", data.iccContainer);
    assertEquals("", data.msrContainer);

    assertTrue(tags.findContactlessTags(Type.THIRD_PARTY_DATA).get(0).isContactless());
    // Contactless and custom tags stay in their own groups, so findEmvTag sees neither
    // THIRD_PARTY_DATA nor MASKED_TRACK_2.
    assertNull(tags.findEmvTag(Type.THIRD_PARTY_DATA));
    assertNull(tags.findEmvTag(Type.MASKED_TRACK_2));
    assertNotNull(tags.findCustomTag(Type.MASKED_TRACK_2));
  }

  @Test
  public void exportsTransactionDataToTheGateway() {
    TransactionData data = new TagCollection(readerBuffer()).toTransactionData(false, false, false);
    data.gerTerminalID = "T1";
    data.pinBlock = "1234";
    Map<String, String> extra = new HashMap<>();
    data.addToGatewayTxExtra(extra);
    assertEquals("A0000000031010", extra.get("applicationIdentifier"));
    assertEquals("ONLINE_PIN", extra.get("cvmResult"));
    assertEquals("123.45", extra.get("availableOfflineSpendingAmount"));
    assertEquals("T1", extra.get("gerTerminalID"));
    // Exactly five entries are written, and the four checked above are among them.
    assertEquals(5, extra.size());

    Map<Type, Tag> tags = data.toEmvTagMap();
    // toEmvTagMap maps the custom masked track back to the track-2-equivalent tag and writes BER
    // with one-byte lengths, as the 9F0206 prefix shows.
    assertEquals("476173FFFFFF0119D2512201", tags.get(Type.TRACK_2_EQUIVALENT_DATA).getDataHex());
    assertEquals("9F0206000000001234", tags.get(Type.AMOUNT_AUTHORISED_NUMERIC).toTLV());
    // The PIN block becomes a tag only when toEmvTagMap is called with true.
    assertFalse(tags.containsKey(Type.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA));
    assertTrue(data.toEmvTagMap(true).containsKey(Type.TRANSACTION_PERSONAL_IDENTIFICATION_NUMBER_PIN_DATA));
  }

  @Test
  public void writesBackTheBufferItReadsAndStopsAtTruncation() throws Exception {
    TagCollection tags = new TagCollection(readerBuffer());
    // Parsing a buffer and rewriting it with toBuffer gives back the input byte for byte, header
    // included.
    assertArrayEquals(readerBuffer(), tags.toBuffer());

    byte[] cut = readerBuffer();
    // Cutting three bytes leaves the final DF02 entry incomplete. Parsing keeps every whole entry
    // before it and drops that one without failing.
    TagCollection truncated = new TagCollection(Arrays.copyOf(cut, cut.length - 3));
    assertNotNull(truncated.findCustomTag(Type.SRED_DATA_KSN_2));
    assertNull(truncated.findCustomTag(Type.CONTACTLESS_CVM));
  }

  @Test
  public void defaultsFillOnlyMissingEmvTags() {
    // The defaults are BER with one-byte lengths. The country code and date are missing from the
    // buffer, so they are taken from the defaults, while the buffer's own amount 1234 wins over
    // the default FFFF.
    byte[] defaults = Type.hexStringToByteArray("9F1A020840" + "9F020600000000FFFF" + "9A03250101" + "9F7F0101" + "DF020101");
    TransactionData data = new TagCollection(readerBuffer(), defaults).toTransactionData(false, false, false);
    assertEquals("0840", data.iccTerminalCountryCode);
    assertEquals("250101", data.iccTransactionDate);
    assertEquals("000000001234", data.iccAmountAuthorized);
  }

  @Test
  public void cvmRulesForOtherSchemes() {
    // Card verification results with the upper two bits masked off: 0x42 is online PIN.
    assertEquals(CvmResult.ONLINE_PIN, cvm("4F07A0000000041010" + "9F3403420300"));
    // No CVM results: the contactless CVM decides; "not applicable" means none only for Discover.
    assertEquals(CvmResult.NO_CVM_REQUIRED, cvm("4F08A000000152301001" + "DF0201FF"));
    assertNull(cvm("4F07A0000000041010" + "DF0201FF"));
    // For this AID a contactless CVM of 03 maps to SIGNATURE.
    assertEquals(CvmResult.SIGNATURE, cvm("4F07A0000000041010" + "DF020103"));
  }

  /**
   * Parses a BER byte string straight into a collection with fromBufferBER, with no reader-buffer
   * header, and returns only the resulting CVM result.
   */
  private static CvmResult cvm(String ber) {
    return TagCollection.fromBufferBER(Type.hexStringToByteArray(ber)).toTransactionData(false, false, false).cvmResult;
  }
}
