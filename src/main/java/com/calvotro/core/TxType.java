/*
 * Declares an enum with no constants, so only null can hold its type.
 */
package com.calvotro.core;

public enum TxType {
}
