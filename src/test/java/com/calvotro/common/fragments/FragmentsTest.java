/*
 * Shows each dialog fragment on a real Host activity and checks what it reports back. Host
 * implements the merchant source, login and alert listener interfaces and logs every callback into
 * events, which the tests compare as one string. show() commits the fragment and idles the main
 * looper so the dialog exists before the test touches it. type() presses keypad buttons by id, so
 * the PIN screens are driven the way a user would drive them.
 */
package com.calvotro.common.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.calvotro.common.R;
import com.calvotro.sdk.Employee;
import com.calvotro.sdk.Merchant;
import com.calvotro.sdk.MerchantSource;
import com.calvotro.sdk.v3.inventory.Item;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class FragmentsTest {
  /**
   * Records each callback it receives as a short string. The fields are package-visible so tests
   * can read events and set merchant directly.
   */
  public static class Host extends Activity implements MerchantSource, EmployeeLoginDialogFragment.OnLoginListener,
      AlertDialogFragment.AlertDialogFragmentListener {
    final List<String> events = new ArrayList<String>();
    /**
     * Set by the login test. The fragment's PIN check and the active employee both act on it, as
     * that test's assertions show.
     */
    Merchant merchant;

    @Override public Merchant getMerchant() { return merchant; }
    @Override public void onLogin(Employee e) { events.add("login " + e.getId()); }
    @Override public void onAlertDialogFragmentButtonClick(int id, String tag, int which) { events.add("button " + id + " " + tag + " " + which); }
    @Override public void onAlertDialogFragmentListClick(int id, String tag, int which) { events.add("list " + id + " " + which); }
    @Override public void onAlertDialogFragmentDismiss(int id, String tag) { events.add("dismiss " + id); }
  }

  private static Host host() {
    return Robolectric.buildActivity(Host.class).setup().get();
  }

  private static void show(Activity host, DialogFragment fragment) {
    fragment.show(host.getFragmentManager(), "dialog");
    // Runs the show transaction now instead of on a later loop pass, and the idle then lets the
    // dialog be created.
    host.getFragmentManager().executePendingTransactions();
    shadowOf(Looper.getMainLooper()).idle();
  }

  private static void type(View keypad, String digits) {
    // Index i holds the id of digit i, so a digit character maps straight to its button, and '<'
    // stands for the back button. Any other character would index outside this table.
    int[] ids = {R.id.button0, R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
        R.id.button6, R.id.button7, R.id.button8, R.id.button9};
    for (char c : digits.toCharArray()) {
      keypad.findViewById(c == '<' ? R.id.buttonBack : ids[c - '0']).performClick();
    }
  }

  @Test
  public void alertDialogReportsTheButtonThenTheDismissToItsHost() {
    Host host = host();
    AlertDialogFragment dialog = new AlertDialogFragment.Builder(7).setTag("t").setTitle("Void?")
        .setMessage("Void the payment").setPositiveButton("Yes").setNegativeButton(R.string.cancel).setHideNavBar(true).create();
    show(host, dialog);
    AlertDialog shown = (AlertDialog) dialog.getDialog();
    assertEquals("Cancel", shown.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
    // The positive button is reported with which = -1 (DialogInterface.BUTTON_POSITIVE), then the
    // dismiss for the same id 7.
    shown.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[button 7 t -1, dismiss 7]", host.events.toString());
  }

  @Test
  public void employeeLogsInWithTheirPinAndAWrongPinShowsTheError() throws Exception {
    Host host = host();
    host.merchant = new Merchant(new JSONObject("{\"employees\":[{\"id\":\"E1\",\"pin\":\"123456\"}]}"));
    EmployeeLoginDialogFragment login = EmployeeLoginDialogFragment.newInstance();
    show(host, login);
    View keypad = login.getView();

    // 9999, then two backspaces leave 99, and 9999 more makes the six digits 999999, which match
    // no employee.
    type(keypad, "9999<<9999");
    TextView error = (TextView) keypad.findViewById(R.id.errorText);
    assertEquals(View.VISIBLE, error.getVisibility());
    assertEquals("Invalid PIN", error.getText().toString());
    assertNull(host.merchant.getActiveEmployee());

    // These six digits alone log E1 in, so entry starts afresh after the failed attempt.
    type(keypad, "123456");
    assertEquals("E1", host.merchant.getActiveEmployee().getId());
    assertEquals("[login E1]", host.events.toString());
  }

  @Test
  public void pinFragmentCompletesAtItsLengthAndCountsBackspaces() {
    Host host = host();
    final List<String> events = new ArrayList<String>();
    PinFragment pin = new PinFragment() { };
    pin.setMaxLength(4);
    pin.setOnPinEntryListener(new PinFragment.OnPinEntryListener() {
      @Override public void onPinEntered(String p) { events.add("pin " + p); }
    });
    pin.setOnPinBackspaceListener(new PinFragment.OnPinBackspaceListener() {
      @Override public void onPinBackspaced() { events.add("back"); }
    });
    host.getFragmentManager().beginTransaction().add(android.R.id.content, pin).commitNow();
    View keypad = pin.getView();
    // One digit box is built for each allowed digit, and the back button is hidden while nothing
    // has been entered.
    assertEquals(4, ((ViewGroup) keypad.findViewById(R.id.textViewContainer)).getChildCount());
    assertEquals(View.INVISIBLE, keypad.findViewById(R.id.buttonBack).getVisibility());
    // Back, 1, 2, back removes the 2, then 3, 4, 5 complete 1345 at four digits. The 6 after that
    // gives no second pin, and only one back is reported for the two presses.
    type(keypad, "<12<3456");
    assertEquals("[back, pin 1345]", events.toString());
  }

  @Test
  public void selectsTheItemForABarcodeByTapOrByDigitKey() {
    Host host = host();
    // Column 2 is the bound name. The selected item carries this row's uuid, name and price.
    MatrixCursor rows = new MatrixCursor(new String[] {"_id", "uuid", "name", "price"});
    rows.addRow(new Object[] {1, "I1", "Coffee", 250});
    rows.addRow(new Object[] {2, "I2", "Tea", 200});
    CursorAdapter adapter = new CursorAdapter(host, rows, 0) {
      @Override public View newView(Context c, Cursor cursor, ViewGroup parent) { return new TextView(c); }
      @Override public void bindView(View v, Context c, Cursor cursor) { ((TextView) v).setText(cursor.getString(2)); }
    };
    final List<String> events = new ArrayList<String>();
    SelectItemDialogFragment.Callback callback = new SelectItemDialogFragment.Callback() {
      @Override public void onItemSelected(DialogFragment f, Item item, int quantity) {
        events.add(item.getId() + " " + item.getName() + " " + item.getPrice() + " x" + quantity);
      }
      @Override public void onDismiss() { events.add("dismiss"); }
    };
    SelectItemDialogFragment select = new SelectItemDialogFragment(adapter, "0123456", callback, null);
    show(host, select);
    assertEquals("Select item for 0123456", shadowOf((AlertDialog) select.getDialog()).getTitle().toString());
    // Tapping a row selects it with quantity 1 and then dismisses.
    shadowOf((AlertDialog) select.getDialog()).clickOnItem(1);
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[I2 Tea 200 x1, dismiss]", events.toString());

    // The same cursor is put back into the adapter before each new dialog.
    adapter.swapCursor(rows);
    select = new SelectItemDialogFragment(adapter, "0123456", callback, null);
    show(host, select);
    AlertDialog shown = (AlertDialog) select.getDialog();
    shown.getListView().setSelection(0);
    // With row 0 selected, digit key 3 picks that row with quantity 3.
    shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_3));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals("[I2 Tea 200 x1, dismiss, I1 Coffee 250 x3, dismiss]", events.toString());

    adapter.swapCursor(rows);
    select = new SelectItemDialogFragment(adapter, "0123456", callback, null);
    // In touch mode the list keeps no selection, so key 2 below picks nothing and the event count
    // stays at 4.
    InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
    show(host, select);
    shown = (AlertDialog) select.getDialog();
    shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_2));
    shadowOf(Looper.getMainLooper()).idle();
    assertEquals(4, events.size());
    rows.close();
  }

  @Test
  public void selectItemDialogShowingOnRotationClosesInsteadOfCrashing() {
    ActivityController<Host> controller = Robolectric.buildActivity(Host.class).setup();
    final List<String> events = new ArrayList<String>();
    CursorAdapter adapter = new CursorAdapter(controller.get(), new MatrixCursor(new String[] {"_id"}), 0) {
      @Override public View newView(Context c, Cursor cursor, ViewGroup parent) { return new TextView(c); }
      @Override public void bindView(View v, Context c, Cursor cursor) { }
    };
    show(controller.get(), new SelectItemDialogFragment(adapter, "999", new SelectItemDialogFragment.Callback() {
      @Override public void onItemSelected(DialogFragment f, Item item, int quantity) { events.add("selected"); }
      @Override public void onDismiss() { events.add("dismiss"); }
    }, null));
    // Recreating the activity must leave no dialog behind and report only the dismiss.
    controller.recreate();
    shadowOf(Looper.getMainLooper()).idle();
    assertNull(controller.get().getFragmentManager().findFragmentByTag("dialog"));
    assertEquals("[dismiss]", events.toString());
  }

  @Test
  @Config(qualifiers = "xhdpi")
  public void addNewItemButtonLeavesTheListForTheCallersOwnScreen() {
    Host host = host();
    final List<String> events = new ArrayList<String>();
    CursorAdapter adapter = new CursorAdapter(host, new MatrixCursor(new String[] {"_id"}), 0) {
      @Override public View newView(Context c, Cursor cursor, ViewGroup parent) { return new TextView(c); }
      @Override public void bindView(View v, Context c, Cursor cursor) { }
    };
    SelectItemDialogFragment select = new SelectItemDialogFragment(adapter, "999", new SelectItemDialogFragment.Callback() {
      @Override public void onItemSelected(DialogFragment f, Item item, int quantity) { events.add("selected"); }
      @Override public void onDismiss() { events.add("dismiss"); }
    }, new View.OnClickListener() {
      @Override public void onClick(View v) { events.add("add new"); }
    });
    show(host, select);
    // Passing an add-new listener gives the dialog a positive button labelled "Add new item".
    android.widget.Button add = ((AlertDialog) select.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE);
    assertEquals("Add new item", add.getText().toString());
    assertEquals(host.getResources().getDimension(R.dimen.textL), add.getTextSize(), 0.01);
    add.performClick();
    shadowOf(Looper.getMainLooper()).idle();
    // The caller's listener runs first, then the dialog dismisses itself.
    assertEquals("[add new, dismiss]", events.toString());
  }
}
