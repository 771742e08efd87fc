/*
 * Checks GroupCursorTreeAdapter over a GroupCursor, which pairs each group row with an entry from
 * a list of child cursors. A group with a null child cursor is a CHILD_TYPE group: it has no
 * children and is drawn through bindChildView using the group cursor. Ids are read from the "_id"
 * column by name, so its position in each cursor does not matter.
 */
package com.calvotro.common.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.view.View;
import android.widget.FrameLayout;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GroupCursorTreeAdapterTest {
  /**
   * Builds a MatrixCursor with the given columns and adds the rows in order.
   */
  private static MatrixCursor rows(String[] cols, Object[]... rows) {
    MatrixCursor c = new MatrixCursor(cols);
    for (Object[] r : rows) {
      c.addRow(r);
    }
    return c;
  }

  @Test
  public void groupsWithChildrenAndInlineChildren() {
    Context ctx = RuntimeEnvironment.getApplication();
    MatrixCursor groups = rows(new String[] {"_id", "name"}, new Object[] {10, "drinks"}, new Object[] {11, "tip"});
    // "_id" is the second column of the children, not the first as in the groups.
    Cursor children = rows(new String[] {"name", "_id"}, new Object[] {"tea", 100}, new Object[] {"milk", 101});
    final StringBuilder bound = new StringBuilder();
    // The child cursor list runs parallel to the group rows: "drinks" gets the two children and
    // "tip" gets null.
    GroupCursorTreeAdapter adapter = new GroupCursorTreeAdapter(ctx, new GroupCursor(groups, Arrays.asList(children, null)),
        android.R.layout.simple_list_item_1, android.R.layout.simple_list_item_1) {
      @Override protected void bindGroupView(View v, Context c, GroupCursor cursor, boolean expanded) {
        bound.append("group ").append(cursor.getString(1)).append(';');
      }
      @Override protected void bindChildView(View v, Context c, Cursor cursor, boolean last) {
        bound.append("child ").append(cursor.getString(cursor.getColumnIndex("name"))).append(last ? "!;" : ";");
      }
    };
    FrameLayout parent = new FrameLayout(ctx);

    assertEquals(2, adapter.getGroupCount());
    assertEquals(2, adapter.getChildrenCount(0));
    assertEquals(GroupCursorTreeAdapter.PARENT_TYPE, adapter.getGroupType(0));
    // The null child cursor turns the second group into a child-type group with no children.
    assertEquals(GroupCursorTreeAdapter.CHILD_TYPE, adapter.getGroupType(1));
    assertEquals(0, adapter.getChildrenCount(1));
    assertEquals(11, adapter.getGroupId(1));
    // The child id 101 comes from "_id" as the second column, which shows the lookup is by name.
    assertEquals(101, adapter.getChildId(0, 1));
    adapter.getGroupView(0, true, null, parent);
    // Child 1 is the last of the two children, so the bound text is marked with "!".
    adapter.getChildView(0, 1, true, null, parent);
    // This child-type group is bound through bindChildView, giving "child tip;" with no "!".
    adapter.getGroupView(1, false, null, parent);
    assertEquals("group drinks;child milk!;child tip;", bound.toString());
    adapter.getCursor().close();
  }
}
