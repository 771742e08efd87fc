/*
 * Adapts JSONifiable models to ContentType by going through JSON: reads turn content values or a
 * cursor row into JSON with JsonContentType and then build T with mCreator, and writes hand the
 * instance's JSON object to JsonContentType.
 */
package com.calvotro.common2;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

import com.calvotro.content.ContentType;
import com.calvotro.content.JsonContentType;
import com.calvotro.content.Projection;
import com.calvotro.sdk.JSONifiable;

public class CloverContentType<T extends JSONifiable> implements ContentType<T> {
    private JSONifiable.Creator<T> mCreator;
    private JsonContentType mJsonType;
    /**
     * The projection goes only to JsonContentType, which does all column mapping.
     */
    public CloverContentType(JSONifiable.Creator<T> creator,  Projection projection) {
        mCreator = creator;
        mJsonType = new JsonContentType(projection);
    }

    @Override
    public T fromContent(ContentValues content) {
        return  mCreator.create(mJsonType.fromContent(content));
    }

    @Override
    public T fromCursor(Cursor cursor) {
        return  mCreator.create(mJsonType.fromCursor(cursor));
    }

    @Override
    public void toContent(T instance, ContentValues content) {
        mJsonType.toContent(instance.getJSONObject(),content);
    }

    @Override
    public void toCursor(T instance, MatrixCursor cursor) {
        mJsonType.toCursor(instance.getJSONObject(),cursor);
    }

}
