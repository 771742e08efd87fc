// Stand-in for the platform SDK (com.calvotro.sdk): the legacy merchant, kept as JSON
// (id, name, token, testing, employees [{id, pin}]), with the employee logged in on this device.
package com.calvotro.sdk;

import org.json.JSONArray;
import org.json.JSONObject;

public class Merchant {
  private final JSONObject json;
  private Employee activeEmployee;

  public Merchant(JSONObject json) {
    this.json = json;
  }

  private String string(String key) {
    return json.isNull(key) ? null : json.optString(key);
  }

  public String getId() {
    return string("id");
  }

  public String getName() {
    return string("name");
  }

  public String getToken() {
    return string("token");
  }

  public boolean isTesting() {
    return json.optBoolean("testing", false);
  }

  /** The employee whose PIN matches, or null. */
  public Employee findEmployee(String pin) {
    JSONArray employees = json.optJSONArray("employees");
    for (int i = 0; pin != null && employees != null && i < employees.length(); i++) {
      JSONObject employee = employees.optJSONObject(i);
      if (employee != null && pin.equals(employee.optString("pin", null))) {
        return new Employee(employee);
      }
    }
    return null;
  }

  public Employee getActiveEmployee() {
    return activeEmployee;
  }

  public void setActiveEmployee(Employee employee) {
    activeEmployee = employee;
  }
}
