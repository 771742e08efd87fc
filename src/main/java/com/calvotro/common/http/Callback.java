/*
 * Defines the result handler for HttpRequestTask: a success with a parsed T, a client error status
 * with the raw body, or a transport failure. parse is final and turns the response body into T. It
 * finds T by walking up from the runtime class to the direct subclass of Callback and reading that
 * subclass's type argument.
 */
package com.calvotro.common.http;

import android.app.Activity;
import android.content.Context;

import com.calvotro.common.util.Utils;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.Json;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Outcome of an HttpRequestTask, delivered on the main thread. The result type T is read from the
 * subclass's type argument, so callbacks are written as (anonymous) subclasses.
 */
public abstract class Callback<T> {

    public abstract void onSuccess(T result);

    /**
     * The server refused the request (an error status below 500).
     */
    public abstract void onFailure(int statusCode, String body);

    /**
     * The server could not be reached, failed (5xx) or answered with an unreadable body. By default
     * shows the standard error dialog over the activity.
     */
    public void onTransportError(Throwable cause, Context context) {
        if (context instanceof Activity) {
            Utils.defaultTransportErrorHandling((Activity) context, cause, true, null);
        }
    }

    /**
     * Reads a JSON answer as T: a platform record through its JSON_CREATOR, anything else with
     * Jackson; null for Callback<Void> or an empty answer.
     */
    @SuppressWarnings("unchecked")
    public final T parse(String json) throws IOException {
        Class<?> cls = getClass();
        // Stops at the class whose superclass is Callback; for new Callback<List<Item>>() {} that
        // is the anonymous class itself.
        while (cls.getSuperclass() != Callback.class) {
            cls = cls.getSuperclass();
        }
        Type superType = cls.getGenericSuperclass();
        // A subclass declared without a type argument reads the answer as Object through Jackson.
        Type type = superType instanceof ParameterizedType ? ((ParameterizedType) superType).getActualTypeArguments()[0] : Object.class;
        if (type == Void.class || json == null || json.isEmpty()) {
            return null;
        }
        if (type instanceof Class && JSONifiable.class.isAssignableFrom((Class<?>) type)) {
            try {
                // JSON_CREATOR must be a public static field. A missing field or malformed JSON
                // becomes an IOException, which HttpRequestTask reports as a transport error.
                JSONifiable.Creator<?> creator = (JSONifiable.Creator<?>) ((Class<?>) type).getField("JSON_CREATOR").get(null);
                return (T) creator.create(new JSONObject(json));
            } catch (ReflectiveOperationException | JSONException e) {
                throw new IOException("Cannot read " + type + " from " + json, e);
            }
        }
        return (T) Json.mapper.readValue(json, Json.mapper.constructType(type));
    }
}
