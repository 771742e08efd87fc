// Stand-in for the platform SDK (com.calvotro.sdk): the JSON store behind a record. It holds the
// record's JSONObject, a cache of extracted values, an extra bundle and a change log (changed keys).
package com.calvotro.sdk;

import android.os.Bundle;
import android.os.Parcel;

import com.calvotro.sdk.v3.JsonHelper;
import com.calvotro.sdk.v3.JsonParcelHelper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GenericClient<T> {
  private static final Object ABSENT = new Object();

  private final T owner;
  private JSONObject jsonObject;
  private final Map<ValueExtractorEnum<T>, Object> cache = new HashMap<>();
  private Bundle bundle;
  private Bundle changeLog;

  public GenericClient(T owner) {
    this.owner = owner;
  }

  private static String key(ValueExtractorEnum<?> key) {
    return ((Enum<?>) key).name();
  }

  /** The backing object as it is, possibly null. */
  public JSONObject getJsonObject() {
    return jsonObject;
  }

  /** The backing object, created empty when there is none. */
  public JSONObject getJSONObject() {
    if (jsonObject == null) {
      jsonObject = new JSONObject();
    }
    return jsonObject;
  }

  public void setJsonObject(JSONObject jsonObject) {
    this.jsonObject = jsonObject;
    cache.clear();
  }

  @SuppressWarnings("unchecked")
  public <V> V cacheGet(ValueExtractorEnum<T> key) {
    Object value = cache.get(key);
    if (value == null) {
      value = cacheHasKey(key) ? key.extractValue(owner) : null;
      cache.put(key, value == null ? ABSENT : value);
    }
    return value == ABSENT ? null : (V) value;
  }

  /** True when the JSON holds the key, even as JSON null. */
  public boolean cacheHasKey(ValueExtractorEnum<T> key) {
    return jsonObject != null && jsonObject.has(key(key));
  }

  public boolean cacheValueIsNotNull(ValueExtractorEnum<T> key) {
    return cacheGet(key) != null;
  }

  /** Removes the field, and its key from the change log, so merges no longer carry it. */
  public void clear(ValueExtractorEnum<T> key) {
    if (changeLog != null) {
      changeLog.remove(key(key));
    }
    if (jsonObject != null) {
      jsonObject.remove(key(key));
    }
    cache.remove(key);
  }

  private T set(Object jsonValue, ValueExtractorEnum<T> key) {
    String name = key(key);
    logChange(name);
    try {
      getJSONObject().put(name, jsonValue);
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cache.remove(key);
    return owner;
  }

  /** A null value is stored as JSON null, so the key stays present. */
  public <V> T setOther(V value, ValueExtractorEnum<T> key) {
    return set(value == null ? JSONObject.NULL : JsonHelper.toJSON(value), key);
  }

  public <V> T setArrayOther(List<V> values, ValueExtractorEnum<T> key) {
    return set(values == null ? JSONObject.NULL : JsonHelper.toJSON(values), key);
  }

  public <R extends JSONifiable> T setArrayRecord(List<R> records, ValueExtractorEnum<T> key) {
    if (records == null) {
      return set(JSONObject.NULL, key);
    }
    JSONArray array = new JSONArray();
    for (R record : records) {
      array.put(record == null ? JSONObject.NULL : record.getJSONObject());
    }
    return set(array, key);
  }

  private Object raw(String name) {
    return jsonObject == null || jsonObject.isNull(name) ? null : jsonObject.opt(name);
  }

  @SuppressWarnings("unchecked")
  private static <V> V convert(Object value, Class<V> type) {
    if (value == null || value == JSONObject.NULL) {
      return null;
    }
    if (type == Long.class && value instanceof Number) {
      return (V) Long.valueOf(((Number) value).longValue());
    }
    if (type == Integer.class && value instanceof Number) {
      return (V) Integer.valueOf(((Number) value).intValue());
    }
    if (type == Double.class && value instanceof Number) {
      return (V) Double.valueOf(((Number) value).doubleValue());
    }
    if (type == String.class && !(value instanceof String)) {
      return (V) value.toString();
    }
    if (type == Boolean.class && value instanceof String) {
      return (V) Boolean.valueOf((String) value);
    }
    if ((type == Long.class || type == Integer.class) && value instanceof String) {
      long n = Long.parseLong((String) value);
      return (V) (type == Long.class ? (Object) n : (Object) (int) n);
    }
    return type.cast(value);
  }

  public <V> V extractOther(String name, Class<V> type) {
    return convert(raw(name), type);
  }

  /** An unknown name reads as null. */
  public <E extends Enum<E>> E extractEnum(String name, Class<E> type) {
    Object value = raw(name);
    if (value == null) {
      return null;
    }
    try {
      return Enum.valueOf(type, value.toString());
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  public <V> List<V> extractListOther(String name, Class<V> type) {
    Object value = raw(name);
    if (!(value instanceof JSONArray)) {
      return null;
    }
    JSONArray array = (JSONArray) value;
    List<V> list = new ArrayList<>(array.length());
    for (int i = 0; i < array.length(); i++) {
      list.add(convert(array.opt(i), type));
    }
    return list;
  }

  public <R extends JSONifiable> List<R> extractListRecord(String name, JSONifiable.Creator<R> creator) {
    Object value = raw(name);
    if (!(value instanceof JSONArray)) {
      return null;
    }
    JSONArray array = (JSONArray) value;
    List<R> list = new ArrayList<>(array.length());
    for (int i = 0; i < array.length(); i++) {
      JSONObject element = array.optJSONObject(i);
      list.add(element == null ? null : creator.create(element));
    }
    return list;
  }

  public <V> Map<String, V> extractMap(String name) {
    Object value = raw(name);
    return value instanceof JSONObject ? JsonHelper.<V>toMap((JSONObject) value) : null;
  }

  private void logChange(String name) {
    if (changeLog == null) {
      changeLog = new Bundle();
    }
    changeLog.putString(name, null);
  }

  /** True once any field was set or merged, until the log is reset. */
  public boolean containsChanges() {
    return changeLog != null;
  }

  public Bundle getChangeLog() {
    return changeLog;
  }

  public void setChangeLog(Bundle changeLog) {
    this.changeLog = changeLog;
  }

  public void resetChangeLog() {
    changeLog = null;
  }

  /** Copies each field logged in src's change log from srcJson (absent fields are removed) and logs it here. */
  public void mergeChanges(JSONObject srcJson, GenericClient<T> src) {
    if (src.changeLog == null) {
      return;
    }
    JSONObject dst = getJSONObject();
    try {
      for (String name : src.changeLog.keySet()) {
        if (srcJson.has(name)) {
          dst.put(name, srcJson.get(name));
        } else {
          dst.remove(name);
        }
        logChange(name);
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    cache.clear();
  }

  /** Extra values carried through parcels only, never written to the JSON. */
  public Bundle getBundle() {
    if (bundle == null) {
      bundle = new Bundle();
    }
    return bundle;
  }

  public void setBundle(Bundle bundle) {
    this.bundle = bundle;
  }

  public void validateLength(String value, int maxLength) {
    if (value != null && value.length() > maxLength) {
      throw new IllegalArgumentException("value longer than " + maxLength + ": " + value);
    }
  }

  public void validateNull(Object value, String name) {
    if (value == null) {
      throw new IllegalArgumentException(name + " is required");
    }
  }

  /** Writes the JSON, the extra bundle and the change log, the order the records' CREATORs read. */
  public void writeToParcel(Parcel dest, int flags) {
    JsonParcelHelper.wrap(getJSONObject()).writeToParcel(dest, flags);
    dest.writeBundle(bundle);
    dest.writeBundle(changeLog);
  }
}
