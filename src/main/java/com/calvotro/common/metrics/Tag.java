/*
 * Keeps a key and a value in a backing JSONObject, with setters that can be chained. JSON_CREATOR
 * wraps a given JSONObject directly, and getJSONObject returns that same live object.
 */
package com.calvotro.common.metrics;

import com.calvotro.sdk.JSONifiable;

import org.json.JSONException;
import org.json.JSONObject;

/** A metric tag, JSON {"key":…,"value":…}. */
public final class Tag implements JSONifiable {
  public static final JSONifiable.Creator<Tag> JSON_CREATOR = Tag::new;

  private final JSONObject json;

  public Tag() {
    this(new JSONObject());
  }

  private Tag(JSONObject json) {
    this.json = json;
  }

  public Tag setKey(String key) {
    return put("key", key);
  }

  public Tag setValue(String value) {
    return put("value", value);
  }

  private Tag put(String name, String value) {
    try {
      // A null value is stored as JSONObject.NULL, so the key stays present with a JSON null.
      json.put(name, value == null ? JSONObject.NULL : value);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    return this;
  }

  @Override
  public JSONObject getJSONObject() {
    return json;
  }
}
