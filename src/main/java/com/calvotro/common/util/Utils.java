/*
 * Gathers static helpers used across the app: device checks (root indicators, network, Bluetooth
 * socket, Wi-Fi address), date and time formatting, byte and hex conversion with its own integer
 * parser and a KMP byte search, error dialogs and toasts, stamping of CoreBaseRequest objects,
 * JSON "elements" envelopes, and running work synchronously on the main thread or on a new
 * background thread. Most methods stand alone. Three things are shared: the DATE_FORMAT instance
 * behind every date formatter, the private showErrorDialog that all error-dialog overloads lead
 * into, and the main-looper Handler wrapped as an Executor for runSynchronouslyOnMainThread.
 * Overloads fill in defaults and delegate to one full version, so a change in behavior belongs in
 * the most specific overload.
 */
package com.calvotro.common.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.PhoneNumberUtils;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.Toast;

import com.calvotro.common.R;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common.fragments.MessageDialogFragment;
import com.calvotro.common.http.JsonHttpClientException;
import com.calvotro.common.http.NetworkErrorException;
import com.calvotro.common2.clover.Clover;
import com.calvotro.core.CoreBaseRequest;
import com.calvotro.sdk.Employee;
import com.calvotro.sdk.Ids;
import com.calvotro.sdk.Merchant;
import com.calvotro.sdk.v3.base.Reference;
import com.fasterxml.jackson.databind.util.StdConverter;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.math.BigInteger;
import java.net.InetAddress;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

public class Utils {
  private static final Pattern PATTERN = Pattern.compile("^(\\.+)@(\\.+)$");

  /**
   * Shared by formatDate(Date) and the date-time methods built on it. The pattern is day,
   * abbreviated month name and four-digit year, and the month names use the default locale in
   * effect when the class is loaded.
   */
  private static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("dd-MMM-yyyy");

  private static final String[] WLAN_NAMES  = { "wlan0", "tiwlan0", "wlan1", "tiwlan1" };
  private static final String[] BT_NAMES    = { "hci0", "hci1" };


  /**
   * Null-safe equality: two nulls are equal, a null and a non-null are not, and otherwise
   * a.equals(b) decides.
   */
  public static boolean equals(Object a, Object b) {
    return (a == null) ? (b == null) : a.equals(b);
  }

  /**
   * Any Throwable, for example a SecurityException from File.exists, counts as the file not
   * existing, so the probes in getJailBreakPercentage never throw.
   */
  private static boolean doesFileExist(String filePath) {
    try{
      File file = new File(filePath);
      if (file.exists()) {
        return true;
      }
    }
    catch(Throwable e) {}
    return false;
  }

  /**
   * Reads only the first line. A missing or unreadable file gives "", but an empty file gives
   * null, because RandomAccessFile.readLine returns null at end of file. readLine maps each byte
   * to one char without any charset decoding.
   */
  public static String lineFromFile(String file) {
    String line = "";
    RandomAccessFile logRead = null;

    try {
      logRead = new RandomAccessFile(file, "r");
      line = logRead.readLine();
    }
    catch (IOException e) {
      line = "";
    }
    finally {
      if (logRead != null) {
        try {
          logRead.close();
          logRead = null;
        }
        catch (IOException e) {}
      }
    }

    return line;
  }

  /**
   * Reads the whole file in 512-char chunks using the platform default charset. Any exception
   * returns "", so callers cannot tell an empty file from a failed read.
   */
  private static String getFileContent(String filePath) {
    StringBuffer fileData = new StringBuffer(1000);
    BufferedReader reader = null;
    String fileContent = "";

    try {
      reader = new BufferedReader(new FileReader(filePath));
      char[] buf = new char[512];
      int numRead = 0;
      while ((numRead = reader.read(buf)) != -1) {
        String readData = String.valueOf(buf, 0, numRead);
        fileData.append(readData);
        buf = new char[512];
      }
      reader.close();
      fileContent = fileData.toString();
    }
    catch (Exception ex) {
      fileContent = "";
    }
    finally {
      if (null != reader) {
        try {
          reader.close();
        }
        catch (IOException ex) {}
      }
    }
    return fileContent;
  }

  public static String getLocalTimeZone() {
    // Falls back to "UTC" only if reading the default zone's ID throws.
    String timeZone = "UTC";
    try {
      timeZone = TimeZone.getDefault().getID();
    }
    catch (Throwable e) {}
    return timeZone;
  }

  /**
   * The score is all-or-nothing: 100 when the build tags contain test-keys or any of the listed su
   * or Superuser paths exists, otherwise 0. No value in between is ever produced.
   */
  public static int getJailBreakPercentage() {
    int jailbreakPercentage = 0;

    String buildTags = Build.TAGS;
    if ( (buildTags != null) && buildTags.contains("test-keys") ) {
      jailbreakPercentage = 100;
    }
    else if (doesFileExist("/system/app/Superuser.apk") ||
             doesFileExist("/system/xbin/su") ||
             doesFileExist("/system/bin/su") ||
             doesFileExist("/sbin/su") ||
             doesFileExist("/bin/su") ||
             doesFileExist("/xbin/su")) {
      jailbreakPercentage = 100;
    }

    return jailbreakPercentage;
  }

  /**
   * Null passes through unchanged. formatNumber rewrites the Editable in place; after that a
   * leading "+1-" is dropped, and then a leading "1-", so numbers formatted with either country
   * prefix end up without it.
   */
  public static String canonicalizePhoneNumber(String original) {
    if (original == null) {
      return null;
    }

    // Format the number using NANP formatting
    Editable n = Editable.Factory.getInstance().newEditable(original);
    PhoneNumberUtils.formatNumber(n, PhoneNumberUtils.FORMAT_NANP);
    String phoneNumber = n.toString();

    // Strip leading +1
    if (phoneNumber.startsWith("+1-")) {
      phoneNumber = phoneNumber.replaceFirst("\\+1-", "");
    }

    // Strip leading 1
    if (phoneNumber.startsWith("1-")) {
        phoneNumber = phoneNumber.replaceFirst("1-", "");
    }

    return phoneNumber;
  }


