/*
 * Holds an immutable customer record parsed from JSON. fromJson turns an array of objects into a
 * list, and each object supplies a required customer ID plus an optional avatar path and tier.
 */
package com.calvotro.customers.globalcustomer;

import android.support.annotation.Nullable;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GlobalCustomer {
  public final String cloverCustomerId;
  @Nullable
  public final String avatarUriPath;
  @Nullable
  public final Integer tier;

  /**
   * Throws if the text is not an array or if any element lacks the ID, so one bad entry fails the
   * whole list; an empty array yields an empty list.
   */
  public static List<GlobalCustomer> fromJson(String json) throws JSONException {
    JSONArray jsonArray = new JSONArray(json);
    List<GlobalCustomer> ret = new ArrayList<>(jsonArray.length());

    for (int i = 0, l = jsonArray.length(); i < l; i++) {
      ret.add(new GlobalCustomer(jsonArray.getJSONObject(i)));
    }

    return ret;
  }

  // no data constructor
  public GlobalCustomer() {
    this.cloverCustomerId = null;
    this.avatarUriPath = null;
    this.tier = null;
  }

  public GlobalCustomer(JSONObject jsonObject) throws JSONException {
    this.cloverCustomerId = jsonObject.getString("cloverCustomerId");
    this.avatarUriPath = getStringOrNull(jsonObject, "avatar");
    this.tier = getIntegerOrNull(jsonObject, "tier");
  }

  /**
   * Swallows the exception so that a missing key yields null instead of aborting the parse.
   */
  private String getStringOrNull(JSONObject jsonObject, String key) {
    String value = null;
    try {
      value = jsonObject.getString(key);
    } catch (JSONException ignored) {}
    return value;
  }

  /**
   * Follows the same pattern for integers; getInt also coerces numeric strings, so a tier of "2"
   * is read as 2.
   */
  private Integer getIntegerOrNull(JSONObject jsonObject, String key) {
    Integer value = null;
    try {
      value = jsonObject.getInt(key);
    } catch (JSONException ignored) {}
    return value;
  }
}
