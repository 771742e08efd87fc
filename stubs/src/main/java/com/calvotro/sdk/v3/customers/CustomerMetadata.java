// Stand-in for the platform SDK (com.calvotro.sdk): a customer's business name, note and birthday (v3 record, kept as JSON).
package com.calvotro.sdk.v3.customers;

import android.os.Parcelable;

import com.calvotro.sdk.JSONifiable;
import com.calvotro.stubs.sdk.JsonParcelable;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

public class CustomerMetadata extends JsonParcelable implements JSONifiable {
  public static final Parcelable.Creator<CustomerMetadata> CREATOR = JsonRecord.creator(CustomerMetadata::new, CustomerMetadata.class);

  public String getBusinessName() {
    return str("businessName");
  }

  public CustomerMetadata setBusinessName(String businessName) {
    return set("businessName", businessName);
  }

  public String getNote() {
    return str("note");
  }

  public boolean hasNote() {
    return has("note");
  }

  public CustomerMetadata setNote(String note) {
    return set("note", note);
  }

  public Integer getDobDay() {
    return integer("dobDay");
  }

  public CustomerMetadata setDobDay(Integer dobDay) {
    return set("dobDay", dobDay);
  }

  public Integer getDobMonth() {
    return integer("dobMonth");
  }

  public CustomerMetadata setDobMonth(Integer dobMonth) {
    return set("dobMonth", dobMonth);
  }

  /** Only the fields that were set, so a POST of it changes just those. */
  @Override
  public JSONObject getJSONObject() {
    return json;
  }
}
