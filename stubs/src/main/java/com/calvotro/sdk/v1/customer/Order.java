// Stand-in for the platform SDK (com.calvotro.sdk): a reference to one of a customer's orders (v1 record, kept as JSON).
package com.calvotro.sdk.v1.customer;

import com.calvotro.stubs.sdk.JsonRecord;

public class Order extends JsonRecord {
  Order() {
  }

  public String getId() {
    return str("id");
  }
}
