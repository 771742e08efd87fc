// Stand-in for the platform SDK (com.calvotro.sdk): conversions between Java values and JSON.
package com.calvotro.sdk.v3;

import com.calvotro.sdk.JSONifiable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class JsonHelper {
  private JsonHelper() {
  }

  public static JSONObject deepCopy(JSONObject source) {
    try {
      return new JSONObject(source.toString());
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
  }

  /** Enums become their names, maps objects, collections arrays, records their JSON; null becomes JSON null. */
  public static Object toJSON(Object value) {
    if (value == null) {
      return JSONObject.NULL;
    }
    if (value instanceof Enum) {
      return ((Enum<?>) value).name();
    }
    if (value instanceof JSONifiable) {
      return ((JSONifiable) value).getJSONObject();
    }
    try {
      if (value instanceof Map) {
        JSONObject object = new JSONObject();
        for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
          object.put(String.valueOf(e.getKey()), toJSON(e.getValue()));
        }
        return object;
      }
    } catch (JSONException e) {
      throw new IllegalArgumentException(e);
    }
    if (value instanceof Collection) {
      JSONArray array = new JSONArray();
      for (Object element : (Collection<?>) value) {
        array.put(toJSON(element));
      }
      return array;
    }
    return value;
  }

  /** JSON null values become null; nested objects stay JSONObjects. */
  @SuppressWarnings("unchecked")
  public static <V> Map<String, V> toMap(JSONObject object) {
    if (object == null) {
      return null;
    }
    Map<String, V> map = new LinkedHashMap<>();
    for (Iterator<String> keys = object.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object value = object.opt(key);
      map.put(key, value == JSONObject.NULL ? null : (V) value);
    }
    return map;
  }
}
