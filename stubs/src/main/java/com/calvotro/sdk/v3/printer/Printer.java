// Stand-in for the platform SDK (com.calvotro.sdk): an order printer (v3 JSON).
package com.calvotro.sdk.v3.printer;

import com.calvotro.stubs.sdk.JsonRecord;

public class Printer extends JsonRecord {
  public String getMac() {
    return str("mac");
  }

  public PrinterType getType() {
    return enm("type", PrinterType.class);
  }
}
