/*
 * Presents a wrapped cursor's rows in the order a CursorConverter defines, without copying the
 * rows themselves. init converts each row to a value, sorts the values, then maps each sorted slot
 * back to the row it came from. Every movement method goes through moveToPosition, which turns a
 * sorted position into an underlying row, and requery rebuilds the mapping.
 */
package com.calvotro.common2;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class SortableCursor2<T> extends CursorWrapper {
  private final List<T> values;
  private final CursorConverter<T> converter;
  /**
   * Maps sorted position to underlying row; -1 marks a slot that no row matched.
   */
  private int[] indices;
  private int pos = 0;


  public SortableCursor2(Cursor cursor, CursorConverter<T> converter) {
    super(cursor);
    this.values = new ArrayList<>();
    this.converter = converter;
    init();
  }

  private void init() {
    values.clear();
    for (int i = 0; i < getCount(); i++) {
      super.moveToPosition(i);
      T value = converter.fromCursor(this);
      values.add(value);
    }
    Collections.sort(values, converter);

    indices = new int[getCount()];
    Arrays.fill(indices, -1);
    for (int i = 0; i < getCount(); i++) {
      super.moveToPosition(i);
      // Equal rows each take the first free matching slot, so e.g. rows 2 and 5 with equal values
      // fill slots 0 and 1 in row order.
      int index = findIndex(this);
      if (index != -1) {
        indices[index] = i;
      }
    }
    // Calls super directly because the override rejects -1; this leaves the cursor before the
    // first row.
    super.moveToPosition(-1);
    pos = -1;
  }

  /**
   * Finds where the current position of the cursor lies within the value list, among the slots
   * not yet taken by an equal row.
   */
  private int findIndex(Cursor c) {
    for (int i = 0; i < values.size(); i++) {
      if (indices[i] == -1 && converter.equalsCursor(values.get(i), c)) {
        return i;
      }
    }
    return -1;
  }

  @Override
  public boolean moveToPosition(int position) {
    // Out-of-range positions return false and leave pos unchanged.
    if (position >= getCount() || position < 0) {
      return false;
    }
    pos = position;
    return super.moveToPosition(indices[pos]);
  }

  @Override
  public boolean requery() {
    boolean r = super.requery();
    init();
    return r;
  }

  @Override
  public boolean move(int offset) {
    // Offsets are counted in sorted positions from pos.
    return moveToPosition(pos + offset);
  }

  @Override
  public boolean moveToNext() {
    return moveToPosition(pos + 1);
  }

  @Override
  public boolean moveToPrevious() {
    return moveToPosition(pos - 1);
  }

  @Override
  public boolean moveToFirst() {
    return moveToPosition(0);
  }

  @Override
  public boolean moveToLast() {
    return moveToPosition(getCount() - 1);
  }

  @Override
  public int getPosition() {
    return pos;
  }

  public interface CursorConverter<T> extends Comparator<T> {
    T fromCursor(Cursor cursor);

    boolean equalsCursor(T value, Cursor cursor);
  }

}
