/*
 * Drives the customer add, edit, delete and note screens under Robolectric against a stub platform
 * that TestApp starts from a JSON fixture. Each test then checks the stored records through
 * PlatformClient. Every test gets a fresh TestApp in start, which stop shuts down, and the
 * customer counts asserted below rely on the fixture's three customers. The helpers at the end
 * type into fields, tap a field's remove icon and trigger the toolbar save action, the way a user
 * would.
 */
package com.calvotro.customers;

import static com.calvotro.customers.TestApp.click;
import static com.calvotro.customers.TestApp.find;
import static com.calvotro.customers.TestApp.launch;
import static com.calvotro.customers.TestApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.Toolbar;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v3.customers.CustomerMetadata;
import com.calvotro.stubs.platform.PlatformClient;
import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CustomerEditingJobsTest {
  /**
   * A customer present in the fixture; the edit, delete and note tests all act on it.
   */
  private static final String ANN = "/v3/merchants/current/customers/CJOBSANN00001";
  private TestApp app;

  @Before
  public void start() throws Exception {
    app = new TestApp("jobs-platform.json", null);
  }

  @After
  public void stop() {
    app.stop();
  }

  @Test
  public void addSavesNonBlankRowsAndTheBirthdayOneBased() throws Exception {
    // Saving with every field blank leaves the screen open.
    AddCustomerActivity add = launch(AddCustomerActivity.class, null);
    save(add);
    assertFalse("all blank: nothing to save", add.isFinishing());

    type(add, R.id.customerProfileFirstNameEdit, "Dee");
    type(add, R.id.customerProfileCompanyEdit, "Fox Co");
    typeRow(add, R.id.customerProfilePhoneList, 0, "555-0111");
    click(add.findViewById(R.id.customerProfileAddPhone)); // a second phone row, left blank
    typeRow(add, R.id.customerProfileEmailList, 0, "dee@example.com");
    click(add.findViewById(R.id.customerProfileBirthdayEdit));
    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
    // The picker's month index is zero-based, so 1 here must be stored as dobMonth 2. The metadata
    // may arrive later than the customer, which is why the test waits for it.
    picker.getDatePicker().updateDate(1904, 1, 29);
    click(picker.getButton(DatePickerDialog.BUTTON_POSITIVE));
    save(add);
    waitFor(add::isFinishing);

    JSONObject dee = PlatformClient.get("/v3/merchants/current/customers?query=dee").getJSONArray("elements").getJSONObject(0);
    // Only one phone is stored because the blank second row is skipped, and no address is stored
    // because none was typed.
    assertEquals(1, dee.getJSONObject("phoneNumbers").getJSONArray("elements").length());
    assertEquals(0, dee.getJSONObject("addresses").getJSONArray("elements").length());
    String path = "/v3/merchants/current/customers/" + dee.getString("id") + "?expand=metadata";
    waitFor(() -> metadata(path).optInt("dobMonth") == 2);
    assertEquals(29, metadata(path).getInt("dobDay"));
    assertEquals("Fox Co", metadata(path).getString("businessName"));
    // The fixture holds three customers, so a count of four means exactly one new record was
    // created.
    assertEquals("Dee alone was created", 4, PlatformClient.get("/v3/merchants/current/customers").getJSONArray("elements").length());
  }

  @Test
  public void editChangesKeptRowsByIdAndDeletesRemovedOnes() throws Exception {
    CustomerMetadata metadata = new CustomerMetadata().setNote("Likes rye").setDobMonth(3).setDobDay(14);
    EditCustomerActivity edit = edit(metadata);
    // The birthday field shows the month name and day from the passed metadata, with no year.
    assertEquals("March 14", ((EditText) edit.findViewById(R.id.customerProfileBirthdayEdit)).getText().toString());

    LinearLayout phones = edit.findViewById(R.id.customerProfilePhoneList);
    typeRow(edit, R.id.customerProfilePhoneList, 0, "555-0199");
    // Removing the second phone row on screen must delete that phone when saving. The first row
    // keeps its id PJOBSANN00001 and takes the new number.
    tapRemoveIcon((EditText) find(phones.getChildAt(1), EditText.class));
    assertEquals(1, phones.getChildCount());
    type(edit, R.id.customerProfileLastNameEdit, "Lee-Ray");
    save(edit);
    waitFor(edit::isFinishing);

    JSONObject ann = PlatformClient.get(ANN + "?expand=metadata");
    assertEquals("Lee-Ray", ann.getString("lastName"));
    JSONObject phone = ann.getJSONObject("phoneNumbers").getJSONArray("elements").getJSONObject(0);
    assertEquals("PJOBSANN00001 555-0199", phone.getString("id") + " " + phone.getString("phoneNumber"));
    assertEquals(1, ann.getJSONObject("phoneNumbers").getJSONArray("elements").length());
    assertEquals(3, ann.getJSONObject("metadata").getInt("dobMonth"));
    // The activity returns the updated Customer in its result intent under the CUSTOMER extra.
    Customer returned = shadowOf(edit).getResultIntent().getParcelableExtra("com.calvotro.intent.extra.CUSTOMER");
    assertEquals("Lee-Ray", returned.getLastName());

    // Cleared on the next Edit, the birthday is gone from the platform.
    EditCustomerActivity again = edit(JsonRecord.of(CustomerMetadata::new, metadata(ANN + "?expand=metadata")));
    // Tapping the birthday's remove icon clears it, and saving then drops dobMonth from the stored
    // metadata.
    tapRemoveIcon(again.findViewById(R.id.customerProfileBirthdayEdit));
    save(again);
    waitFor(again::isFinishing);
    assertFalse(metadata(ANN + "?expand=metadata").has("dobMonth"));
  }

  @Test
  public void deleteRemovesTheCustomer() throws Exception {
    EditCustomerActivity edit = edit(null);
    click(edit.findViewById(R.id.customerProfileDelete));
    // Confirming the dialog deletes the customer: the screen finishes with RESULT_FIRST_USER and
    // two of the fixture's three customers remain.
    click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    waitFor(edit::isFinishing);

    assertEquals(Activity.RESULT_FIRST_USER, shadowOf(edit).getResultCode());
    assertEquals(2, PlatformClient.get("/v3/merchants/current/customers").getJSONArray("elements").length());
  }

  @Test
  public void failedDeleteShowsItsToastAndFailedSaveItsDialog() throws Exception {
    EditCustomerActivity edit = edit(null);
    PlatformClient.delete(ANN); // deleted elsewhere meanwhile
    // The screen's own delete then fails: it shows the problem toast and stays open.
    click(edit.findViewById(R.id.customerProfileDelete));
    click(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
    waitFor(() -> edit.getString(R.string.problem_deleting_customer).equals(ShadowToast.getTextOfLatestToast()));
    assertFalse(edit.isFinishing());

    AddCustomerActivity add = launch(AddCustomerActivity.class, null);
    type(add, R.id.customerProfileFirstNameEdit, "Dee");
    // Stopping the stub platform makes the save fail. That failure is reported in an alert dialog
    // rather than a toast, and the add screen stays open.
    app.platform.stop();
    save(add);
    waitFor(() -> add.getString(R.string.problem_saving).equals(String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
    assertFalse(add.isFinishing());
  }

  @Test
  public void editWithoutACustomerCloses() throws Exception {
    // Launched without a CUSTOMER extra, the edit screen finishes at once and shows a toast.
    EditCustomerActivity edit = launch(EditCustomerActivity.class, new Intent());
    assertTrue(edit.isFinishing());
    assertEquals(edit.getString(R.string.customer_does_not_exist), ShadowToast.getTextOfLatestToast());
  }

  @Test
  public void noteIsPostedOrKeptOnFailure() throws Exception {
    AddNoteActivity note = launch(AddNoteActivity.class, new Intent().putExtra("com.calvotro.intent.extra.CUSTOMER_ID", "CNOSUCHONE001"));
    type(note, R.id.note, "Call first!");
    // Deleting a character leaves text, so the clear icon stays.
    EditText field = note.findViewById(R.id.note);
    field.getText().delete(10, 11);
    assertNotNull(field.getCompoundDrawables()[2]);
    // No customer has this id, so the post fails. The save button becomes enabled again, the error
    // toast shows, and the edited text "Call first" is kept.
    click(note.findViewById(R.id.save));
    waitFor(() -> note.findViewById(R.id.save).isEnabled());
    assertEquals(note.getString(R.string.problem_updating_note), ShadowToast.getTextOfLatestToast());
    assertEquals("Call first", ((EditText) note.findViewById(R.id.note)).getText().toString());

    // As the profile does, with the customer's metadata: the company and birthday stay.
    PlatformClient.post(ANN + "/metadata", new JSONObject().put("businessName", "Lee Bakes").put("dobMonth", 3).put("dobDay", 14));
    AddNoteActivity annNote = launch(AddNoteActivity.class, new Intent().putExtra("com.calvotro.intent.extra.CUSTOMER_ID", "CJOBSANN00001")
        .putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", JsonRecord.of(CustomerMetadata::new, metadata(ANN + "?expand=metadata"))));
    type(annNote, R.id.note, "Call first");
    click(annNote.findViewById(R.id.save));
    waitFor(annNote::isFinishing);
    JSONObject saved = metadata(ANN + "?expand=metadata");
    // The three values are joined into one string so a single assertion reports them together.
    assertEquals("Call first Lee Bakes 3", saved.getString("note") + " " + saved.getString("businessName") + " " + saved.getInt("dobMonth"));
  }

  /**
   * Starts the edit screen the way callers do: with the customer as fetched from the platform,
   * plus metadata that may be null.
   */
  private EditCustomerActivity edit(CustomerMetadata metadata) throws Exception {
    Customer ann = new Customer(PlatformClient.get(ANN));
    return launch(EditCustomerActivity.class, new Intent()
        .putExtra("com.calvotro.intent.extra.CUSTOMER", ann).putExtra("com.calvotro.intent.extra.CUSTOMER_METADATA", metadata));
  }

  /**
   * The path must ask for expand=metadata, or the response has no metadata object to read.
   */
  private static JSONObject metadata(String path) throws Exception {
    return PlatformClient.get(path).getJSONObject("metadata");
  }

  /**
   * Sends a single ACTION_UP at x = 100000, far past the right edge where the field's trailing
   * icon sits. The fields treat it as a tap on their remove icon: a phone row is removed and the
   * birthday is cleared.
   */
  private static void tapRemoveIcon(EditText edit) {
    long now = SystemClock.uptimeMillis();
    edit.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100000, 1, 0));
  }

  /**
   * Saves through the toolbar's menu_save item as a user tap would, finding the Toolbar anywhere
   * in the decor view.
   */
  private static void save(Activity activity) {
    ((Toolbar) find(activity.getWindow().getDecorView(), Toolbar.class)).getMenu().performIdentifierAction(R.id.menu_save, 0);
  }

  private static void type(Activity activity, int id, String text) {
    ((EditText) activity.findViewById(id)).setText(text);
  }

  /**
   * Each row in the list layout holds its own EditText, so the field is looked up inside the row
   * view at the given index.
   */
  private static void typeRow(Activity activity, int listId, int row, String text) {
    ((EditText) find(((LinearLayout) activity.findViewById(listId)).getChildAt(row), EditText.class)).setText(text);
  }
}
