// Stand-in for the platform SDK (com.calvotro.sdk): the link of a tag to an order printer (v3 record, read only).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.printer.Printer;
import com.calvotro.stubs.sdk.JsonRecord;

public class TagPrinter extends JsonRecord {
  public Tag getTag() {
    return rec("tag", Tag::new);
  }

  public Printer getPrinter() {
    return rec("printer", Printer::new);
  }
}
