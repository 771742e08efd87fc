/*
 * Declares an enum without constants, so no value but null exists for it.
 */
package com.calvotro.core.api.payments;

public enum CardFunction {
}
