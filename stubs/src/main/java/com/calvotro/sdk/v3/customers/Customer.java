// Stand-in for the platform SDK (com.calvotro.sdk): a customer as the REST API answers it (v3 record, kept as JSON).
package com.calvotro.sdk.v3.customers;

import com.calvotro.sdk.JSONifiable;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

public class Customer extends JsonRecord implements JSONifiable {
  public static final JSONifiable.Creator<Customer> JSON_CREATOR = json -> JsonRecord.of(Customer::new, json);

  /** Present when read with expand=metadata. */
  public CustomerMetadata getMetadata() {
    return rec("metadata", CustomerMetadata::new);
  }

  @Override
  public JSONObject getJSONObject() {
    return json;
  }
}
