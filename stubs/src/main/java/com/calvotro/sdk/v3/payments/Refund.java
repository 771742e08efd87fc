// Stand-in for the platform SDK (com.calvotro.sdk): a refund of a payment (v3 record).
package com.calvotro.sdk.v3.payments;

import android.os.Parcelable;

import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

public class Refund extends JsonParcelable {
  public static final Parcelable.Creator<Refund> CREATOR = JsonRecord.creator(Refund::new, Refund.class);

  public String getId() {
    return str("id");
  }

  public Long getAmount() {
    return lng("amount");
  }

  public Long getCreatedTime() {
    return lng("createdTime");
  }
}
