/*
 * Declares the two-way mapping for a type T: reading it from a Cursor row or ContentValues, and
 * writing it into a MatrixCursor or ContentValues.
 */
package com.calvotro.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Converts a native format T to and from content rows.
 */
public interface ContentType<T> {
    T fromCursor(Cursor cursor);

    T fromContent(ContentValues values);

    void toCursor(T instance, MatrixCursor cursor);

    void toContent(T instance, ContentValues values);
}
