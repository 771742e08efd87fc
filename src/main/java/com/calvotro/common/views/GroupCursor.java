/*
 * Pairs each row of the wrapped group cursor, by position, with the entry at the same index in a
 * parallel list of child cursors. A null entry counts as zero children. Closing this cursor closes
 * every child cursor too, so the cursors in the list belong to this object from construction on.
 */
package com.calvotro.common.views;

import android.database.Cursor;
import android.database.CursorWrapper;

import java.util.List;

/**
 * A cursor of group rows, each with its own cursor of children. A row whose children cursor is
 * null is a child shown inline at group level.
 */
public class GroupCursor extends CursorWrapper {
  private final List<Cursor> children;

  public GroupCursor(Cursor groups, List<Cursor> children) {
    super(groups);
    this.children = children;
  }

  /** The children of the current group row. */
  public Cursor getChildrenCursor() {
    // Uses the wrapped cursor's current position as the list index, so before the first move
    // (position -1) or past the last row, List.get throws.
    return children.get(getPosition());
  }

  public int getChildrenCount(int groupPosition) {
    Cursor c = children.get(groupPosition);
    return c == null ? 0 : c.getCount();
  }

  public boolean isChildOnlyPosition(int groupPosition) {
    return children.get(groupPosition) == null;
  }

  /** The innermost GroupCursor when group cursors wrap one another. */
  public static GroupCursor unwrapGroupCursor(GroupCursor cursor) {
    // Follows getWrappedCursor down while it is itself a GroupCursor. An outer GroupCursor around
    // an inner one yields the inner one; a GroupCursor over a plain cursor is returned unchanged.
    while (cursor.getWrappedCursor() instanceof GroupCursor) {
      cursor = (GroupCursor) cursor.getWrappedCursor();
    }
    return cursor;
  }

  @Override
  public void close() {
    super.close();
    for (Cursor c : children) {
      if (c != null) {
        c.close();
      }
    }
  }
}
