/*
 * Flattens one JSON object into ContentValues, one column per top-level key, choosing the
 * ContentValues type from the parsed JSON value.
 */
package com.calvotro.content;

import android.content.ContentValues;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Iterator;

public final class JsonContent {
    private JsonContent() { }

    /**
     * Puts each member of a JSON object into values: integers as Long, other numbers as Double,
     * booleans as Boolean, null as null, nested objects and arrays as their JSON text.
     */
    public static void toValues(String json, ContentValues values) {
        try {
            // The whole text is parsed before any put, so bad input leaves values untouched and
            // fails as the unchecked exception below, quoting the text.
            JSONObject obj = new JSONObject(json);
            for (Iterator<String> keys = obj.keys(); keys.hasNext(); ) {
                String key = keys.next();
                Object value = obj.get(key);
                // JSONObject.NULL is compared by identity, since org.json uses that one sentinel
                // for JSON null.
                if (value == JSONObject.NULL) {
                    values.putNull(key);
                } else if (value instanceof Integer || value instanceof Long) {
                    // Integer and Long both go in as Long, so 5 and 5000000000 get the same column
                    // type.
                    values.put(key, ((Number) value).longValue());
                } else if (value instanceof Number) {
                    values.put(key, ((Number) value).doubleValue());
                } else if (value instanceof Boolean) {
                    values.put(key, (Boolean) value);
                } else {
                    // Strings land here too and keep their text unchanged.
                    values.put(key, value.toString());
                }
            }
        } catch (JSONException e) {
            throw new IllegalArgumentException("not a JSON object: " + json, e);
        }
    }
}