  /**
   * Looks only at the active network: no active network, or one that is not yet connected, both
   * give false. The context must not be null.
   */
  public static boolean isNetworkConnected(Context context) {
    ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
    return activeNetworkInfo != null && activeNetworkInfo.isConnected();
  }

  /**
   * Opens the system settings page for this app's own package. FLAG_ACTIVITY_NEW_TASK lets the
   * call work from a non-Activity context.
   */
  public static void showInstalledAppDetails(Context context) {
    Intent intent = new Intent();
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
    Uri uri = Uri.fromParts("package", context
        .getPackageName(), null);
    intent.setData(uri);

    context.startActivity(intent);
  }

  public static void showInstalledAppMarketPage(Context context) {

    // Uses the market scheme with this package id. If no app handles it, startActivity throws
    // ActivityNotFoundException, which is not caught here.
    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName()));
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }


  public static void toastLong(Context context, String text) {
    // A null context is ignored and no toast is shown.
    if (context != null) {
      Toast toast = Toast.makeText(context, text, Toast.LENGTH_LONG);
      toast.show();
    }
  }

  public static void toastShort(Context context, String text) {
    if (context != null) {
      Toast toast = Toast.makeText(context, text, Toast.LENGTH_SHORT);
      toast.show();
    }
  }

  public static boolean isEmailValid(String emailId) {
    boolean validEmail = false;
    if (emailId != null && !("".equals(emailId.trim()))) {
      String[] values = emailId.split("@");
      if (values != null && values.length >= 2) {
        if (isValid(values[0]) && isValid(values[1])) {
          validEmail = true;
        }
      }
    }
    return validEmail;
  }

  /**
   * True for any non-null string that has at least one non-whitespace character.
   */
  private static boolean isValid(String v) {
    if (v == null || ("".equals(v.trim())) || !(v.length() > 0)) {
      return false;
    }
    return true;
  }


  /**
   * Builds the dialog from string resource ids and passes it to the shared private overload. A
   * null activity does nothing.
   */
  public static void showErrorDialog(Activity activity, int title, int message, boolean hideNavBar) {
    if (activity != null) {
      DialogFragment df = MessageDialogFragment.newInstance(activity, title, message, hideNavBar);
      showErrorDialog(activity, df);
    }
  }

  public static void showErrorDialog(Activity activity, int title, int message) {
    if (activity != null) {
      DialogFragment df = MessageDialogFragment.newInstance(activity, title, message);
      showErrorDialog(activity, df);
    }
  }

  /**
   * Any fragment already under the "dialog" tag is removed in the same transaction that shows the
   * new one, so at most one of these dialogs is on screen. show commits the transaction; if it
   * throws, the stack trace is printed and no dialog appears.
   */
  private static void showErrorDialog(Activity activity, DialogFragment df) {
    if (activity != null && df != null) {
      FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
      Fragment prev = activity.getFragmentManager().findFragmentByTag("dialog");
      if (prev != null) {
        ft.remove(prev);
      }

      try {
        df.show(ft, "dialog");
      }
      catch (Throwable t) {
        t.printStackTrace();
      }
    }
  }

  @Deprecated
  public static void showErrorDialog(Activity activity, String title, String message) {
    if (activity != null) {
      DialogFragment df = MessageDialogFragment.newInstance(title, message);
      showErrorDialog(activity, df);
    }
  }

  /**
   * Reads the configured maximum items per order, formats it into the body text, and shows title
   * and body through the string overload.
   */
  public static void showQuantityErrorDialog(Activity activity) {
    if (activity != null) {
      int maxItems = activity.getResources().getInteger(R.integer.max_items_per_order);
      Utils.showErrorDialog(activity, activity.getResources().getString(R.string.quantityErrorTitle),
          activity.getResources().getString(R.string.quantityErrorBody, maxItems));
    }
  }

  /**
   * Checks only the upper bound, so zero and negative quantities return true.
   */
  public static boolean qtyValid(Context context, int quantity) {
    int maxItems = context.getResources().getInteger(R.integer.max_items_per_order);
    return quantity <= maxItems;
  }

  /**
   * A shared no-op button listener. An AlertDialog still dismisses itself when the button is
   * tapped, so the button simply closes the dialog.
   */
  public static final DialogInterface.OnClickListener EMPTY_ONCLICK = new DialogInterface.OnClickListener() {
    public void onClick(DialogInterface dialog, int which) {
    }
  };

  /**
   * Title, message and button text are fixed English strings, not resources.
   */
  public static void showInvalidEmailDialog(Context context) {
    AlertDialog dialog = new AlertDialog.Builder(context).create();
    dialog.setTitle("Invalid Email Address");
    dialog.setMessage("Please enter a valid email address");
    dialog.setButton("OK", EMPTY_ONCLICK);
    dialog.show();
  }

  /**
   * style is a DateFormat constant such as DateFormat.SHORT. Each call creates a new formatter in
   * the default locale and time zone.
   */
  public static String formatDate(Date timeStamp, int style) {
    DateFormat dateFormat = DateFormat.getDateInstance(style, Locale.getDefault());
    dateFormat.setTimeZone(TimeZone.getDefault());
    return dateFormat.format(timeStamp);
  }

  public static String formatDate(Date timeStamp) {
    // The current default zone is applied on every call, so a zone change after class load is
    // honored.
    DATE_FORMAT.setTimeZone(TimeZone.getDefault());
    return DATE_FORMAT.format(timeStamp);
  }

  /**
   * Joins the dd-MMM-yyyy date and the medium-style time with one space.
   */
  public static String formatDateTime(Date time) {
    return formatDate(time) + " " + formatTime(time);
  }

  public static String formatPrinterDateTime(Date time) {
    return formatDate(time) + " " + formatPrinterTime(time);
  }

  public static String formatTime(Date time) {
    return formatTime(time, DateFormat.MEDIUM);
  }

  public static String formatTime(Date time, int style) {
    DateFormat timeFormat = DateFormat.getTimeInstance(style, Locale.getDefault());
    timeFormat.setTimeZone(TimeZone.getDefault());
    return timeFormat.format(time);
  }

  /**
   * In the US locale the "M" of "AM" or "PM" is removed, and then all spaces are removed in every
   * locale, so "3:04:05 PM" becomes "3:04:05P". Other locales only lose their spaces.
   */
  public static String formatPrinterTime(Date time) {
    String rc = formatTime(time);
    if (Locale.getDefault().equals(Locale.US)) {
      rc = rc.replace("M", "");
    }
    return rc.replace(" ", "");
  }

  /**
   * The resource is filled with the date and then the time, and passed through Html.fromHtml, so
   * any markup in it becomes plain text before the result is returned.
   */
  public static String formatDateTimeTwoLines(Context context, Date time) {
    String date = formatDate(time);
    String timeTxt = formatTime(time);
    // Show date and time on two lines.
    String dateAndTime = context.getResources().getString(R.string.orderDateAndTime, date, timeTxt);
    return Html.fromHtml(dateAndTime).toString();
  }

  public static CharSequence getRelativeTimeSpanString(long smsTime, long now, long minResolution, Context context) {
    // Uses the absolute difference, so future times are treated like past ones. For example, with
    // minResolution 60000 a 30-second gap returns the "now" resource, while a 90-second gap goes
    // to DateUtils.
    long timeSpan = Math.abs(now - smsTime);

    if (timeSpan < minResolution) {
      return context.getResources().getString(R.string.now).toString();
    } else {
      return DateUtils.getRelativeTimeSpanString(smsTime, now, minResolution);
    }
  }

  /**
   * Rejects null, a fixed set of placeholder labels compared case-insensitively, and any string
   * without at least one letter. "Me" and "555" are invalid; "Ann 2" is valid.
   */
  public static boolean isValidName(String nameOfPhoneUser) {
    boolean isValidName = false;

    if (nameOfPhoneUser == null) {
      return false;
    }
    if ("me".equalsIgnoreCase(nameOfPhoneUser) ||
        "my number".equalsIgnoreCase(nameOfPhoneUser) ||
        "voicemail".equalsIgnoreCase(nameOfPhoneUser) ||
        "my phone".equalsIgnoreCase(nameOfPhoneUser) ||
        "my cell phone".equalsIgnoreCase(nameOfPhoneUser) ||
        "my cell".equalsIgnoreCase(nameOfPhoneUser)) {
      return false;
    }
    for (int i = 0; i < nameOfPhoneUser.length(); i++) {
      if (Character.isLetter(nameOfPhoneUser.charAt(i))) {
        isValidName = true;
        break;
      }
    }
    return isValidName;
  }

  public static String randomNonce() {
    // A random UUID string of 36 characters including dashes.
    return UUID.randomUUID().toString();
  }

  public static String longToIp(final long ip) {
    final StringBuilder sb = new StringBuilder(15);

    long tempIp = ip;
    for (int i = 0; i < 4; i++) {
      sb.insert(0, Long.toString(tempIp & 0xff));
      if (i < 3) {
        sb.insert(0, '.');
      }
      tempIp = tempIp >> 8;
    }
    return sb.toString();
  }

  public static Intent createIntent(Context context, Class<? extends Activity> activity) {
    Intent intent = new Intent(context, activity);
    // FLAG_ACTIVITY_CLEAR_TOP brings an existing instance of the target activity to the front and
    // finishes the activities above it, instead of stacking a new copy.
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  public static Intent createIntent(String intentAction) {
    Intent intent = new Intent(intentAction);
    // Adds FLAG_ACTIVITY_NEW_TASK to CLEAR_TOP so the intent can be started from a non-Activity
    // context.
    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    return intent;
  }

  public static String byteToHex(final byte[] array)
  {
    // The bytes are read as an unsigned big-endian magnitude and zero-padded to two lowercase hex
    // digits per byte, so leading zero bytes are kept: {0x00, 0x0A} gives "000a".
    BigInteger bi = new BigInteger(1, array);
    return String.format("%0" + (array.length << 1) + "x", bi);
  }

  /**
   * Copies the first len bytes into a new array. A len larger than buff.length makes
   * System.arraycopy throw IndexOutOfBoundsException.
   */
  public static byte[] subByteArray(byte[] buff, int len) {
    byte[] newarray = new byte[len];

    System.arraycopy(buff, 0, newarray, 0, len);
    return newarray;
  }

  public static String byteToHex(byte b) {
    byte[] bArray = new byte[1];
    bArray[0] = b;

    return byteToHex(bArray);
  }

  /**
   * Big-endian and signed: {0xFF, 0xFE} gives -2. A null array or an offset past the end throws
   * NullPointerException, and fewer than two bytes from offset throws IndexOutOfBoundsException.
   */
  public static short byte2ToShort(byte[] src, int offset) {
    short number = 0;
    if (src == null || offset < 0 || offset > src.length) {
      throw new NullPointerException("invalid byte array");
    }
    if (src.length - offset < 2) {
      throw new IndexOutOfBoundsException("invalid len: " + src.length);
    }
    number = (short) (((src[offset + 0] & 0xff) << 8) | (src[offset + 1] & 0xff));

    return number;
  }

  /**
   * Reads the same big-endian pair as byte2ToShort but unsigned, so {0xFF, 0xFE} gives 65534.
   */
  public static int byte2ToUnsignedInt(byte[] src, int offset) {
    int number = 0;
    if (src == null || offset < 0 || offset > src.length) {
      throw new NullPointerException("invalid byte array");
    }
    number = ((src[offset] & 0xff) << 8) | (src[offset + 1] & 0xff);
    return number;
  }

  /**
   * Inverse of byte2ToShort. It fills the array from the last index back, so the high byte comes
   * first: 0x1234 gives {0x12, 0x34} and -1 gives {0xFF, 0xFF}.
   */
  public static byte[] shortToByte2(short number) {
    int tmp_num = number;
    byte[] byte2 = new byte[2];
    for (int i=(byte2.length - 1); i > -1; i--) {
      byte2[i] = Integer.valueOf(tmp_num & 0xff).byteValue();
      tmp_num = tmp_num >> 8;
    }
    return byte2;
  }

  public static char nibbleToChar(int data){
    // Masks to the low nibble, so only 0 to 15 index the table and higher bits are dropped: 0x3C
    // gives 'C'. The digits are uppercase, unlike byteToHex.
    return hexDigit[data & 0x0f];
  }

  private static final char[] hexDigit = {
    '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};

  /**
   * Parses digit bytes from s[offset] up to but not including s[size]; size is an end index, not a
   * length. Digits build up as a negative number so that Integer.MIN_VALUE can be represented, and
   * the sign is flipped at the end. With lengthFlag, the byte at offset holds the digit count and
   * the digits start after it. Every failure, including overflow, throws NumberFormatException.
   */
  public static int parseInt(byte[] s, int offset, int size, int radix, boolean lengthFlag)
      throws NumberFormatException {
    if (s == null) {
      throw new NumberFormatException("null");
    }

    if (radix < Character.MIN_RADIX) {
      throw new NumberFormatException("radix " + radix + " less than Character.MIN_RADIX");
    }

    if (radix > Character.MAX_RADIX) {
      throw new NumberFormatException("radix " + radix + " greater than Character.MAX_RADIX");
    }

    int i = 0;
    // max is the number of bytes to read, counted by i from offset.
    int max = size - offset;

    // If length flag, then we consider the first byte as the length
    if (lengthFlag) {
      offset++;
      // The length byte is signed, so a value above 127 reads as negative and is rejected by the
      // next check.
      max = s[offset-1];
    }

    if (max <= 0) {
      throw new NumberFormatException("Byte array contains non-digit");
    }

    int result = 0;
    boolean negative = false;
    // limit is the most negative value the result may reach: -MAX_VALUE for a positive result, or
    // MIN_VALUE when a minus sign allows one more.
    int limit = -Integer.MAX_VALUE;
    int multmin;
    int digit;

    // Byte 45 is the ASCII minus sign. It is consumed and widens limit.
    if (45 == s[offset + i]) {
      negative = true;
      limit = Integer.MIN_VALUE;
      i++;
    }
    // multmin is the lowest result that can still be multiplied by radix without going past limit.
    multmin = limit / radix;

    if (i < max) {
        digit = Character.digit((char) s[offset + i++], radix);
        if (digit < 0) {
            throw new NumberFormatException("Byte array contains non-digit");
        }
        // Worked example with bytes "12" and radix 10: the first digit gives -1, the loop computes
        // -1*10 - 2 = -12, and the final negation returns 12.
        result = -digit;
    }
    while (i < max) {
      // Accumulating negatively avoids surprises near MAX_VALUE
      digit = Character.digit((char) s[offset + i++], radix);
      if (digit < 0) {
          throw new NumberFormatException("Byte array contains non-digit");
      }
      // Both checks catch overflow before it happens: this one before the multiply, the next one
      // before the next digit is subtracted.
      if (result < multmin) {
          throw new NumberFormatException("Byte array contains non-digit");
      }
      result *= radix;
      if (result < limit + digit) {
          throw new NumberFormatException("Byte array contains non-digit");
      }
      result -= digit;
    }

    if (negative) {
      // A lone minus sign has advanced i to 1 without reading a digit, so it is rejected.
      if (i <= 1) {
        throw new NumberFormatException("Byte array contains non-digit");
      }
    } else {
      result = -result;
    }

    return result;
  }

  public static int parseInt(byte[] src, int offset, int len, int radix) {
    // Turns the length into the end index the main overload expects, so max there equals len.
    return parseInt(src, offset, offset + len, radix, false);
  }

  /**
   * Takes two characters per byte, high nibble first: "0aFF" gives {0x0A, 0xFF}. An odd-length
   * string throws StringIndexOutOfBoundsException on the missing last character.
   */
  public static byte[] hexStringToBytes(String src) {
    int length = src.length();
    byte[] data = new byte[length / 2];
    for (int odd = 0; odd < length; odd += 2) {
      data[odd / 2] = (byte) ((Character.digit(src.charAt(odd), 16) << 4) + Character.digit(src.charAt(odd + 1), 16));
    }
    return data;
  }
  /**
   * A null socket, or any exception from isConnected, counts as not connected; the exception is
   * logged.
   */
  @TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
  public static boolean isBTSocketConnected(BluetoothSocket socket) {
    boolean isConnected = false;
    if (socket != null) {
      try {
        isConnected = socket.isConnected();
      } catch (Exception e) {
        ALog.d(Utils.class, e, "Unexpected Exception in isBTSocketConnected:");
      }
    }
    return isConnected;
  }
  public static byte hexStringToByte(String src) {
    // Returns only the first decoded byte, so at least two characters are required.
    return Utils.hexStringToBytes(src)[0];
  }
  public static int hexStringToInt(String src) {
    // Returns the first byte unsigned: "ff" gives 255, not -1.
    return Utils.byteToInt(Utils.hexStringToBytes(src)[0]);
  }
  public static int isBitSet(byte mask, int position) {
    // The shift binds tighter than &, so this tests (1 << position) against mask and returns 1 or
    // 0. For example, mask 0x05 at position 2 gives 1.
    return (1 << position & mask) != 0 ? 1:0;
  }
  /**
   * first is sign-extended before the shift, and only second is treated as unsigned: first 0xFF
   * and second 0x01 give -255, where byte2ToUnsignedInt would give 65281.
   */
  public static int bytesToInt(byte first, byte second) {
    int val = first;
    val = val << 8;
    val = val | (second & 0xff);
    return val;
  }
  public static int byteToInt(byte src) {
    // Unsigned view of the byte: (byte) -1 gives 255.
    return (src & 0xff);
  }
  /**
   * Finds a declared field on the given class or one of its superclasses and makes it accessible.
   */
  public static Field getField(Class<?> klas, String fieldName) {
    // Walks from the given class up toward Object, so a field declared on a subclass wins over a
    // field of the same name higher up. If no class declares it, a RuntimeException names the
    // field and the class.
    for (Class<?> c = klas; c != null; c = c.getSuperclass()) {
      Field[] fields = c.getDeclaredFields();
      for (Field field : fields) {
        String name = field.getName();
        if (name.equals(fieldName)) {
          field.setAccessible(true);
          return field;
        }
      }
    }
    throw new RuntimeException("Field '" + fieldName + "' not found on class " + klas);
  }


  /**
   * Puts DhcpInfo.ipAddress into ipAddr least significant byte first, so 0x04030201 gives 1.2.3.4.
   * Returns null when the Wi-Fi service or the DHCP info is unavailable. The IOException is
   * declared because InetAddress.getByAddress can throw UnknownHostException.
   */
  public static InetAddress getInterfaceIP(Context context) throws IOException {
    InetAddress mInterfaceIp = null;
    WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
    if (wifi !=null){
      DhcpInfo dhcp = wifi.getDhcpInfo();
      if (dhcp !=null){
        byte[] ipAddr = new byte[4];
        for (int k = 0; k < 4; k++) {
          ipAddr[k] =(byte)((dhcp.ipAddress >> k * 8) & 0xFF);
        }
        mInterfaceIp = InetAddress.getByAddress(ipAddr);
      }
    }
    return mInterfaceIp;
  }

  public static void updateBaseRequest(Object object) {
    updateBaseRequest(object, null);
  }

  /**
   * The account id comes from the merchant's active employee, if there is one, and the testing
   * flag from the merchant. With no merchant they stay null and false.
   */
  public static void updateBaseRequest(Object object, Merchant merchant) {
    String accountId = null;
    boolean isTesting = false;
    if (merchant != null) {
      Employee e = merchant.getActiveEmployee();
      if (e != null) {
        accountId = e.getId();
      }
      isTesting = merchant.isTesting();
    }
    updateBaseRequest(object, accountId, isTesting);
  }

  /**
   * Same as the Merchant overload, except the employee is passed separately from the Clover
   * object.
   */
  public static void updateBaseRequest(Object object, Clover merchant, com.calvotro.sdk.v3.employees.Employee emp) {
    String accountId = null;
    boolean isTesting = false;
    if (emp != null) {
      accountId = emp.getId();
    }
    if (merchant != null) {
      isTesting = merchant.isTesting();
    }
    updateBaseRequest(object, accountId, isTesting);
  }

  public static void updateBaseRequest(Object object, String empId, boolean isTesting) {
    // Objects that are not a CoreBaseRequest are left untouched. requestTime and accountId are set
    // only while still null, so values the caller already set are kept. requestUuid and testing
    // are overwritten every time, so calling this twice gives the request a new UUID.
    if (object instanceof CoreBaseRequest) {
      CoreBaseRequest cbr = (CoreBaseRequest) object;
      // setting request time
      if (cbr.requestTime == null) {
        cbr.requestTime = System.currentTimeMillis();
      }

      // setting employee ID
      if (cbr.accountId == null && empId != null) {
        cbr.accountId = empId;
      }

      cbr.requestUuid = Ids.toUUID(Ids.uuid128());

      cbr.testing = isTesting;
    }
  }
  /**
   * Base64-decodes source, XORs the result with the key's bytes repeated over its length, and
   * builds a String; both byte conversions use the platform default charset. XOR reverses itself,
   * so the same xorWithKey step also turns plaintext into the value this method decodes.
   */
  public static String decrypt(String source, String key) {
    byte[] sourceBytes   = Base64.decode(source, Base64.DEFAULT);
    byte[] userKeyBytes  = key.getBytes();

    byte[] result = xorWithKey(sourceBytes, userKeyBytes);

    return new String(result);
  }
  /**
   * The key index wraps with i % key.length: bytes {0x01, 0x02, 0x03} with key {0x10, 0x20} give
   * {0x11, 0x22, 0x13}.
   */
  private static byte[] xorWithKey(byte[] a, byte[] key) {
    byte[] out = new byte[a.length];

    for (int i = 0; i < a.length; i++) {
        out[i] = (byte) (a[i] ^ key[i%key.length]);
    }
    return out;
  }

  public static List<Integer> asList(final int[] values) {
    // Returns a live, read-only view over the array, not a copy. Later changes to values show
    // through, and set or add throw UnsupportedOperationException from AbstractList.
    return new AbstractList<Integer>() {
      @Override public Integer get(int i) {
        return values[i];
      }

      @Override public int size() {
        return values.length;
      }
    };
  }

  /**
   * Knuth-Morris-Pratt search that returns the start of the first match, or -1, in time linear in
   * data plus pattern. With data {1,2,1,2,3} and pattern {1,2,3}: at i=2 the mismatch falls back
   * to j=0, the 1 restarts at j=1, and at i=4 j reaches 3, so the result is 4-3+1 = 2.
   */
  public static int indexOf(byte[] data, byte[] pattern) {
    int index = -1;
    if (data == null) return index;
    int[] failure = kmpComputeFailure(pattern);
    if (data.length == 0) return index;

    int j = 0;

    for (int i = 0; i < data.length; i++) {
      // On a mismatch, j drops to the longest proper prefix of the pattern that is also a suffix
      // of what has matched, so data is never scanned again.
      while (j > 0 && pattern[j] != data[i]) {
        j = failure[j - 1];
      }
      if (pattern[j] == data[i]) {
        j++;
      }
      if (j == pattern.length) {
        index = i - pattern.length + 1;
        break;
      }
    }
    return index;
  }

  /**
   * failure[i] is the length of the longest proper prefix of pattern[0..i] that is also a suffix
   * of it; {1,2,1,2} gives {0,0,1,2}.
   */
  private static int[] kmpComputeFailure(byte[] pattern) {
    int[] failure = new int[pattern.length];

    int j = 0;

    for (int i = 1; i < pattern.length; i++) {
      while (j > 0 && pattern[j] != pattern[i]) {
        j = failure[j - 1];
      }
      if (pattern[j] == pattern[i]) {
        j++;
      }
      failure[i] = j;
    }

    return failure;
  }

  /**
   * Spaces are removed first. Then, from the rightmost digit, every second digit is doubled, and a
   * doubled value over 9 is reduced to its digit sum by n % 10 + 1 (14 becomes 5). The number
   * passes when the total is a multiple of 10; "79927398713" sums to 70. Any non-digit makes
   * parseInt throw, which returns false; a null argument throws before the try.
   */
  public static boolean luhnCheck(String ccNumberAsString) {
    int sum = 0;
      String ccNumber = ccNumberAsString;
      ccNumber = ccNumber.replace(" ", "");
      boolean alternate = false;
      try {
          for (int i = ccNumber.length() - 1; i >= 0; i--) {
              int n = Integer.parseInt(ccNumber.substring(i, i + 1));
              if (alternate) {
                  n *= 2;
                  if (n > 9) {
                      n = (n % 10) + 1;
                  }
              }
              sum += n;
              if (alternate == false) {
                alternate = true;
              } else {
                alternate = false;
              }
          }
          return (sum % 10 == 0);
      } catch (Exception e) {

      }
      return false;
  }

  /**
   * Lowercases everything, then uppercases only the first character: "hELLO" gives "Hello". An
   * empty string throws at charAt(0).
   */
  public static String toTitleCase(String line) {
    String lowercaseLine = line.toLowerCase();
    String capitalized = "" + Character.toUpperCase(lowercaseLine.charAt(0));
    return capitalized + lowercaseLine.substring(1);
  }

  public static boolean nullOrEmpty(String str) {
    // Only null and "" count as empty; a string of only whitespace does not.
    return (str == null || "".equals(str));
  }

  /**
   * Underscores become spaces, each token is title-cased, and the trailing space is cut:
   * "CREDIT_CARD" gives "Credit Card". A leading or doubled underscore produces an empty token,
   * which makes toTitleCase throw.
   */
  public static String humanizeEnum(String enumStr) {
    String[] tokens = enumStr.replace('_', ' ').split(" ");
    String tender = "";
    for (String token : tokens) {
      tender += toTitleCase(token) + " ";
    }
    return tender.substring(0, tender.length() - 1);
  }

  /**
   * Result of extractTransportErrorMessageAndTitle. If either field is null,
   * defaultTransportErrorHandling shows nothing.
   */
  public static class TransportErrorDialogProperties {
    public String title;
    public String message;
  }

  public static void defaultTransportErrorHandling(Activity activity, Throwable ex, boolean showNetworkError, String networkErrorStringToDisplay) {
    TransportErrorDialogProperties dialogProperties = extractTransportErrorMessageAndTitle(activity, ex, showNetworkError, networkErrorStringToDisplay);
    // A dialog appears only when both title and message were set; otherwise the error is dropped
    // without notice.
    if (dialogProperties.message != null && dialogProperties.title != null)
      showErrorDialog(activity, dialogProperties.title, dialogProperties.message);
  }

  /**
   * Three cases. A JsonHttpClientException whose status divided by 100 is 5 (any 500 to 599, since
   * 503/100 = 5) gets its message, or a generic unknown-error text, under an error title. A
   * NetworkErrorException is filled in only when showNetworkError is set and activity is not null,
   * and networkErrorStringToDisplay replaces the offline title. Anything else gets its message
   * under a server-communication title.
   */
  public static TransportErrorDialogProperties extractTransportErrorMessageAndTitle(Activity activity, Throwable ex, boolean showNetworkError, String networkErrorStringToDisplay) {
    TransportErrorDialogProperties error = new TransportErrorDialogProperties();
    if (ex instanceof JsonHttpClientException && ((JsonHttpClientException) ex).getStatusCode() / 100 == 5) {
      error.message = ex.getMessage();
      if (TextUtils.isEmpty(error.message))
        error.message = activity.getString(R.string.unknown_error_occurred);
      error.title = activity.getString(R.string.error);
    }
    else if (ex instanceof NetworkErrorException) {
      if (showNetworkError && activity != null) {
        error.message = ex.getMessage();
        if (networkErrorStringToDisplay != null) {
          error.title = networkErrorStringToDisplay;
        }
        else {
          error.title = activity.getString(R.string.offline);
        }
      }
    }
    else {
      // An exception without a message leaves message null, so defaultTransportErrorHandling shows
      // nothing for it.
      error.message = ex.getMessage();
      error.title = activity.getString(R.string.error_occurred_while_communicating_with_the_server);
    }
    return error;
  }

  public static void displayErrorsHideNetworkError(Activity activity, Throwable ex) {
    // Network errors produce no dialog here.
    defaultTransportErrorHandling(activity, ex, false, null);
  }

  public static void displayErrorsShowNetworkError(Activity activity, Throwable ex) {
    // Network errors are shown with the default offline title.
    defaultTransportErrorHandling(activity, ex, true, null);
  }

  /**
   * Reperforms the {@link ListAdapter#getView} calls to populate the given
   * <code>LinearLayout</code>. This is necessary if the backing
   * <code>Adapter</code>'s data changes.
   */
  public static void setAdapterForLinearLayout(ListAdapter listAdapter, LinearLayout linearLayout, View.OnClickListener onClickListener) {
    // Every row is rebuilt with a null convertView, so no view is reused and the work grows with
    // getCount(). An empty adapter leaves the layout cleared.
    linearLayout.removeAllViews();

    for (int i = 0; i < listAdapter.getCount(); ++i) {
      View view = listAdapter.getView(i, null, linearLayout);
      // The position is stored as the view's tag, so one shared onClickListener can tell which row
      // was tapped through getTag().
      view.setTag(i);
      linearLayout.addView(view);

      if (onClickListener != null) {
        view.setOnClickListener(onClickListener);
      }
    }
  }

  /**
   * Bitwise CRC-16, most significant bit first: for each data bit the register shifts left and is
   * XORed with the polynomial when the bit leaving position 15 differs from the data bit. The
   * result is masked to 16 bits, its two bytes are swapped, and it is formatted as four lowercase
   * hex digits. Empty input gives "ffff", since the initial value is unchanged by the swap.
   */
  public static String crc16(byte[] datas)
  {
    int ploy = 0x1021;//多项式

    int crc = 0xFFFF;//CRC初始值

    for(byte d : datas)
    {
        for(int i = 0; i < 8; i++)
        {
            boolean bit = ((d   >> (7-i) & 1) == 1);
            boolean c15 = ((crc >> 15    & 1) == 1);
            // crc is an int, so bits above 16 build up here and are cleared only by the final
            // mask; the c15 test reads bit 15 directly and is not affected by them.
            crc <<= 1;
            if (c15 ^ bit) crc ^= ploy;
        }
    }
    crc &= 0xffff;
    crc = ((crc & 0xff) << 8) | (crc >> 8);
    return String.format("%04x",crc);
  }

  /**
   * Counts from zero: n 0 returns the first index of c and n 1 the second, so "a,b,c" with ',' and
   * n 1 gives 3. Returns -1 when c does not occur that many times.
   */
  public static int nthOccurrence(String str, char c, int n)
  {
      int pos= str.indexOf(c, 0);
      while (n-- > 0 && pos != -1)
          pos= str.indexOf(c, pos + 1);

      return pos;
  }

  public static void checkTime(final Context context){
    // Compares the current time in epoch seconds with a fixed threshold. If the clock reads
    // earlier, a dialog appears whose positive button opens the system date settings, with
    // NEW_TASK set so a non-Activity context works. Nothing happens when the clock is past the
    // threshold.
    if (System.currentTimeMillis()/1000.0 < 1325397600) {
      AlertDialog alertDialog = new AlertDialog.Builder(context).create();
      alertDialog.setTitle(R.string.incorrect_system_time);
      alertDialog.setMessage(context.getString(R.string.clover_requires_an_accurate_clock));
      alertDialog.setButton(AlertDialog.BUTTON_POSITIVE, context.getString(R.string.set_date), new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          Intent intent = new Intent(Settings.ACTION_DATE_SETTINGS);
          intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
          context.startActivity(intent);
        }
      });
      alertDialog.show();
    }
  }

  public static long cropLong(long longValue) {
    if (longValue < 0) {
      return 0;
    }

    return longValue;
  }

  /**
   * Sleeps for the given time, ignoring interruption.
   */
  public static void sleep(long ms) {
    // Thread.sleep clears the interrupt status when it throws, and nothing restores it, so the
    // calling thread cannot later see that it was interrupted.
    try {
      Thread.sleep(ms);
    }
    catch (InterruptedException e) {
      // Ignore
    }
  }


  /**
   * Simple case of buildCommaSeparatedString for a list of String
   * @param list list of strings
   * @return comma-separated strings
   */
  public static String buildCommaSeparatedString(List<String> list) {
    // Identity converter: strings are joined as they are, null or empty ones are skipped, and
    // there is no length cap.
    return buildCommaSeparatedString(list, new StdConverter<String, String>() {
      @Override
      public String convert(String string) {
        return string;
      }
    });
  }

  /**
   * @param list     list to be converted
   * @param converter    converter to convert list to String
   * @param <E>  type of list
   * @return comma-separated string
   */
  public static <E> String buildCommaSeparatedString(List<E> list, StdConverter<E, String> converter) {
    // -1 means no length cap.
    return buildCommaSeparatedString(list, converter, -1);
  }

  /**
   * @param list     list to be converted
   * @param converter    converter to convert list to String
   * @param maxCharInList  max character in returned comma separated string
   * @param <E>  type of list
   * @return comma-separated string
   */
  public static <E> String buildCommaSeparatedString(List<E> list, StdConverter<E, String> converter, int maxCharInList) {
    // A null list gives "". An element whose converted text is null or empty is skipped and adds
    // no separator.
    if (list != null) {
      StringBuilder builder = new StringBuilder();
      for (E element : list) {
        String text = converter.convert(element);
        if (!TextUtils.isEmpty(text)) {
          builder.append(text).append(", ");
        } else {
          continue;
        }
        // The length is checked after each append, so the cap stops further elements but never
        // trims. With cap 3 and ["ab","cd"], "ab, " is 4 characters, which exceeds the cap, and
        // the result is "ab".
        if (maxCharInList >= 0 && builder.length() > maxCharInList) {
          break;
        }
      }
      if (builder.length() > 0) {
        // Removes the final ", ". The builder only ever holds whole "text, " pairs, so when it is
        // not empty it has at least two characters.
        builder.delete(builder.length() - ", ".length(), builder.length());
      }
      return builder.toString();
    }
    return "";
  }


  /**
   * Bound to the main looper when the class loads, so posted work always runs on the UI thread,
   * whichever thread first uses Utils.
   */
  private static final Handler sMainHandler = new Handler(Looper.getMainLooper());
  /**
   * Adapts the handler to the Executor interface so that AsyncTask.executeOnExecutor runs
   * doInBackground on the main thread.
   */
  private static final Executor sMainThreadExecutor = new Executor() {
    @Override
    public void execute(Runnable command) {
      sMainHandler.post(command);
    }
  };

  public static <T> T runSynchronouslyOnMainThread(final Callable<T> callable) {
    // On the main thread the callable runs inline, because blocking there for a task posted to
    // that same thread would never finish. From any other thread, the callable is posted to the
    // main looper through an AsyncTask and the caller blocks in task.get() until it is done. A
    // callable's exception comes back wrapped in RuntimeException; on the posted path task.get
    // wraps it further in ExecutionException and then another RuntimeException.
    if (Looper.myLooper() == Looper.getMainLooper()) {
      try {
        return callable.call();
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    AsyncTask<Void, Void, T> task = new AsyncTask<Void, Void, T>() {
      @Override
      protected T doInBackground(Void... voids) {
        try {
          return callable.call();
        } catch (Exception e) {
          throw new RuntimeException(e);
        }
      }
    };
    task.executeOnExecutor(sMainThreadExecutor);
    try {
      return task.get();
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Run <code>callable.call()</code> on a new background thread, effectively simulating
   * synchronous behavior even when called on the main thread. Strongly consider
   * whether you just want to avoid http calls on the main thread while rendering.
   */
  public static <T> T runSynchronouslyOnBackgroundThread(final Callable<T> callable) {
    // Each call creates a new thread and the caller blocks in join, so the caller does no work but
    // still waits the whole time. join also makes callResult and callError, written on the new
    // thread, visible to the caller.
    return new Thread() {
      T callResult;
      RuntimeException callError;

      @Override
      public void run() {
        try {
          callResult = callable.call();
        } catch (Exception e) {
          // Kept for the caller's thread; thrown here it would end the process.
          callError = new RuntimeException(e);
        }
      }

      T startJoinForResult() {
        start();
        try {
          join();
        } catch (InterruptedException e) {
          // An interrupt during the wait gives up waiting and throws, but the background thread
          // keeps running the callable.
          throw new RuntimeException(e);
        }
        if (callError != null) {
          // The callable's failure is rethrown on the caller's thread, wrapped once in
          // RuntimeException.
          throw callError;
        }
        return callResult;
      }
    }.startJoinForResult();
  }


  /**
   * Expects a JSON object with an "elements" array and converts each entry in order. A null or
   * empty response gives an empty list. Any failure, such as malformed JSON, a top-level array
   * failing the cast, or a converter exception, is logged and the entries converted so far are
   * returned, so the list may be partial.
   */
  public static <T> List<T>  elementsResponseToList(String response, StdConverter<JSONObject, T> converter) {

    List<T> objList = new ArrayList<>();
    try {
      if (!TextUtils.isEmpty(response)) {
        JSONTokener jsonTokener = new JSONTokener(response);
        JSONObject elementsTag = (JSONObject) jsonTokener.nextValue();
        JSONArray jsonArray = elementsTag.getJSONArray("elements");
        for (int i = 0; i < jsonArray.length(); i++) {
          T object = converter.convert(jsonArray.getJSONObject(i));
          objList.add(object);
        }
      }
    } catch (Exception ex) {
      ALog.e(Utils.class, ex, "error converting to list");
    }
    return objList;
  }

  /**
   * Builds {"elements": [...]} from the converted items. The array is attached before the loop, so
   * after a logged failure the JSON holds the items converted before it. A null list throws inside
   * the try and leaves the array empty.
   */
  public static <T> JSONObject toElements(List<T> elements, StdConverter<T, JSONObject> converter) {
    JSONObject json = new JSONObject();
    JSONArray elementsJsonArray = new JSONArray();
    try {
      json.put("elements", elementsJsonArray);
      for (T element: elements) {
        elementsJsonArray.put(converter.convert(element));
      }
    } catch (Exception ex) {
      ALog.e(Utils.class, ex, "error converting to elements");
    }
    return json;
  }

  /**
   * Recurses by taking one set and combining each of its elements with every combination of the
   * remaining sets: {{a,b},{x}} gives {{a,x},{b,x}}. No sets gives one empty combination, and any
   * empty input set makes the whole result empty. Each combination is itself a set, so an element
   * shared by two input sets appears only once in it.
   */
  public static <T> Set<? extends Set<T>> cartesianProduct(Set<? extends Set<T>> sets) {
    Set<Set<T>> resultLists = new LinkedHashSet<>();
    if (sets.size() == 0) {
      resultLists.add(new LinkedHashSet<T>());
    } else {
      Set<T> firstSet = sets.iterator().next();
      // The remaining sets are copied before the first one is removed, so the caller's set is
      // never changed.
      Set<Set<T>> subSet = new LinkedHashSet<>(sets);
      subSet.remove(firstSet);
      Set<? extends Set<T>> remainingSets = cartesianProduct(subSet);
      for (T condition : firstSet) {
        for (Set<T> remainingSet : remainingSets) {
          Set<T> resultSet = new LinkedHashSet<>();
          resultSet.add(condition);
          resultSet.addAll(remainingSet);
          resultLists.add(resultSet);
        }
      }
    }
    return resultLists;
  }

  public static List<String> refListToStringIdList(final List<Reference> refList) {
    // A live view, not a copy: size and get read the backing list on every call, and a null list
    // behaves as empty.
    return new AbstractList<String>() {
      @Override
      public String get(int location) {
        return refList.get(location).getId();
      }
      @Override
      public int size() {
        return refList == null ? 0 : refList.size();
      }
    };
  }

  public static List<Reference> stringIdListToRefList(final List<String> strIdList) {
    return new AbstractList<Reference>() {
      @Override
      public Reference get(int location) {
        // Each get builds a new Reference, so changes made to a returned Reference are not kept,
        // and two gets of the same index return different objects.
        return new Reference().setId(strIdList.get(location));
      }
      @Override
      public int size() {
        return strIdList == null ? 0 : strIdList.size();
      }
    };
  }
  public static List<Reference> stringIdsToRefList(final String[] strIds) {
    // The same kind of view over an array; a null array behaves as empty.
    return new AbstractList<Reference>() {
      @Override
      public Reference get(int location) {
        return new Reference().setId(strIds[location]);
      }
      @Override
      public int size() {
        return strIds == null ? 0 : strIds.length;
      }
    };
  }


  public static boolean isPackageInstalled(Context context, String packageName) {
    // Looks the package up with no extra info flags; NameNotFoundException is the only sign that
    // it is not installed.
    PackageManager pm = context.getPackageManager();
    boolean installed = false;
    try {
      pm.getPackageInfo(packageName, 0);
      installed = true;
    }
    catch (PackageManager.NameNotFoundException e){
      installed = false;
    }
    return installed;
  }

  public static boolean isAllowedWebViewUrl(String urlString) {
    // Parses with Uri.parse and applies the same check as isAllowedWebViewUri.
    Uri uri = Uri.parse(urlString);
    return isAllowedWebViewUri(uri);
  }

  public static boolean isAllowedWebViewUri(Uri uri) {
    // Requires the https scheme and a host ending in the fixed suffix, both compared
    // case-insensitively. The suffix starts with a dot, so only its subdomains match, not the bare
    // domain. A URI without a scheme or host throws NullPointerException instead of returning
    // false.
    return uri.getScheme().toLowerCase().equals("https") && uri.getHost().toLowerCase().endsWith(".vendor.example");
  }
}
