/*
 * Declares an empty class with nothing beyond what Object provides.
 */
package com.calvotro.core.api.payments;

public class VaultedCard {
}
