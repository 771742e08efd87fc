// Stand-in for the platform SDK (com.calvotro.sdk): one payment, refund or credit with its time (v3 record).
package com.calvotro.sdk.v3.payments;

import com.calvotro.stubs.sdk.JsonRecord;

public class Transaction extends JsonRecord {
  public Long getCreatedTime() {
    return lng("createdTime");
  }

  public Payment getPayment() {
    return rec("payment", Payment::new);
  }

  public Refund getRefund() {
    return rec("refund", Refund::new);
  }

  public Credit getCredit() {
    return rec("credit", Credit::new);
  }

  public Transaction setCreatedTime(Long createdTime) {
    return set("createdTime", createdTime);
  }

  public Transaction setPayment(Payment payment) {
    return set("payment", payment);
  }

  public Transaction setRefund(Refund refund) {
    return set("refund", refund);
  }

  public Transaction setCredit(Credit credit) {
    return set("credit", credit);
  }
}
