/*
 * Enumerates card brands and kinds, with UNKNOWN declared first.
 */
package com.calvotro.core;

public enum CardType {
  UNKNOWN, MC, VISA, AMEX, DINERS_CLUB, DISCOVER, JCB, CARTE_BLANCHE, GIFT_CARD, EBT, MAESTRO
}
