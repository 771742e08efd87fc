/*
 * Enumerates the ways card data can enter a payment, from swiping to contactless.
 */
package com.calvotro.core;

/**
 * The names are stored as text (PaymentRecord.Card.entryType), so they must not change.
 */
public enum EntryType {
  SWIPED, KEYED, OFFLINE_KEYED, OFFLINE_SWIPED, EMV_CONTACT, EMV_CONTACTLESS, MSD_CONTACTLESS, PINPAD_MANUAL_ENTRY
}
