/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.calvotro.core.api.terminal.emv;

public class SignedEmvConfig {
}
