/*
 * Exercises how PaymentCardHelper summarises a PaymentCard: it reads first from the card's
 * TransactionData (chip track-2 equivalent, swiped track 1, or hex manual PAN), then from the
 * card's own fields, and finally falls back to placeholders. Further tests cover parsing masked
 * tracks given as plain text or hex, telling the brand from leading digits and BIN ranges,
 * choosing the entry type, and the gift-card account number layout in CoreGiftCardHelper. The hex
 * and card helpers let each test build its input in one line.
 */
package com.calvotro.core.api.payments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calvotro.core.CardType;
import com.calvotro.core.EntryType;
import com.calvotro.core.api.terminal.fd40.TransactionData;
import com.calvotro.core.external.tlv.emv.Type;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class PaymentCardHelperTest {

  /**
   * Encodes ASCII text as hex with the same Type helper the reader code uses, for fields stored
   * hex-encoded such as the chip cardholder name and the manual PAN.
   */
  private static String hex(String ascii) {
    return Type.bytesToHexString(ascii.getBytes());
  }

  /**
   * Wraps the data in an otherwise empty card, so only the transaction data can supply values.
   */
  private static PaymentCard card(TransactionData data) {
    PaymentCard card = new PaymentCard();
    card.transactionData = data;
    return card;
  }

  @Test
  public void summarisesAChipCardFromItsTransactionData() {
    TransactionData data = new TransactionData();
    // This masked chip track supplies every summary field: the first six and first four digits
    // from its start, the last four just before the D separator, the expiration from YYMM "2512"
    // turned into MMYY "1225", and the next three digits "201" as the service code.
    data.iccMaskedEmv57 = "476173FFFFFF0119D2512201";
    // The helper drops the trailing space and splits on the slash: the part after it is the first
    // name and the part before it the last name.
    data.iccCardholderName = hex("DOE/JANE ");
    data.ksn = "FFFF9876543210E00001";
    PaymentCard card = card(data);

    assertEquals("476173", PaymentCardHelper.getFirst6(card));
    assertEquals("4761", PaymentCardHelper.getFirst4(card));
    assertEquals("0119", PaymentCardHelper.getLast4(card));
    assertEquals("XXXXXXXXXXXX0119", PaymentCardHelper.getMaskedPan(card));
    assertEquals("1225", PaymentCardHelper.getExpiration(card));
    assertEquals("201", PaymentCardHelper.getServiceCode(card));
    assertEquals("JANE", PaymentCardHelper.getFirstName(card));
    assertEquals("DOE", PaymentCardHelper.getLastName(card));
    assertEquals("FFFF9876543210E00001", PaymentCardHelper.getDukptSerial(card));
  }

  @Test
  public void fallsBackToCardFieldsThenPlaceholders() {
    PaymentCard empty = new PaymentCard();
    // With nothing to read, getFirst6 and getLast4 return X placeholders of the requested width
    // and the PAN length defaults to 16. The name is null, and a null card gives a null expiration
    // instead of throwing.
    assertEquals("XXXXXX", PaymentCardHelper.getFirst6(empty));
    assertEquals("XXXX", PaymentCardHelper.getLast4(empty));
    assertEquals(16, PaymentCardHelper.getPanLength(empty));
    assertNull(PaymentCardHelper.getName(empty));
    assertNull(PaymentCardHelper.getExpiration(null));

    PaymentCard keyed = new PaymentCard();
    // Only four leading digits are known, so getFirst6 pads them with two X characters.
    // cardholderName wins for getName, but getFirstName still parses the masked track 1, whose
    // "2601" becomes the expiration "0126".
    keyed.first4 = "5454";
    keyed.last4 = "9999";
    keyed.cardholderName = "Ann Lee";
    keyed.maskedTrack1 = "B545454XXXXXX1111^SMITH/BOB^2601101";
    assertEquals("5454XX", PaymentCardHelper.getFirst6(keyed));
    assertEquals("9999", PaymentCardHelper.getLast4(keyed));
    assertEquals("Ann Lee", PaymentCardHelper.getName(keyed));
    assertEquals("BOB", PaymentCardHelper.getFirstName(keyed));
    assertEquals("0126", PaymentCardHelper.getExpiration(keyed));
  }

  @Test
  public void readsLast4FromTrack1AndLengthFromAHexManualPan() {
    TransactionData swipe = new TransactionData();
    // Track 1 begins with a format letter ahead of the PAN. The first six digits come after the
    // "B", and the last four sit just before the first caret.
    swipe.msrMaskedTrack1 = "B412345XXXXXX1234^DOE/JOHN^2512101";
    assertEquals("412345", PaymentCardHelper.getFirst6(card(swipe)));
    assertEquals("1234", PaymentCardHelper.getLast4(card(swipe)));

    TransactionData manual = new TransactionData();
    // The manual PAN is hex-encoded and masked with asterisks. Its decoded length of 16 sets the
    // PAN length, and the masked PAN keeps only the last four digits, filling the rest with X.
    manual.maskedManualPan = hex("412345******1234");
    assertEquals("412345", PaymentCardHelper.getFirst6(card(manual)));
    assertEquals(16, PaymentCardHelper.getPanLength(card(manual)));
    assertEquals("XXXXXXXXXXXX1234", PaymentCardHelper.getMaskedPan(card(manual)));
  }

  @Test
  public void parsesMaskedTracksPlainOrHexEncoded() {
    String track2 = "412345******1234=2512101";
    // The FromTrack methods accept a track either plain or hex-encoded, as the hex call for the
    // last four shows. The service code is the three digits after the four expiration digits that
    // follow "=".
    assertEquals("412345", PaymentCardHelper.getFirst6FromTrack(null, track2));
    assertEquals("1234", PaymentCardHelper.getLast4FromTrack(null, hex(track2)));
    assertEquals("1225", PaymentCardHelper.getExpirationFromTrack(null, track2));
    assertEquals("101", PaymentCardHelper.getServiceCodeFromTrack(null, track2));
    String track1 = hex("B412345XXXXXX1234^DOE/JOHN^2512101");
    assertEquals("DOE/JOHN", PaymentCardHelper.getNameFromTrack(track1));
    assertEquals("JOHN", PaymentCardHelper.getFirstNameFromTrack(track1));
    assertEquals("DOE", PaymentCardHelper.getLastNameFromTrack(track1));
    // Not every digit run before "=" yields a first six: this ten-digit one gives null.
    assertNull(PaymentCardHelper.getFirst6FromTrack(null, "4123451234=2512"));

    // parseNames splits on a single slash into the last name and then the first. An empty part
    // after the slash becomes null, and with more than one slash the whole string stays as the
    // last name.
    assertEquals("DOE", PaymentCardHelper.parseNames("DOE/").last);
    assertNull(PaymentCardHelper.parseNames("DOE/").first);
    assertEquals("A/B/C", PaymentCardHelper.parseNames("A/B/C").last);
  }

  @Test
  public void tellsTheBrandFromLeadingDigits() {
    // Fewer than four digits ("411"), null, placeholder X characters and non-digits all give
    // UNKNOWN. The exact prefixes 601056, 507680 and 500427 map to GIFT_CARD, EBT and VISA, so
    // these specific BINs decide ahead of the broad brand rules.
    assertEquals(CardType.MC, PaymentCardHelper.getCardType("2221001234567890"));
    assertEquals(CardType.VISA, PaymentCardHelper.getCardType("4111"));
    assertEquals(CardType.MC, PaymentCardHelper.getCardType("5500"));
    assertEquals(CardType.AMEX, PaymentCardHelper.getCardType("3712"));
    assertEquals(CardType.DINERS_CLUB, PaymentCardHelper.getCardType("3050"));
    assertEquals(CardType.JCB, PaymentCardHelper.getCardType("3530"));
    assertEquals(CardType.DISCOVER, PaymentCardHelper.getCardType("6011"));
    assertEquals(CardType.GIFT_CARD, PaymentCardHelper.getCardType("6010561234"));
    assertEquals(CardType.EBT, PaymentCardHelper.getCardType("5076801234"));
    assertEquals(CardType.VISA, PaymentCardHelper.getCardType("5004271234"));
    assertEquals(CardType.MAESTRO, PaymentCardHelper.getCardType("5018"));
    assertEquals(CardType.UNKNOWN, PaymentCardHelper.getCardType("XXXXXX"));
    assertEquals(CardType.UNKNOWN, PaymentCardHelper.getCardType("2ab1"));
    assertEquals(CardType.UNKNOWN, PaymentCardHelper.getCardType("411"));
    assertEquals(CardType.UNKNOWN, PaymentCardHelper.getCardType(null));

    // A "low-high" entry is a range: 2221 falls inside 222100-272099 but 2721 does not. A plain
    // entry such as "4" matches by prefix, a null value gives false, and a non-numeric value
    // throws IllegalArgumentException.
    assertTrue(PaymentCardHelper.matchesBINOrRange("2221", "222100-272099"));
    assertFalse(PaymentCardHelper.matchesBINOrRange("2721", "222100-272099"));
    assertTrue(PaymentCardHelper.matchesBINOrRange("41", "4"));
    assertFalse(PaymentCardHelper.matchesBINOrRange(null, "4"));
    try {
      PaymentCardHelper.matchesBINOrRange("A1", "4");
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void entryTypeComesFromTheResultThenTheFlags() {
    // txResult decides first: EMV_GO_ONLINE means a contact chip read and RFID_MSR a contactless
    // magstripe read. Only for a result such as ERROR do the card flags count: manualEntered picks
    // keyed over swiped, async turns either into its offline form, and a null card throws.
    TransactionData data = new TransactionData();
    data.txResult = TransactionData.TxResult.EMV_GO_ONLINE;
    assertEquals(EntryType.EMV_CONTACT, PaymentCardHelper.getEntryType(card(data)));
    data.txResult = TransactionData.TxResult.RFID_MSR;
    assertEquals(EntryType.MSD_CONTACTLESS, PaymentCardHelper.getEntryType(card(data)));
    data.txResult = TransactionData.TxResult.ERROR;
    PaymentCard card = card(data);
    assertEquals(EntryType.SWIPED, PaymentCardHelper.getEntryType(card));
    card.async = true;
    assertEquals(EntryType.OFFLINE_SWIPED, PaymentCardHelper.getEntryType(card));
    card.manualEntered = true;
    assertEquals(EntryType.OFFLINE_KEYED, PaymentCardHelper.getEntryType(card));
    card.async = false;
    assertEquals(EntryType.KEYED, PaymentCardHelper.getEntryType(card));
    try {
      PaymentCardHelper.getEntryType(null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void giftCardAccountNumberFollowsTheBinLayout() {
    // getAccountNumberFromTrack2 reports problems through these callbacks rather than throwing, so
    // the list records each one.
    final List<String> problems = new ArrayList<>();
    CoreGiftCardHelper.Track2TransactionExceptionProvider provider = new CoreGiftCardHelper.Track2TransactionExceptionProvider() {
      public void handleInvalidTrackLength() { problems.add("length"); }
      public void handleStringOutofBounds(StringIndexOutOfBoundsException e) { problems.add("bounds"); }
    };
    // ; bin(6) account(9) cd = exp(4) svc(3) pvki pvv(4) ld1 ld2 ld3(2) check(4) ?
    String valueLink = ";601056123456789" + "0=4912" + "101" + "1" + "2222" + "7" + "8" + "99" + "4321" + "?";
    // For a VALUELINK BIN the account number is assembled from the layout above: ld1, ld3, the
    // nine-digit account, then the check digits, giving 7 + 99 + 123456789 + 4321. The second
    // track simply yields the digits between the start sentinel and "=".
    assertEquals("7991234567894321", CoreGiftCardHelper.getAccountNumberFromTrack2(valueLink, provider));
    assertEquals("6050111234", CoreGiftCardHelper.getAccountNumberFromTrack2(";6050111234=4912?", provider));
    assertTrue(problems.isEmpty());

    // This cut-short VALUELINK track triggers two callbacks, and the later one is the
    // out-of-bounds report.
    CoreGiftCardHelper.getAccountNumberFromTrack2(";60105612345", provider);
    assertEquals(2, problems.size());
    assertEquals("bounds", problems.get(1));
    assertTrue(CoreGiftCardHelper.GiftCardBin.VALUELINK.containsBin("601056"));
    // containsBin on null returns false rather than throwing.
    assertFalse(CoreGiftCardHelper.GiftCardBin.MERCURY.containsBin(null));
  }
}
