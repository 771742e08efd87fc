// Stand-in for the platform SDK (com.calvotro.sdk): a customer's e-mail address (v1 record, kept as JSON).
package com.calvotro.sdk.v1.customer;

import com.calvotro.stubs.sdk.JsonRecord;

public class EmailAddress extends JsonRecord {
  EmailAddress() {
  }

  public String getId() {
    return str("id");
  }

  public String getEmailAddress() {
    return str("emailAddress");
  }

  public static class Builder {
    private final EmailAddress record = new EmailAddress();

    public Builder id(String id) {
      record.set("id", id);
      return this;
    }

    public Builder emailAddress(String emailAddress) {
      record.set("emailAddress", emailAddress);
      return this;
    }

    public EmailAddress build() {
      return JsonRecord.of(EmailAddress::new, copy(jsonOf(record)));
    }
  }
}
