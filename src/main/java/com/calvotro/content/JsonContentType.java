/*
 * Stores each projection column as a JSONObject entry under its alias, mapping the shared NULL
 * sentinel to JSONObject.NULL on write and back on read, so SQL NULL stays distinct from an absent
 * key.
 */
package com.calvotro.content;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonContentType extends AbstractContentType<JSONObject> {
    public JsonContentType(Projection projection) { super(projection); }

    @Override
    public JSONObject newInstance() { return new JSONObject(); }

    @Override
    public void bind(JSONObject obj, int index, String name, Object value) {
        if (value == NULL) {
            value = JSONObject.NULL;
        }
        try {
            obj.put(name, value);
            return;
        } catch (JSONException e) {
            throw new IllegalArgumentException("illegal JSON value: " + String.valueOf(value.getClass()));
        }
    }

    @Override
    public int typeOf(JSONObject obj, int index, String alias) {
        // An absent key reads as Java null, which fieldTypeOf also reports as FIELD_TYPE_NULL,
        // while toContent skips it entirely.
        return fieldTypeOf(read(obj, index, alias));
    }

    @Override
    public Object read(JSONObject obj, int index, String name) {
        Object value = obj.opt(name);
        if (value == JSONObject.NULL) {
            return NULL;
        }
        return value;
    }
}
