// Stand-in for the platform SDK (com.calvotro.sdk): receipt settings, kept as JSON; toString() is
// the stored form that Create(String) reads back.
package com.calvotro.sdk;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiptProperties {
  private final JSONObject json;

  public ReceiptProperties() {
    this(new JSONObject());
  }

  private ReceiptProperties(JSONObject json) {
    this.json = json;
  }

  /** Null when the text is not a JSON object. */
  public static ReceiptProperties Create(String text) {
    try {
      return new ReceiptProperties(new JSONObject(text));
    } catch (JSONException | NullPointerException e) {
      return null;
    }
  }

  @Override
  public String toString() {
    return json.toString();
  }
}
