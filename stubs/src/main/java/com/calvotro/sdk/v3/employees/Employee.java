// Stand-in for the platform SDK (com.calvotro.sdk): an employee of the merchant (v3 record, kept as JSON).
package com.calvotro.sdk.v3.employees;

import com.calvotro.stubs.sdk.JsonRecord;

public class Employee extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public String getName() {
    return str("name");
  }

  public String getPin() {
    return str("pin");
  }

  public AccountRole getRole() {
    return enm("role", AccountRole.class);
  }
}
