/*
 * Declares an empty class with no fields, constructors or methods of its own.
 */
package com.calvotro.core;

public class AndroidAppUsbDevice {
}
