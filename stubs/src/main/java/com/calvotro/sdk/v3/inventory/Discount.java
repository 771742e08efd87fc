// Stand-in for the platform SDK (com.calvotro.sdk): an inventory discount (v3 record), made from and read as its JSON.
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.JSONifiable;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;

public class Discount extends JsonRecord implements JSONifiable {
  public static final JSONifiable.Creator<Discount> JSON_CREATOR = new JSONifiable.Creator<Discount>() {
    @Override
    public Discount create(JSONObject jsonObject) {
      return JsonRecord.of(Discount::new, jsonObject);
    }
  };

  @Override
  public JSONObject getJSONObject() {
    return json;
  }
}
