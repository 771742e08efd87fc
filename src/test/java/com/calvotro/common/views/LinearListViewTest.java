/*
 * Checks that LinearListView and RecyclableLinearListView create one child per adapter item with
 * dividers between items. A click is passed to the item click listener with the item's position
 * and adapter id, and disabled items and dividers report nothing. The recyclable list also keeps
 * its children when the data changes and follows an adapter that is filled after it is attached.
 */
package com.calvotro.common.views;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LinearListViewTest {
  /** Items "a", "b", "c" with ids 100, 101, 102; "b" is disabled. */
  private static final BaseAdapter ADAPTER = new BaseAdapter() {
    @Override public int getCount() { return 3; }
    @Override public Object getItem(int position) { return String.valueOf((char) ('a' + position)); }
    @Override public long getItemId(int position) { return 100 + position; }
    @Override public boolean isEnabled(int position) { return position != 1; }
    @Override public View getView(int position, View convertView, ViewGroup parent) {
      // Reuses convertView when one is given, so the recyclable list can keep the same child view.
      TextView v = convertView != null ? (TextView) convertView : new TextView(RuntimeEnvironment.getApplication());
      v.setText((String) getItem(position));
      return v;
    }
  };

  /**
   * Sets the listener before the adapter and clicks every child, dividers included; only enabled
   * items add an entry.
   */
  private static List<String> clickAll(LinearListView list) {
    final List<String> clicks = new ArrayList<String>();
    list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        clicks.add(((TextView) view).getText() + "@" + position + "#" + id);
      }
    });
    list.setAdapter(ADAPTER);
    for (int i = 0; i < list.getChildCount(); i++) {
      list.getChildAt(i).performClick();
    }
    return clicks;
  }

  @Test
  public void showsItemsWithDividersAndReportsTheAdapterIdOnClick() {
    Context ctx = RuntimeEnvironment.getApplication();
    LinearListView list = new LinearListView(ctx);
    // "b" is disabled, so only "a" and "c" report, each with the adapter's id (100 + position),
    // not its child index.
    assertEquals("[a@0#100, c@2#102]", clickAll(list).toString());
    // Three items plus two dividers between them make 5 children.
    assertEquals(5, list.getChildCount());
    list.setShowDividers(false);
    // The divider setting only takes effect when the children are rebuilt, after which only the 3
    // items remain.
    list.invalidateViews();
    assertEquals(3, list.getChildCount());
  }

  @Test
  public void recyclableListReusesItsChildrenAndReportsTheAdapterId() {
    RecyclableLinearListView list = new RecyclableLinearListView(RuntimeEnvironment.getApplication());
    assertEquals("[a@0#100, c@2#102]", clickAll(list).toString());
    View first = list.getChildAt(0);
    // After a data change the same first child object is kept, not recreated.
    ADAPTER.notifyDataSetChanged();
    assertEquals(first, list.getChildAt(0));
    assertEquals(5, list.getChildCount());

    TextView empty = new TextView(RuntimeEnvironment.getApplication());
    empty.setText("No items");
    list.setEmptyView(empty);
    ArrayAdapter<String> items = new ArrayAdapter<String>(RuntimeEnvironment.getApplication(), android.R.layout.simple_list_item_1);
    // The list observes the adapter, so an item added after setAdapter still shows up as child 0.
    list.setAdapter(items);
    items.add("d");
    assertEquals("No items", empty.getText().toString());
    assertEquals("d", ((TextView) list.getChildAt(0)).getText().toString());
  }
}
