// Stand-in for the platform SDK (com.calvotro.sdk): a payment of an order (v3 record).
package com.calvotro.sdk.v3.payments;

import android.os.Parcelable;

import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class Payment extends JsonParcelable {
  public static final Parcelable.Creator<Payment> CREATOR = JsonRecord.creator(Payment::new, Payment.class);

  public String getId() {
    return str("id");
  }

  public Long getAmount() {
    return lng("amount");
  }

  public Long getCreatedTime() {
    return lng("createdTime");
  }

  public Long getTipAmount() {
    return lng("tipAmount");
  }

  public List<LineItemPayment> getLineItemPayments() {
    return list("lineItemPayments", LineItemPayment::new);
  }

  public Payment setId(String id) {
    return set("id", id);
  }

  public Payment setAmount(Long amount) {
    return set("amount", amount);
  }
}
