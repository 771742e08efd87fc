/*
 * Checks that SortableCursor2 shows the rows of a wrapped cursor in the order a CursorConverter
 * gives. Each row keeps its original _id, so the sorted output also shows where each row started.
 */
package com.calvotro.common2;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.MatrixCursor;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SortableCursor2Test {
  /**
   * Sorts by the name in column 1 using String.compareTo, and matches a value to a row by that
   * same name.
   */
  private static final SortableCursor2.CursorConverter<String> BY_NAME = new SortableCursor2.CursorConverter<String>() {
    @Override public String fromCursor(Cursor c) { return c.getString(1); }
    @Override public boolean equalsCursor(String v, Cursor c) { return v.equals(c.getString(1)); }
    @Override public int compare(String a, String b) { return a.compareTo(b); }
  };

  /**
   * Each _id is the row's insertion position, and each row is read back as "id:name".
   */
  private static List<String> read(String... names) {
    MatrixCursor raw = new MatrixCursor(new String[] {"_id", "name"});
    for (int i = 0; i < names.length; i++) {
      raw.addRow(new Object[] {i, names[i]});
    }
    Cursor c = new SortableCursor2<String>(raw, BY_NAME);
    List<String> out = new ArrayList<String>();
    // A freshly built cursor sits before its first row, so the first moveToNext lands on the first
    // sorted row.
    while (c.moveToNext()) {
      out.add(c.getLong(0) + ":" + c.getString(1));
    }
    c.close();
    return out;
  }

  @Test
  public void walksEveryRowInSortedOrderFromAFreshCursor() {
    assertEquals("[1:ann, 2:bob, 0:cy]", read("cy", "ann", "bob").toString());
  }

  @Test
  public void keepsRowsThatSortEqual() {
    // Both equal names are kept, and for this input they keep their original order, 1 before 2.
    assertEquals("[1:al, 2:al, 0:zed]", read("zed", "al", "al").toString());
  }
}
