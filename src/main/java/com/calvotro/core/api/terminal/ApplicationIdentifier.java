/*
 * Holds known EMV application identifiers as bytes, converted from hex text once when the enum
 * loads. valueOf(byte[]) checks them in declaration order and returns the first whose bytes start
 * the card's AID; a null array throws NullPointerException.
 */
package com.calvotro.core.api.terminal;

import com.calvotro.core.external.tlv.emv.Type;

import java.util.Arrays;

/**
 * EMV application identifiers (RID + PIX), from the public AID lists.
 */
public enum ApplicationIdentifier {
  DISCOVER("A0000003241010"),
  DINERS_CLUB_DISCOVER("A0000001523010"),
  DISCOVER_COMMON_DEBIT_AID("A0000001524010");

  private final byte[] aid;

  ApplicationIdentifier(String aid) {
    this.aid = Type.hexStringToByteArray(aid);
  }

  /**
   * A card AID may carry a longer PIX, so it matches by prefix; null when none matches.
   */
  public static ApplicationIdentifier valueOf(byte[] aid) {
    for (ApplicationIdentifier id : values()) {
      // Arrays.copyOf pads a shorter array with zeros, so the length check keeps a truncated AID
      // from being compared against padding.
      if (aid.length >= id.aid.length && Arrays.equals(id.aid, Arrays.copyOf(aid, id.aid.length))) {
        return id;
      }
    }
    return null;
  }
}
