// Stand-in for the platform SDK (com.calvotro.sdk): the legacy employee, kept as JSON (id, pin).
package com.calvotro.sdk;

import org.json.JSONObject;

public class Employee {
  private final JSONObject json;

  public Employee(JSONObject json) {
    this.json = json;
  }

  public String getId() {
    return json.isNull("id") ? null : json.optString("id");
  }
}
