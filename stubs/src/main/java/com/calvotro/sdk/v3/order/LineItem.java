// Stand-in for the platform SDK (com.calvotro.sdk): a line item of an order (v3 record).
package com.calvotro.sdk.v3.order;

import android.os.Parcelable;

import com.calvotro.sdk.v3.inventory.TaxRate;
import com.calvotro.sdk.v3.payments.LineItemPayment;
import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.List;

public class LineItem extends JsonParcelable {
  public static final Parcelable.Creator<LineItem> CREATOR = JsonRecord.creator(LineItem::new, LineItem.class);

  public LineItem() {
  }

  /** A deep copy. */
  public LineItem(LineItem other) {
    json = copy(other.json);
  }

  public String getId() {
    return str("id");
  }

  public String getName() {
    return str("name");
  }

  /** Unit price in cents. */
  public Long getPrice() {
    return lng("price");
  }

  public List<TaxRate> getTaxRates() {
    return list("taxRates", TaxRate::new);
  }

  public List<LineItemPayment> getPayments() {
    return list("payments", LineItemPayment::new);
  }

  public LineItem setPayments(List<LineItemPayment> payments) {
    return set("payments", payments);
  }
}
