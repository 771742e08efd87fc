// Stand-in support for the platform SDK's v3 records (com.calvotro.sdk.v3.*): each record keeps
// its fields in one JSONObject, in the JSON form of the platform's REST API (lists as
// {"elements":[...]}, enums by name), and parcels as that JSON.
package com.calvotro.stubs.sdk;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

public abstract class JsonRecord {
  protected JSONObject json = new JSONObject();
  private final Set<String> changed = new HashSet<>();

  /** The record's JSON itself (not a copy). */
  public static JSONObject jsonOf(JsonRecord record) {
    return record.json;
  }

  /** A new record (from make) over the given JSON, with no recorded changes. */
  public static <R extends JsonRecord> R of(Supplier<R> make, JSONObject json) {
    R r = make.get();
    r.json = json;
    return r;
  }

  /** Records over each object of a collection ({"elements":[...]} or a plain array); null stays null. */
  public static <R extends JsonRecord> List<R> listOf(Supplier<R> make, Object collection) {
    JSONArray a = collection instanceof JSONObject ? ((JSONObject) collection).optJSONArray("elements")
        : collection instanceof JSONArray ? (JSONArray) collection : null;
    if (a == null) return null;
    List<R> list = new ArrayList<>(a.length());
    for (int i = 0; i < a.length(); i++) {
      JSONObject o = a.optJSONObject(i);
      list.add(o == null ? null : of(make, o));
    }
    return list;
  }

  /** Parcelable.Creator for a record that parcels as its JSON (see JsonParcelable). */
  public static <R extends JsonRecord> Parcelable.Creator<R> creator(Supplier<R> make, Class<R> type) {
    return new Parcelable.Creator<R>() {
      @Override
      public R createFromParcel(Parcel in) {
        try {
          return of(make, new JSONObject(in.readString()));
        } catch (JSONException e) {
          throw new IllegalArgumentException(e);
        }
      }

      @SuppressWarnings("unchecked")
      @Override
      public R[] newArray(int size) {
        return (R[]) Array.newInstance(type, size);
      }
    };
  }

  protected static JSONObject copy(JSONObject o) {
    try {
      return new JSONObject(o.toString());
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
  }

  public void resetChangeLog() {
    changed.clear();
  }

  /** Key present, even with a null value. */
  protected boolean has(String key) {
    return json.has(key);
  }

  protected boolean notNull(String key) {
    return !json.isNull(key);
  }

  protected String str(String key) {
    return json.isNull(key) ? null : json.optString(key);
  }

  protected Long lng(String key) {
    Object v = json.opt(key);
    return v instanceof Number ? ((Number) v).longValue() : null;
  }

  protected Integer integer(String key) {
    Object v = json.opt(key);
    return v instanceof Number ? ((Number) v).intValue() : null;
  }

  protected Double dbl(String key) {
    Object v = json.opt(key);
    return v instanceof Number ? ((Number) v).doubleValue() : null;
  }

  protected Boolean bool(String key) {
    Object v = json.opt(key);
    return v instanceof Boolean ? (Boolean) v : null;
  }

  /** Null also for a name the enum does not have. */
  protected <E extends Enum<E>> E enm(String key, Class<E> type) {
    try {
      return json.isNull(key) ? null : Enum.valueOf(type, json.optString(key));
    } catch (IllegalArgumentException e) {
      return null;
    }
  }

  /** The nested record shares this record's JSON, so changes to it show here. */
  protected <R extends JsonRecord> R rec(String key, Supplier<R> make) {
    JSONObject o = json.optJSONObject(key);
    return o == null ? null : of(make, o);
  }

  /** The list is new, its records share this record's JSON. */
  protected <R extends JsonRecord> List<R> list(String key, Supplier<R> make) {
    return listOf(make, json.opt(key));
  }

  /**
   * Stores a value (String, Number, Boolean, enum, record or list of records; records are copied)
   * and returns this record. Null is kept as an explicit null.
   */
  @SuppressWarnings("unchecked")
  protected <S extends JsonRecord> S set(String key, Object value) {
    try {
      json.put(key, toJson(value));
    } catch (JSONException e) {
      throw new IllegalArgumentException(key, e);
    }
    changed.add(key);
    return (S) this;
  }

  private static Object toJson(Object value) throws JSONException {
    if (value == null) return JSONObject.NULL;
    if (value instanceof Enum) return ((Enum<?>) value).name();
    if (value instanceof JsonRecord) return copy(((JsonRecord) value).json);
    if (value instanceof List) {
      JSONArray a = new JSONArray();
      for (Object o : (List<?>) value) a.put(toJson(o));
      return new JSONObject().put("elements", a);
    }
    return value;
  }

  @Override
  public String toString() {
    return getClass().getSimpleName() + json;
  }
}
