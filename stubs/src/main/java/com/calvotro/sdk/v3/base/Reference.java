// Stand-in for the platform SDK (com.calvotro.sdk): a reference to another record by id (v3 JSON).
package com.calvotro.sdk.v3.base;

import com.calvotro.stubs.sdk.JsonRecord;

public class Reference extends JsonRecord {
  public String getId() {
    return str("id");
  }

  public Reference setId(String id) {
    return set("id", id);
  }
}
