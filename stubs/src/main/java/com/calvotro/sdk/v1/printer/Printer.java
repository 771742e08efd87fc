// Stand-in for the platform SDK (com.calvotro.sdk): a printer attached to the device, kept as JSON.
package com.calvotro.sdk.v1.printer;

import org.json.JSONObject;

public class Printer {
  private final JSONObject json;

  public Printer(JSONObject json) {
    this.json = json;
  }

  /** Null for a USB printer. */
  public String getMac() {
    return json.isNull("mac") ? null : json.optString("mac");
  }
}
