// Stand-in for the platform SDK (com.calvotro.sdk): a customer's postal address (v1 record, kept as JSON).
package com.calvotro.sdk.v1.customer;

import com.calvotro.stubs.sdk.JsonRecord;

public class Address extends JsonRecord {
  Address() {
  }

  public String getId() {
    return str("id");
  }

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

  public static class Builder {
    private final Address record = new Address();

    private Builder put(String key, String value) {
      record.set(key, value);
      return this;
    }

    public Builder id(String id) {
      return put("id", id);
    }

    public Builder address1(String address1) {
      return put("address1", address1);
    }

    public Builder address2(String address2) {
      return put("address2", address2);
    }

    public Builder address3(String address3) {
      return put("address3", address3);
    }

    public Builder city(String city) {
      return put("city", city);
    }

    public Builder state(String state) {
      return put("state", state);
    }

    public Builder zip(String zip) {
      return put("zip", zip);
    }

    public Address build() {
      return JsonRecord.of(Address::new, copy(jsonOf(record)));
    }
  }
}
