// Stand-in for the platform SDK (com.calvotro.sdk): kinds of order printers.
package com.calvotro.sdk.v3.printer;

public enum PrinterType {
  MY_LOCAL
}
