/*
 * Exercises the shared helpers in one place. These are Money formatting and its JSON form, the
 * error dialog and the transport-error title and message, and the email, Luhn, quantity and web
 * view URL checks. It also covers byte conversions, filling in base request fields, converting
 * lists to and from "elements" JSON, running a Callable on a chosen thread, and showing or hiding
 * the soft keyboard. Robolectric supplies the activity, string resources and main looper.
 */
package com.calvotro.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.os.Looper;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calvotro.common.R;
import com.calvotro.common.base.Money;
import com.calvotro.common.http.JsonHttpClientException;
import com.calvotro.common.http.NetworkErrorException;
import com.calvotro.common.message.TipAdjust;
import com.calvotro.sdk.Currency;
import com.calvotro.sdk.Json;
import com.fasterxml.jackson.databind.util.StdConverter;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {
  @Test
  public void moneyFormatsInItsCurrencyAndTravelsAsJson() throws Exception {
    // Fixes the default locale so currency symbols and digit grouping are predictable; the change
    // applies to the whole JVM, not only this test.
    Locale.setDefault(Locale.US);
    Money m = Json.mapper.readValue("{\"amount\":1250,\"currency\":\"USD\"}", Money.class);
    assertEquals(new Money(1250, Currency.USD), m);
    assertEquals("$12.50", m.toString());
    // The minus sign goes before the currency symbol: -50 minor units print as "-$0.50".
    assertEquals("-$0.50", new Money(-50, Currency.USD).toString());
    // Yen has no fractional digits, so 1250 minor units print as "¥1,250" rather than as 12.50.
    assertEquals("¥1,250", CurrencyUtils.longToAmountString(java.util.Currency.getInstance("JPY"), 1250));
    assertEquals(1250, new JSONObject(Json.mapper.writeValueAsString(m)).getLong("amount"));
  }

  @Test
  public void errorDialogsAndTransportErrorTexts() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    Utils.showErrorDialog(activity, R.string.error, R.string.unknown_error_occurred);
    // The dialog fragment is added by a pending transaction, so it is run and the looper idled
    // before the fragment is looked up by the tag "dialog".
    activity.getFragmentManager().executePendingTransactions();
    shadowOf(Looper.getMainLooper()).idle();
    AlertDialog shown = (AlertDialog) ((DialogFragment) activity.getFragmentManager().findFragmentByTag("dialog")).getDialog();
    assertEquals("An unknown error occurred", shadowOf(shown).getMessage().toString());

    // A 503 with an empty body gets the generic "Error" title and the unknown-error message.
    Utils.TransportErrorDialogProperties server = Utils.extractTransportErrorMessageAndTitle(activity, new JsonHttpClientException(503, ""), true, null);
    assertEquals("Error", server.title);
    assertEquals("An unknown error occurred", server.message);
    // A network failure is titled "Offline" when the third argument is true; with false, as on the
    // next line, no title is produced.
    Utils.TransportErrorDialogProperties offline = Utils.extractTransportErrorMessageAndTitle(activity, new NetworkErrorException("no route", null), true, null);
    assertEquals("Offline", offline.title);
    assertNull(Utils.extractTransportErrorMessageAndTitle(activity, new NetworkErrorException("x", null), false, null).title);
    // A 404 with a body gets a title about communicating with the server instead of the generic
    // one.
    assertEquals("Error communicating with the server",
        Utils.extractTransportErrorMessageAndTitle(activity, new JsonHttpClientException(404, "gone"), true, null).title);
  }

  @Test
  public void validationRules() {
    assertTrue(Utils.isEmailValid("ann@example.com"));
    assertFalse(Utils.isEmailValid("ann@"));
    // Spaces are ignored by the Luhn check; changing only the last digit makes it fail, and a
    // non-digit character fails outright.
    assertTrue(Utils.luhnCheck("4111 1111 1111 1111"));
    assertFalse(Utils.luhnCheck("4111 1111 1111 1112"));
    assertFalse(Utils.luhnCheck("41x1"));
    assertTrue(Utils.qtyValid(RuntimeEnvironment.getApplication(), 1));
    // Integer.MAX_VALUE is rejected, so the quantity check has an upper limit.
    assertFalse(Utils.qtyValid(RuntimeEnvironment.getApplication(), Integer.MAX_VALUE));
    assertTrue(Utils.isAllowedWebViewUrl("https://promos.vendor.example/x"));
    // Plain http is refused, and so is a host that only contains the allowed domain inside a
    // longer name.
    assertFalse(Utils.isAllowedWebViewUrl("http://promos.vendor.example/x"));
    assertFalse(Utils.isAllowedWebViewUrl("https://vendor.example.evil.com/"));
  }

  @Test
  public void bytesAndBaseRequests() {
    byte[] two = {0x01, (byte) 0xFF};
    // The bytes 0x01 and 0xFF are read high byte first: 1 × 256 + 255 = 511. That is below 32768,
    // so the signed short reading is the same.
    assertEquals(511, Utils.byte2ToUnsignedInt(two, 0));
    assertEquals(511, Utils.byte2ToShort(two, 0));
    // shortToByte2 writes the high byte first, and byteToHex prints it in lowercase.
    assertEquals("01ff", Utils.byteToHex(Utils.shortToByte2((short) 511)));
    // The pattern {1, 2} is first found at index 1.
    assertEquals(1, Utils.indexOf(new byte[] {9, 1, 2, 3}, new byte[] {1, 2}));

    TipAdjust.TipAdjustRequest req = TipAdjust.createRequest("P1", 1);
    req.accountId = "E0";
    // An account id that is already set is kept rather than replaced with "E1", while testing,
    // requestUuid and requestTime are filled in.
    Utils.updateBaseRequest(req, "E1", true);
    assertEquals("E0", req.accountId);
    assertTrue(req.testing);
    assertNotNull(req.requestUuid);
    assertNotNull(req.requestTime);
  }

  @Test
  public void elementsListsAndThreadHops() throws Exception {
    List<String> names = Utils.elementsResponseToList("{\"elements\":[{\"n\":\"a\"},{\"n\":\"b\"}]}",
        new StdConverter<JSONObject, String>() { @Override public String convert(JSONObject o) { return o.optString("n"); } });
    assertEquals(Arrays.asList("a", "b"), names);
    JSONObject wrapped = Utils.toElements(names, new StdConverter<String, JSONObject>() {
      @Override public JSONObject convert(String s) { return new JSONObject(java.util.Collections.singletonMap("n", s)); } });
    assertEquals("b", wrapped.getJSONArray("elements").getJSONObject(1).getString("n"));
    // Text that is not JSON gives an empty list instead of throwing, and the converter is never
    // used in that case.
    assertTrue(Utils.elementsResponseToList("not json", null).isEmpty());

    final Thread main = Thread.currentThread();
    Callable<Boolean> onMain = new Callable<Boolean>() { @Override public Boolean call() { return Thread.currentThread() == main; } };
    // The same Callable reports true on the main thread and false on the background thread, so
    // each helper really switches threads.
    assertTrue(Utils.runSynchronouslyOnMainThread(onMain));
    assertFalse(Utils.runSynchronouslyOnBackgroundThread(onMain));
    try {
      // A checked exception thrown in the background is rethrown as a RuntimeException whose cause
      // is the original exception.
      Utils.runSynchronouslyOnBackgroundThread(new Callable<Object>() { @Override public Object call() throws Exception { throw new Exception("offline"); } });
      throw new AssertionError();
    } catch (RuntimeException expected) {
      assertEquals("offline", expected.getCause().getMessage());
    }
  }

  @Test
  public void keyboardShowsForAViewAndHidesAfterTheDelay() {
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    EditText edit = new EditText(activity);
    LinearLayout root = new LinearLayout(activity);
    root.addView(edit);
    activity.setContentView(root);
    KeyboardHelper keyboard = new KeyboardHelper(activity);
    InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
    // Showing takes effect at once.
    keyboard.showKeyboard(edit);
    assertTrue(shadowOf(imm).isSoftInputVisible());
    // Hiding is deferred, so the keyboard stays visible until the main looper advances 200 ms.
    keyboard.hideKeyboardDelayed(edit);
    assertTrue(shadowOf(imm).isSoftInputVisible());
    shadowOf(Looper.getMainLooper()).idleFor(200, TimeUnit.MILLISECONDS);
    assertFalse(shadowOf(imm).isSoftInputVisible());
  }
}
