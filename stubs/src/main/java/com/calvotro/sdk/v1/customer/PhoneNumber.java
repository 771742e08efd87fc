// Stand-in for the platform SDK (com.calvotro.sdk): a customer's phone number (v1 record, kept as JSON).
package com.calvotro.sdk.v1.customer;

import com.calvotro.stubs.sdk.JsonRecord;

public class PhoneNumber extends JsonRecord {
  PhoneNumber() {
  }

  public String getId() {
    return str("id");
  }

  public String getPhoneNumber() {
    return str("phoneNumber");
  }

  public static class Builder {
    private final PhoneNumber record = new PhoneNumber();

    public Builder id(String id) {
      record.set("id", id);
      return this;
    }

    public Builder phoneNumber(String phoneNumber) {
      record.set("phoneNumber", phoneNumber);
      return this;
    }

    public PhoneNumber build() {
      return JsonRecord.of(PhoneNumber::new, copy(jsonOf(record)));
    }
  }
}
