// Stand-in for the platform SDK (com.calvotro.sdk): a customer's postal address (v3 record, kept as JSON).
package com.calvotro.sdk.v3.customers;

import com.calvotro.stubs.sdk.JsonRecord;

public class Address extends JsonRecord {
  public String getAddress1() {
    return str("address1");
  }

  public String getAddress2() {
    return str("address2");
  }

  public String getAddress3() {
    return str("address3");
  }

  public String getCity() {
    return str("city");
  }

  public String getState() {
    return str("state");
  }

  public String getZip() {
    return str("zip");
  }
}
