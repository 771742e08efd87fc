package com.calvotro.core.api.payments;

import com.calvotro.core.CardType;
import com.calvotro.core.EntryType;
import com.calvotro.core.api.terminal.fd40.TransactionData;
import com.calvotro.core.internal.Lists;

import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PaymentCardHelper {

  static char[] BLANK_FIRST4 = {'X', 'X', 'X', 'X'};
  static char[] BLANK_FIRST6 = {'X', 'X', 'X', 'X', 'X', 'X'};

  private PaymentCardHelper() {
  }

  /**
   * Two hex digits make one byte, "4A" gives 0x4A. Odd-length input returns an empty array instead
   * of throwing. Non-hex characters make Character.digit return -1, which is folded into the byte
   * with no error.
   */
  private static byte[] hexStringToByteArray(String s) {
    byte[] data;
    int len = s.length();
    if (len % 2 != 0) {
      data = new byte[0];
    } else {
      data = new byte[len / 2];
      for (int j = 0; j < len; j += 2) {
        data[j / 2] = (byte) ((Character.digit(s.charAt(j),
            16) << 4) + Character.digit(s.charAt(j + 1), 16));
      }
    }
    return data;
  }

  private static String toAsciiString(String str){
    // The bytes are decoded with the platform default charset.
    return new String(hexStringToByteArray(str));
  }

  private static boolean isEmpty(String str) {
    return (str == null || str.length() == 0);
  }

  public static String getDukptSerial(PaymentCard card) {
    // An empty dukptSerial falls back to the ksn; null when neither is present. card must not be
    // null.
    return !isEmpty(card.dukptSerial) ? card.dukptSerial
        : card.transactionData != null && card.transactionData.ksn != null
            ? card.transactionData.ksn
            :
            null;
  }

  // returns the first6 of the card number
  // if only the first4 is known, will return the first4 followed by two Xs
  public static String getFirst6(PaymentCard card) {
    // we may have the first 6 of the pan
    if (!isEmpty(card.first4)) {
      // this really appears to contain the first 6 of the pan, report it
      if (card.first4.length() == 6) {
        return card.first4;
      }
      // this really appears to contain the first 4 of the pan, add two 'X's to the end
      if (card.first4.length() == 4) {
        return card.first4 + "XX";
      }
    }
    // trx data may have the first 6
    if (card.transactionData != null) {
      // A first4 of any other length is ignored. Sources are tried as EMV tag 57, track 1, track
      // 2, then masked manual PAN; the first that parsed a first6 wins.
      PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(card.transactionData);
      if (emvTrack2.first6 != null) return emvTrack2.first6;

      PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
      if (msrTrack1.first6 != null) return msrTrack1.first6;

      PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(card.transactionData);
      if (msrTrack2.first6 != null) return msrTrack2.first6;

      PaymentCardHelper.MaskedManualPan maskedManualPan = new PaymentCardHelper.MaskedManualPan(card.transactionData);
      if (maskedManualPan.first6 != null) return maskedManualPan.first6;
    }

    String first6 = getFirst6FromTrack(card.maskedTrack1, card.maskedTrack2);

    // We don't have a first6; just report 6 Xes
    return (first6 != null) ? first6 : "XXXXXX";
  }

  // returns the panLength of the card number
  public static int getPanLength(PaymentCard card) {
    // trx data may have the panLength
    if (card.transactionData != null) {
      PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(card.transactionData);
      if (emvTrack2.panLength > 0) return emvTrack2.panLength;

      PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
      if (msrTrack1.panLength > 0) return msrTrack1.panLength;

      PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(card.transactionData);
      if (msrTrack2.panLength > 0) return msrTrack2.panLength;

      PaymentCardHelper.MaskedManualPan maskedManualPan = new PaymentCardHelper.MaskedManualPan(card.transactionData);
      if (maskedManualPan.panLength > 0) return maskedManualPan.panLength;
    }

    // Default length is 16
    return 16;
  }

  // returns the card number masked with "X"s, followed by the last4
  public static String getMaskedPan(PaymentCard card) {
    String last4 = getLast4(card);
    int panLength = getPanLength(card);
    // Builds panLength-4 'X's and appends last4: panLength 16 and last4 "1234" give
    // "XXXXXXXXXXXX1234". A panLength under 4 makes the array size negative and throws.
    return new String(new char[panLength-4]).replace("\0", "X") + last4;
  }

  // returns the service code, like "101"
  public static String getServiceCode(PaymentCard card) {
    if (card.transactionData != null) {
      PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(card.transactionData);
      if (emvTrack2.serviceCode != null) {
        return emvTrack2.serviceCode;
      }

      PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
      if (msrTrack1.serviceCode != null) {
        return msrTrack1.serviceCode;
      }

      PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(card.transactionData);
      if (msrTrack2.serviceCode != null) {
        return msrTrack2.serviceCode;
      }
    }

    return null;
  }

  public static String getExpirationFromTrack(String maskedTrack1, String maskedTrack2) {
    // expiration date is also in EMV Track 2
    PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(maskedTrack2);
    if ((emvTrack2.expireMonth != null) && (emvTrack2.expireYear != null)) {
      // The result is MMYY: a track expiry of "2512" gives month "12" and year "25", returned as
      // "1225".
      return emvTrack2.expireMonth + emvTrack2.expireYear;
    }

    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if ((msrTrack1.expireMonth != null) && (msrTrack1.expireYear != null)) {
      return msrTrack1.expireMonth + msrTrack1.expireYear;
    }

    PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(maskedTrack2);
    if ((msrTrack2.expireMonth != null) && (msrTrack2.expireYear != null)) {
      return msrTrack2.expireMonth + msrTrack2.expireYear;
    }

    return null;
  }

  public static String getNameFromTrack(String maskedTrack1) {
    // Use track1 for name
    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.name != null) {
      return msrTrack1.name;
    }
    return null;
  }

  public static String getFirstNameFromTrack(String maskedTrack1) {
    // Use track1 for name
    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.first != null) {
      return msrTrack1.first;
    }
    return null;
  }

  public static String getLastNameFromTrack(String maskedTrack1) {
    // Use track1 for name
    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.last != null) {
      return msrTrack1.last;
    }
    return null;
  }

  // try and pull from the EMV, and then the track data
  public static String getLast4FromTrack(String maskedTrack1, String maskedTrack2) {
    PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(maskedTrack2);
    if (emvTrack2.last4 != null) return emvTrack2.last4;

    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.last4 != null) return msrTrack1.last4;

    PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(maskedTrack2);
    if (msrTrack2.last4 != null) return msrTrack2.last4;

    PaymentCardHelper.MaskedManualPan maskedManualPan = new PaymentCardHelper.MaskedManualPan(maskedTrack2);
    // first6 and last4 are set together on a match, so a non-null first6 means last4 is set too.
    if (maskedManualPan.first6 != null) {
      return maskedManualPan.last4;
    }

    return null;
  }

  // returns the first6 of the card number from the track data, or null
  public static String getFirst6FromTrack(String maskedTrack1, String maskedTrack2) {
    // we may have just the masked trackData, use the pattern from EMV to pull first6
    PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(maskedTrack2);
    if (emvTrack2.first6 != null) {
      return emvTrack2.first6;
    }

    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.first6 != null) {
      return msrTrack1.first6;
    }

    PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(maskedTrack2);
    if (msrTrack2.first6 != null) {
      return msrTrack2.first6;
    }

    PaymentCardHelper.MaskedManualPan maskedManualPan = new PaymentCardHelper.MaskedManualPan(maskedTrack2);
    if (maskedManualPan.first6 != null) {
      return maskedManualPan.first6;
    }

    return null;
  }

  // returns the service code, like "101"
  public static String getServiceCodeFromTrack(String maskedTrack1, String maskedTrack2) {
    PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(maskedTrack2);
    if (emvTrack2.serviceCode != null) {
      return emvTrack2.serviceCode;
    }

    PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(maskedTrack1);
    if (msrTrack1.serviceCode != null) {
      return msrTrack1.serviceCode;
    }

    PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(maskedTrack2);
    if (msrTrack2.serviceCode != null) {
      return msrTrack2.serviceCode;
    }

    return null;
  }

  private static String stripLeading(String input, String toStrip) {
    String output = input;
    if (output.startsWith(toStrip)) {
      int i = output.indexOf(toStrip);
      output = output.substring(i + 1, output.length());
    }
    return output;
  }

  private static String stripLeadingMeta(String input, String toStrip, String toStripEscaped) {
    String output = input;
    if (output.trim().startsWith(toStrip)) {
      String[] p = output.split(toStripEscaped);
      output = p[1];
    }
    return output;
  }

  public static String getFirst4(PaymentCard card) {
    // getFirst6 always returns at least six characters (a 6-character first4, first4 plus "XX", a
    // 6-digit group or "XXXXXX"), so substring(0, 4) stays in range.
    return getFirst6(card).substring(0, 4);
  }


  public static String getLast4(PaymentCard card) {
    String last4 = null;
    // we may have the last4 of the pan
    if (!isEmpty(card.last4)) {
      last4 = card.last4;
    } else {
      // trx data may have the last4
      if (card.transactionData != null) {
        PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(card.transactionData);
        if (emvTrack2.last4 != null) return emvTrack2.last4;

        PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
        if (msrTrack1.last4 != null) return msrTrack1.last4;

        PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(card.transactionData);
        if (msrTrack2.last4 != null) return msrTrack2.last4;

        PaymentCardHelper.MaskedManualPan maskedManualPan = new PaymentCardHelper.MaskedManualPan(card.transactionData);
        if (maskedManualPan.last4 != null) return maskedManualPan.last4;
      }
      // Falls back to the masked track fields, then to "XXXX" rather than null.
      last4 = getLast4FromTrack(card.maskedTrack1, card.maskedTrack2);
      if (last4 == null) {
        last4 = "XXXX";
      }
    }
    return last4;
  }

  public static String getName(PaymentCard card) {

    String name = null;
    // use the name if supplied
    if (!isEmpty(card.cardholderName)) {
      name = card.cardholderName;
    } else {
      // Pull the name from EMV and Track1
      if (card.transactionData != null) {
        PaymentCardHelper.EmvCardholder emvCardholder = new PaymentCardHelper.EmvCardholder(card.transactionData);
        if (emvCardholder.name != null) {
          return emvCardholder.name;
        }
        PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
        if (msrTrack1.name != null) {
          return msrTrack1.name;
        }
      }
      // May return null when no source holds a name.
      name = getNameFromTrack(card.maskedTrack1);
    }
    return name;
  }

  public static String getFirstName(PaymentCard card) {

    String name = null;
    // use the name if supplied
    if (!isEmpty(card.firstName)) {
      name = card.firstName;
    } else {
      // Pull the name from EMV and Track1
      if (card.transactionData != null) {
        PaymentCardHelper.EmvCardholder emvCardholder = new PaymentCardHelper.EmvCardholder(card.transactionData);
        if (emvCardholder.first != null) {
          return emvCardholder.first;
        }
        PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
        if (msrTrack1.first != null) {
          return msrTrack1.first;
        }
      }
      name = getFirstNameFromTrack(card.maskedTrack1);
    }
    return name;
  }

  public static String getLastName(PaymentCard card) {

    String name = null;
    // use the name if supplied
    if (!isEmpty(card.lastName)) {
      name = card.lastName;
    } else {
      // Pull the name from EMV and Track1
      if (card.transactionData != null) {
        PaymentCardHelper.EmvCardholder emvCardholder = new PaymentCardHelper.EmvCardholder(card.transactionData);
        if (emvCardholder.last != null) {
          return emvCardholder.last;
        }
        PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
        if (msrTrack1.last != null) {
          return msrTrack1.last;
        }
      }
      name = getLastNameFromTrack(card.maskedTrack1);
    }
    return name;
  }

  public static String getExpiration(PaymentCard card) {
    String exp = null;
    // A null card returns null here, while the other card getters dereference it.
    if (card == null) return null;

    // use the expiration if supplied
    if (!isEmpty(card.exp)) {
      exp = card.exp;
    } else {
      // Pull the expiration from EMV and the tracks
      if (card.transactionData != null) {
        PaymentCardHelper.EmvTrack2 emvTrack2 = new PaymentCardHelper.EmvTrack2(card.transactionData);
        if ((emvTrack2.expireMonth != null) && (emvTrack2.expireYear != null)) {
          return String.format("%s%s", emvTrack2.expireMonth, emvTrack2.expireYear);
        }
        PaymentCardHelper.MsrTrack1 msrTrack1 = new PaymentCardHelper.MsrTrack1(card.transactionData);
        if ((msrTrack1.expireMonth != null) && (msrTrack1.expireYear != null)) {
          return String.format("%s%s", msrTrack1.expireMonth, msrTrack1.expireYear);
        }
        PaymentCardHelper.MsrTrack2 msrTrack2 = new PaymentCardHelper.MsrTrack2(card.transactionData);
        if ((msrTrack2.expireMonth != null) && (msrTrack2.expireYear != null)) {
          return String.format("%s%s", msrTrack2.expireMonth, msrTrack2.expireYear);
        }
      }
      exp = getExpirationFromTrack(card.maskedTrack1, card.maskedTrack2);
    }
    return exp;
  }

  // infer the EntryType from the card
  public static EntryType getEntryType(PaymentCard card) {

    if (card == null) {
      throw new IllegalArgumentException("Card must not be null");
    }

    // prefer to infer this from the transaction ..
    if (card.transactionData != null) {
      if (card.transactionData.txResult != null) {
        // The entry type from txResult wins over the manualEntered and async flags; a null result
        // falls through to them.
        EntryType et = card.transactionData.txResult.toEntryType();
        if (et != null) {
          return et;
        }
      }
    }

    // now, we'll return whatever is left ...
    if (card.manualEntered) {
      // async marks offline entry: manual plus async gives OFFLINE_KEYED, async alone
      // OFFLINE_SWIPED, otherwise KEYED or SWIPED.
      if (card.async) {
        return EntryType.OFFLINE_KEYED;
      }
      return EntryType.KEYED;
    }

    if (card.async) {
      return EntryType.OFFLINE_SWIPED;
    }
    return EntryType.SWIPED;
  }

  public static CardType getCardType(String cardNumber) {
    CardType result;
    if (cardNumber == null || cardNumber.length() < 4) {
      result = CardType.UNKNOWN;
    } else {
      try {
        // Non-digit characters (parseInt throws) and inputs too short for the digits being read,
        // such as "5004", which reaches cardNumber[4], throw inside and become UNKNOWN here.
        result = PaymentCardHelper.getCardType(cardNumber.toCharArray());
      } catch (Exception e) {
        result = CardType.UNKNOWN;
      }
    }
    return result;
  }

  // infers the card brand from the leading digits of the card number
  private static CardType getCardType(char[] cardNumber) throws Exception {
    if (cardNumber == null || cardNumber.length < 4) {
      throw new IllegalArgumentException("Invalid card swipe/number.");
    }

    // Check for blank/empty first 4 or 6 digits
    if (Arrays.equals(cardNumber, PaymentCardHelper.BLANK_FIRST4)
        || Arrays.equals(cardNumber, PaymentCardHelper.BLANK_FIRST6)) {
      // Only exact 4- or 6-character 'X' placeholders match here; other 'X'-filled values fall
      // through and still end as UNKNOWN.
      return CardType.UNKNOWN;
    }

    CardType cardType;

    // mastercard 2-series range
    if (cardNumber[0] == '2' && PaymentCardHelper.matchesBINOrRange(new String(cardNumber), "222100-272099")){
      // Checked before the single-digit rules. matchesBINOrRange compares only the first six
      // digits, so "2221001234567890" is read as 222100 and falls in range; a non-digit among
      // those six makes parseInt throw, which the public overload turns into UNKNOWN.
      cardType = CardType.MC;
    }
    // visa
    else if (cardNumber[0] == '4') {
      cardType = CardType.VISA;
    }

    // mastercard
    else if (cardNumber[0] == '5' && cardNumber[1] >= '1' && cardNumber[1] <= '5') {
      cardType = CardType.MC;
    }
    // amex
    else if (cardNumber[0] == '3' && (cardNumber[1] == '4' || cardNumber[1] == '7')) {

      cardType = CardType.AMEX;
    }

    // diner's club
    else if (cardNumber[0] == '3' && (cardNumber[1] == '6' || cardNumber[1] == '8' || cardNumber[1] == '9')) {
      cardType = CardType.DINERS_CLUB;
    }
    // discover
    else if (cardNumber[0] == '6' && cardNumber[1] == '5') {
      cardType = CardType.DISCOVER;
    } else {
      if (cardNumber[0] == '3') {
        // Reached only for '3' prefixes not already taken by 34, 36, 37, 38 or 39.
        int prefix4 = Integer.parseInt(new String(Arrays.copyOfRange(cardNumber, 0, 4)));
        //JCB
        if (prefix4 >= 3528 && prefix4 <= 3589) {
          return CardType.JCB;
        }
        //diners club continued
        if (prefix4 >= 3000 && prefix4 <= 3059) {
          return CardType.DINERS_CLUB;
        }
        if (prefix4 >= 3090 && prefix4 <= 3099) {
          return CardType.DINERS_CLUB;
        }
      }

      // These prefix ranges are checked before the 6-digit gift card and EBT lists, so a ready
      // range match always wins over a listed BIN.
      if (cardNumber[0] == '6' || cardNumber[0] == '3') {
        int prefix3 = Integer.parseInt(new String(Arrays.copyOfRange(cardNumber, 0, 3)));
        //carte blanche
        if (prefix3 >= 300 && prefix3 <= 305) {
          return CardType.CARTE_BLANCHE;
        }
        // discover continued
        if (prefix3 >= 644 && prefix3 <= 649) {
          return CardType.DISCOVER;
        }
        int prefix4 = Integer.parseInt(new String(Arrays.copyOfRange(cardNumber, 0, 4)));
        if (prefix4 == 6011 || prefix4 == 6240 || prefix4 == 6282) {
          return CardType.DISCOVER;
        }
        if (prefix4 >= 6221 && prefix4 <= 6229) {
          return CardType.DISCOVER;
        }
      }

      // The lists run before the Maestro rules below, so listed BINs starting 50, 57, 58, 60, 61
      // or 62 are reported as GIFT_CARD or EBT rather than MAESTRO. contains() boxes prefix6 and
      // compares by value.
      if (cardNumber.length >= 6) {
        int prefix6 = Integer.parseInt(new String(Arrays.copyOfRange(cardNumber, 0, 6)));
        //gift card
        if (Lists.newArrayList(601056,
            603753,
            605011,
            611160,
            611161,
            611162,
            611163,
            611164,
            611165,
            611166,
            611167,
            611168,
            611169,
            610510,
            610511,
            610512,
            610513,
            610514,
            610515,
            610516,
            610517,
            610518,
            610519,
            603359,
            603571,
            603225,
            601334,
            627209,
            627361,
            627622
        ).contains(prefix6)) {
          return CardType.GIFT_CARD;
        }
        // EBT
        if (Lists.newArrayList(507680, //California EBT range
            507695, //California EBT range
            507706, //California EBT range
            610093, //California EBT range
            507719, //California EBT range
            507681, //California EBT range
            600890, //California EBT range
            507707, //California EBT range
            507713, //California EBT range
            508139, //Texas EBT range
            508148,
            578036, //Texas EBT range
            507698, //Illinois EBT range
            507692, //Illinois EBT range
            601453, //Illinois EBT range
            507704, //Illinois EBT range
            627485, //Illinois EBT range
            601413, //Nevada EBT range
            507709, //Arizona EBT range
            504476, //South Carolina EBT range
            507703, //Alaska EBT range
            600528, //Virginia EBT range
            600875, //Minnesota EBT range
            507711, //Vermont EBT range
            610423, //Nebraska EBT range
            507718,
            507683, //Maine EBT range
            507714, //Oregon EBT range
            507716, //Oregon EBT range
            507715, //Pennsylvania EBT range
            507701, //New Mexico EBT range
            610434,
            586616,
            600486,
            508161,
            508132,
            507700,
            508147,
            507693,
            600760,
            507712,
            507682,
            610470,
            508132,
            507702,
            610098,
            507721,
            601036,
            507705,
            622044,
            507710,
            507720,
            507708,
            505349
        ).contains(prefix6)) {
          return CardType.EBT;
        }
      }

      // 500427 and 500428 are reported as VISA
      if (cardNumber[0] == '5' && (cardNumber[1] == '0' && cardNumber[2] == '0' && cardNumber[3] == '4' && cardNumber[4] == '2' && (cardNumber[5] == '7' || cardNumber[5] == '8'))) {
        // Must stay ahead of the Maestro '50' branch, which would otherwise claim these BINs.
        // Input under six characters that starts with "5004" throws here and ends as UNKNOWN.
        cardType = CardType.VISA;
      }

      // Maestro - 5 0,6,7,8,9
      else if (cardNumber[0] == '5' && (cardNumber[1] == '0' || cardNumber[1] == '6' || cardNumber[1] == '7' || cardNumber[1] == '8' || cardNumber[1] == '9')) {

        cardType = CardType.MAESTRO;
      }

      // Maestro - 6 0,1,2,3,4,7
      else if (cardNumber[0] == '6' && (cardNumber[1] == '0' || cardNumber[1] == '1' || cardNumber[1] == '2' || cardNumber[1] == '3' || cardNumber[1] == '4' || cardNumber[1] == '7')) {
        cardType = CardType.MAESTRO;
      } else {
        cardType = CardType.UNKNOWN;
      }
    }

    return cardType;
  }

  public static class Names {
    public String first = null;
    public String last = null;
  }

  private static class EmvCardholder {
    private String name = null;
    private String first = null;
    private String last = null;

    EmvCardholder(TransactionData transactionData) {
      if (transactionData != null && transactionData.iccCardholderName != null) {
        // The EMV cardholder name is always hex-decoded; the track parsers first try the raw text.
        byte[] b = hexStringToByteArray(transactionData.iccCardholderName);
        String name = new String(b);
        capture(name);
      }
    }

    EmvCardholder(String iccCardholderName) {
      capture(iccCardholderName);
    }

    private void capture(String name) {
      this.name = name;
      Names names = parseNames(name);
      first = names.first;
      last = names.last;
    }
  }

  public static class MsrTrack1 {
    /**
     * The PAN part is optional, so a track holding only "^NAME^YYMM" still yields name and expiry
     * while first6, last4 and panLength stay unset. For "B412345XXXXXX1234^DOE/JOHN^2512101" the
     * greedy middle gives back the last four digits before '^', so panLength is 6+6+4 = 16.
     */
    private final Pattern PATTERN = Pattern.compile("(?:(\\d{6})(.+)(\\d{4}))?\\^(.{2,26})\\^(\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String name = null;
    public String first = null;
    public String last = null;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;

    public MsrTrack1(TransactionData transactionData) {
      if (transactionData != null) {
        parse(transactionData.msrMaskedTrack1);
      }
    }

    public MsrTrack1(String msrMaskedTrack1) {
      parse(msrMaskedTrack1);
    }

    private void parse(String msrMaskedTrack1) {
      if (msrMaskedTrack1 != null) {
        // try to parse masked trackData
        Matcher m = PATTERN.matcher(msrMaskedTrack1);

        // if not a match, convert hex to ascii, and try again
        if (m.find()) {
          capture(m);
        } else {
          // Text that doesn't match as-is is read as hex-encoded ASCII, e.g. "3D" becomes '='.
          // Odd-length input decodes to an empty string, so the second find() fails and every
          // field keeps its null or 0 default.
          String msrMaskedTrack1Ascii = PaymentCardHelper.toAsciiString(msrMaskedTrack1);
          m = PATTERN.matcher(msrMaskedTrack1Ascii);
          if (m.find()) {
            capture(m);
          }
        }
      }
    }

    private void capture(Matcher m) {
      first6 = m.group(1);
      String last9Fill = m.group(2);
      last4 = m.group(3);
      name = m.group(4);
      Names names = parseNames(name);
      first = names.first;
      last = names.last;
      // Tracks store expiry as YYMM, so group 5 is the year and group 6 the month.
      expireYear = m.group(5);
      expireMonth = m.group(6);
      serviceCode = m.group(7);

      if ((first6 != null) && (last9Fill != null) && (last4 != null)) {
        panLength = first6.length() + last9Fill.length() + last4.length();
      }
    }
  }

  public static class MaskedManualPan {
    private final Pattern PATTERN = Pattern.compile("(\\d{6})\\*+(\\d{4})");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;

    public MaskedManualPan(TransactionData transactionData) {
      if (transactionData != null) {
        parse(transactionData.maskedManualPan);
      }
    }

    public MaskedManualPan(String maskedManualPan) {
      parse(maskedManualPan);
    }

    private void parse(String maskedManualPan) {
      if (maskedManualPan != null) {
        // The pattern is tried only against the hex-decoded text, never the raw string.
        String maskedManualPanAscii = PaymentCardHelper.toAsciiString(maskedManualPan);
        Matcher m = PATTERN.matcher(maskedManualPanAscii);
        if (m.find()) {
          first6 = m.group(1);
          last4 = m.group(2);
          panLength = m.group().length();
        }
      }
    }
  }

  public static class MsrTrack2 {
    /**
     * Matches only when the middle digits are masked with '*'; a track 2 without '*' never
     * matches. For "412345******1234=2512101" panLength is 6+6+4 = 16.
     */
    private final Pattern PATTERN = Pattern.compile("(\\d{6})(\\*+)(\\d{4})=(\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;

    public MsrTrack2(TransactionData transactionData) {
      if (transactionData != null) {
        parse(transactionData.msrMaskedTrack2);
      }
    }

    public MsrTrack2(String msrMaskedTrack2) {
      parse(msrMaskedTrack2);
    }

    private void parse(String msrMaskedTrack2) {
      if (msrMaskedTrack2 != null) {
        // Try to parse masked trackData
        Matcher m = PATTERN.matcher(msrMaskedTrack2);

        // if not a match, convert hex to ascii, and try again
        if (m.find()) {
          capture(m);
        } else {
          String msrMaskedTrack2Ascii = PaymentCardHelper.toAsciiString(msrMaskedTrack2);
          m = PATTERN.matcher(msrMaskedTrack2Ascii);
          if (m.find()) {
            capture(m);
          }
        }
      }
    }

    private void capture(Matcher m) {
      first6 = m.group(1);
      String last9Fill = m.group(2);
      last4 = m.group(3);
      expireYear = m.group(4);
      expireMonth = m.group(5);
      serviceCode = m.group(6);

      if ((first6 != null) && (last9Fill != null) && (last4 != null)) {
        panLength = first6.length() + last9Fill.length() + last4.length();
      }
    }
  }

  public static class EmvTrack2 {
    /**
     * Matches masked EMV tag 57 text, where 'D' separates the PAN from the expiry and the masked
     * middle must end in at least one 'F'. For "412345FFFFFF1234D2512101" this gives first6
     * "412345", last4 "1234", year "25", month "12", service code "101" and panLength 6+6+4 = 16.
     */
    private final Pattern PATTERN = Pattern.compile("(\\d{6})(.*?[fF]+)(\\d{4})[dD](\\d{2})(\\d{2})(\\d{3})?");
    public String first6 = null;
    public String last4 = null;
    public int panLength = 0;
    public String expireMonth = null;
    public String expireYear = null;
    public String serviceCode = null;

    public EmvTrack2(TransactionData transactionData) {
      if (transactionData != null) {
        parse(transactionData.iccMaskedEmv57);
      }
    }

    public EmvTrack2(String iccMaskedEmv57) {
      parse(iccMaskedEmv57);
    }

    private void parse(String iccMaskedEmv57) {
      if (iccMaskedEmv57 != null) {
        // Try to get values from masked trackData
        Matcher m = PATTERN.matcher(iccMaskedEmv57);

        // if not a match, convert hex to ascii, and try again
        if (m.find()) {
          capture(m);
        } else {
          String iccMaskedEmv57Ascii = PaymentCardHelper.toAsciiString(iccMaskedEmv57);
          m = PATTERN.matcher(iccMaskedEmv57Ascii);
          if (m.find()) {
            capture(m);
          }
        }
      }
    }

    private void capture(Matcher m) {
      first6 = m.group(1);
      String last9Fill = m.group(2);
      last4 = m.group(3);
      expireYear = m.group(4);
      expireMonth = m.group(5);
      serviceCode = m.group(6);

      if ((first6 != null) && (last9Fill != null) && (last4 != null)) {
        panLength = first6.length() + last9Fill.length() + last4.length();
      }
    }
  }

  /**
   * Track names are LAST/FIRST: "DOE/JOHN" gives last "DOE" and first "JOHN". With no slash, or
   * three or more parts, the whole string becomes last. split drops trailing empty parts, so
   * "DOE/" gives only last "DOE", "/JOHN" gives an empty last, and "/" alone is kept whole as
   * last.
   */
  public static Names parseNames(String nameString) {
    Names names = new PaymentCardHelper.Names();

    if (nameString != null) {
      String[] nameArr = nameString.split("/");
      if (nameArr.length == 0) {
        names.last = nameString;
      } else if (nameArr.length == 1) {
        names.last = nameArr[0];
      } else if (nameArr.length == 2) {
        names.last = nameArr[0];
        names.first = nameArr[1];
      } else {
        names.last = nameString;
      }
    }

    // trim the names, just in case
    if (names.last != null) {
      names.last = names.last.trim();
    }
    if (names.first != null) {
      names.first = names.first.trim();
    }

    return names;
  }

  /**
   * Returns true if the cardStart parameter matches the defined BIN range or BIN.
   * Will throw IllegalArgumentException if either parameter cannot be parsed as a number.
   *
   * @param cardStart - the start of the card number to test, typically bin + some digits
   * @param binPrefix - the bin prefix to query against.  Supports a fixed prefix value,
   *                  or a BIN range - for example: 1234-6789
   * @return true if the card number appears to fall within the passed in BIN range, false otherwise
   */
  public static boolean matchesBINOrRange (String cardStart, String binPrefix) {

    boolean result = false;
    if (cardStart == null || cardStart.trim().length() == 0 ||
        binPrefix == null || binPrefix.trim().length() == 0) {
      return false;
    }
    // Only the first character is checked; a later non-digit makes parseInt throw
    // NumberFormatException instead.
    if (!cardStart.matches("[0-9].*") || !binPrefix.matches("[0-9].*")) {
      throw new IllegalArgumentException("Passed argument cannot be parsed as a number");
    }
    int rangeStart, rangeEnd;
    String startString, endString;

    if (binPrefix.indexOf('-') >= 0) {
      String[] startAndEnd = binPrefix.split("-");
      startString = startAndEnd[0];
      endString = startAndEnd[1];
    } else {
      startString = binPrefix;
      endString = binPrefix;
    }
    // The start bound is padded with '0' and the end with '9', so a short bound covers every
    // longer number under it: "1234-67" compares as 1234..6799. The card start is padded with '0'
    // or cut to the same width, so "2221" against "222100-272099" reads as 222100.
    int numDigitsStart = startString.length();
    int numDigitsEnd = endString.length();

    // pad everything to the length of the largest passed in number (does not matter which)
    int numDigitsToCompare = Math.max(numDigitsStart, numDigitsEnd);
    // Create our padded char[]'s, one for the start, and one for the end

    char[] rangeStartArr = createArrayForCompare(startString, numDigitsToCompare, '0');  // pad trailing with 0's
    char[] rangeEndArr = createArrayForCompare(endString, numDigitsToCompare, '9');     // pad trailing with 9's
    char[] cardNbrArr = createArrayForCompare(cardStart, numDigitsToCompare, '0');      // pad trailing with 0's

    // Convert back to Strings and attempt to translate to integers
    rangeStart = Integer.parseInt(new String(rangeStartArr));
    // Ten or more digits can exceed int range and make parseInt throw NumberFormatException.
    rangeEnd = Integer.parseInt(new String(rangeEndArr));
    int cardNbr = Integer.parseInt(new String(cardNbrArr));
    // Compare
    if (cardNbr >= rangeStart && cardNbr <= rangeEnd) {
      result = true;
    }
    return result;
  }

  /**
   * Copies toCompare into a fixed width, dropping extra characters and filling the rest with pad:
   * ("41", 4, '0') gives "4100".
   */
  private static char[] createArrayForCompare(String toCompare, int digits, char pad) {
    char[] result = new char[digits];
    for (int i = 0; i<digits; i++) {
      if (i < toCompare.length()) {
        result[i] = toCompare.charAt(i);
      }
      else {
        result[i] = pad;
      }
    }
    return result;
  }

}
