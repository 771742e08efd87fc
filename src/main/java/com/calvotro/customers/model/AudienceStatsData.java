/*
 * Reads three audience counts from a JSON object once, at construction, and exposes them
 * read-only. A count that is missing or can't be read as a long is stored as 0, so one bad field
 * never fails the constructor.
 */
package com.calvotro.customers.model;

import org.json.JSONException;
import org.json.JSONObject;

public class AudienceStatsData {
  private final long regularAudienceCount;
  private final long totalAudienceCount;
  private final long vipAudienceCount;

  public AudienceStatsData(JSONObject jsonObject) throws JSONException {
    this.regularAudienceCount = getLongOrDefault(jsonObject, "regularAudienceCount");
    this.totalAudienceCount = getLongOrDefault(jsonObject, "totalAudienceCount");
    this.vipAudienceCount = getLongOrDefault(jsonObject, "vipAudienceCount");
  }

  public long getRegularAudienceCount() {
    return regularAudienceCount;
  }

  public long getTotalAudienceCount() {
    return totalAudienceCount;
  }

  public long getVipAudienceCount() {
    return vipAudienceCount;
  }

  private long getLongOrDefault(JSONObject jsonObject, String key) {
    // Because 0 is also the fallback, a real count of 0 and a missing count look the same to
    // callers.
    long value = 0;
    try {
      value = jsonObject.getLong(key);
    } catch (JSONException e) {
      // Fall through and return 0 as the default.
    }
    return value;
  }
}
