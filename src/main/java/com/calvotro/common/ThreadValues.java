/*
 * Gives each thread one reused ContentValues that every get() empties first, so a reference from
 * an earlier get() on the same thread is wiped by the next call.
 */
package com.calvotro.common;

import android.content.ContentValues;

/**
 * a basic implementation of a ThreadLocal for ContentValues objects
 */
public class ThreadValues extends ThreadLocal<ContentValues> {
  @Override
  public ContentValues initialValue() {
    return new ContentValues();
  }

  @Override
  public ContentValues get() {
    ContentValues values = super.get();
    values.clear();
    return values;
  }

  public ContentValues get(ContentValues cv) {
    ContentValues values = get();
    if (cv != null) {
      values.putAll(cv);
    }
    return values;
  }
}
