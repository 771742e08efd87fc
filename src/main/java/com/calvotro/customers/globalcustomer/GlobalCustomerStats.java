/*
 * Holds one customer's loyalty figures (tier, visit and point counts, perks and last feedback),
 * parsed from a JSON object or left all null by the no-argument constructor. Only cloverCustomerId
 * is required: a missing value makes getString throw JSONException out of the constructor. Every
 * other field goes through a getXOrNull helper that turns a missing or wrongly typed value into
 * null. The two timestamps are nested objects whose iMillis field holds the milliseconds.
 */
package com.calvotro.customers.globalcustomer;

import android.support.annotation.Nullable;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCustomerStats implements Serializable {
  /**
   * Values for comparing lastFeedbackMood; parsing stores whatever string the JSON holds.
   */
  public static final String BAD_MOOD = "BAD";
  public static final String NEUTRAL_MOOD = "NEUTRAL";
  public static final String GOOD_MOOD = "GOOD";
  public final String cloverCustomerId;
  @Nullable
  public final Integer currentTierLevel;
  @Nullable
  public final Integer currentTierMinVisitCount;
  @Nullable
  public final Long currentTierReachedAt;
  @Nullable
  public final Long lastFeedbackAt;
  @Nullable
  public final String lastFeedbackMood;
  @Nullable
  public final Integer lifetimePointsCount;
  @Nullable
  public final Integer nextTierMinVisitCount;
  @Nullable
  public final Integer perksAvailableCount;
  @Nullable
  public final Integer perksRedeemedCount;
  @Nullable
  public final Integer pointsAvailable;
  @Nullable
  public final Integer visitCount;

  /**
   * The fields are final, so each must be assigned; all, cloverCustomerId included, are null here.
   */
  public GlobalCustomerStats() {
    this.cloverCustomerId = null;
    this.currentTierLevel = null;
    this.currentTierMinVisitCount = null;
    this.currentTierReachedAt = null;
    this.lastFeedbackAt = null;
    this.lastFeedbackMood = null;
    this.lifetimePointsCount = null;
    this.nextTierMinVisitCount = null;
    this.perksAvailableCount = null;
    this.perksRedeemedCount = null;
    this.pointsAvailable = null;
    this.visitCount = null;
  }

  public GlobalCustomerStats(JSONObject jsonObject) throws JSONException {
    cloverCustomerId = jsonObject.getString("cloverCustomerId");
    currentTierLevel = getIntegerOrNull(jsonObject, "currentTierLevel");
    currentTierMinVisitCount = getIntegerOrNull(jsonObject, "currentTierMinVisitCount");
    lastFeedbackMood = getStringOrNull(jsonObject, "lastFeedbackMood");
    lifetimePointsCount = getIntegerOrNull(jsonObject, "lifetimePointsCount");
    nextTierMinVisitCount = getIntegerOrNull(jsonObject, "nextTierMinVisitCount");
    perksAvailableCount = getIntegerOrNull(jsonObject, "perksAvailableCount");
    perksRedeemedCount = getIntegerOrNull(jsonObject, "perksRedeemedCount");
    pointsAvailable = getIntegerOrNull(jsonObject, "pointsAvailable");
    visitCount = getIntegerOrNull(jsonObject, "visitCount");

    JSONObject dateJsonObject = getJsonObjectOrNull(jsonObject, "currentTierReachedAt");
    // For example, {"currentTierReachedAt": {"iMillis": 1500}} gives 1500; a missing outer object
    // or missing iMillis both give null.
    currentTierReachedAt = dateJsonObject == null ? null : getLongOrNull(dateJsonObject, "iMillis");

    dateJsonObject = getJsonObjectOrNull(jsonObject, "lastFeedbackAt");
    lastFeedbackAt = dateJsonObject == null ? null : getLongOrNull(dateJsonObject, "iMillis");
  }

  /**
   * getInt coerces numeric strings and truncates doubles, so "7" and 7.9 both give 7; a missing
   * key or non-numeric value throws and gives null.
   */
  private Integer getIntegerOrNull(JSONObject jsonObject, String key) {
    Integer value = null;
    try {
      value = jsonObject.getInt(key);
    } catch (JSONException e) {
      // swallow
    }
    return value;
  }

  private JSONObject getJsonObjectOrNull(JSONObject jsonObject, String key) {
    JSONObject value = null;
    try {
      value = jsonObject.getJSONObject(key);
    } catch (JSONException e) {
      // swallow
    }
    return value;
  }

  /**
   * Same coercion as getIntegerOrNull, but to a long, so millisecond timestamps fit.
   */
  private Long getLongOrNull(JSONObject jsonObject, String key) {
    Long value = null;
    try {
      value = jsonObject.getLong(key);
    } catch (JSONException e) {
      // swallow
    }
    return value;
  }

  /**
   * getString turns non-string values into text, so a number 5 becomes "5"; a missing key throws
   * and gives null.
   */
  private String getStringOrNull(JSONObject jsonObject, String key) {
    String value = null;
    try {
      value = jsonObject.getString(key);
    } catch (JSONException e) {
      // swallow
    }
    return value;
  }
}
