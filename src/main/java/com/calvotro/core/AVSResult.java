/*
 * Declares an empty class whose instances carry no fields or behaviour of their own.
 */
package com.calvotro.core;

public class AVSResult {
}
