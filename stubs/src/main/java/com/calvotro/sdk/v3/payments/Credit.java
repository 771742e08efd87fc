// Stand-in for the platform SDK (com.calvotro.sdk): a manual credit (refund without a payment) (v3 record).
package com.calvotro.sdk.v3.payments;

import android.os.Parcelable;

import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

public class Credit extends JsonParcelable {
  public static final Parcelable.Creator<Credit> CREATOR = JsonRecord.creator(Credit::new, Credit.class);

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
