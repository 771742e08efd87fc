// Stand-in for the platform SDK (com.calvotro.sdk): an order with its line items, payments, refunds and credits (v3 record).
package com.calvotro.sdk.v3.order;

import com.calvotro.sdk.v3.base.ServiceCharge;
import com.calvotro.sdk.v3.payments.Credit;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.Refund;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class Order extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public Long getCreatedTime() {
    return lng("createdTime");
  }

  public Long getTotal() {
    return lng("total");
  }

  /** The service charge applied to the order, or null. */
  public ServiceCharge getServiceCharge() {
    return rec("serviceCharge", ServiceCharge::new);
  }

  public List<LineItem> getLineItems() {
    return list("lineItems", LineItem::new);
  }

  public List<Payment> getPayments() {
    return list("payments", Payment::new);
  }

  public boolean isNotNullPayments() {
    return notNull("payments");
  }

  public List<Refund> getRefunds() {
    return list("refunds", Refund::new);
  }

  public List<Credit> getCredits() {
    return list("credits", Credit::new);
  }

  public Order setPayType(PayType payType) {
    return set("payType", payType);
  }
}
