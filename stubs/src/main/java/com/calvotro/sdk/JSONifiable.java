// Stand-in for the platform SDK (com.calvotro.sdk): a record that has a JSON form.
package com.calvotro.sdk;

import org.json.JSONObject;

public interface JSONifiable {
  JSONObject getJSONObject();

  interface Creator<T> {
    T create(JSONObject jsonObject);
  }
}
