/*
 * Tests the merchant Settings lookup and scope checks, the Parcel round trip of
 * DeviceMerchantInfo, and address formatting in CustomerUtils. Settings are built from JSON
 * Setting records whose merchantRef and device fields decide their scope. Typed getters with and
 * without defaults are checked on set, empty and missing values.
 */
package com.calvotro.common2.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calvotro.common2.oobe.DeviceMerchantInfo;
import com.calvotro.common2.orders.v3.CustomerUtils;
import com.calvotro.sdk.v3.customers.Address;
import com.calvotro.sdk.v3.merchant.Setting;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.Arrays;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
  private static Setting setting(String json) throws Exception {
    return JsonRecord.of(Setting::new, new JSONObject(json.replace('\'', '"')));
  }

  @Test
  public void settingsAreLookedUpByNameAndClassifiedByScope() throws Exception {
    // The three settings differ only in their refs: device plus merchant, merchant only, or
    // neither, which makes them device, merchant and global settings.
    Setting device = setting("{'name':'TIPS','value':'1','merchantRef':{'id':'M1'},'device':{'id':'D1'}}");
    Setting merchant = setting("{'name':'LIMIT','value':'25','merchantRef':{'id':'M1'}}");
    Setting global = setting("{'name':'MODE','value':''}");
    Settings settings = Settings.fromSettingList(Arrays.asList(device, merchant, global));

    assertTrue(settings.getBoolean("TIPS"));
    // An empty value counts as unset, so the default true is returned.
    assertTrue(settings.getBoolean("MODE", true));
    assertEquals(25, settings.getInt("LIMIT", 0));
    assertEquals(3, settings.getInt("MISSING", 3));
    // The empty MODE value also yields the string default instead of "".
    assertEquals("fallback", settings.getString("MODE", "fallback"));
    assertNull(settings.getString("MISSING"));
    assertEquals(3, settings.asSettingList().size());
    try {
      // With no default, an empty value cannot become an int and throws IllegalArgumentException.
      settings.getInt("MODE");
      throw new AssertionError();
    } catch (IllegalArgumentException expected) {
    }
    assertTrue(Settings.isDeviceSpecificSetting(device));
    assertTrue(Settings.isMerchantSpecificSetting(merchant));
    assertTrue(Settings.isGlobalDefaultSetting(global));
    assertFalse(Settings.isGlobalDefaultSetting(merchant));
    // Only some values count as true, and "yes" is not one of them, while "1" is, as shown above.
    assertFalse(Settings.convertToBoolean("yes"));
    // A null list gives an empty Settings object rather than failing.
    assertTrue(Settings.fromSettingList(null).asSettingList().isEmpty());
  }

  @Test
  public void merchantInfoAndAddressLines() throws Exception {
    DeviceMerchantInfo info = new DeviceMerchantInfo("{\"merchantId\":\"M1\",\"name\":\"Bakery\"}");
    Parcel p = Parcel.obtain();
    info.writeToParcel(p, 0);
    p.setDataPosition(0);
    DeviceMerchantInfo back = DeviceMerchantInfo.CREATOR.createFromParcel(p);
    p.recycle();
    assertEquals("Bakery", back.getMerchantName());
    // A merchant JSON with no error gives an empty error message, not null.
    assertEquals("", back.getErrorMessage());

    Address address = JsonRecord.of(Address::new, new JSONObject("{\"address1\":\"1 Main St\",\"address2\":\" \","
        + "\"address3\":\"Apt 5\",\"city\":\"Springfield\",\"state\":\"IL\",\"zip\":\"62701\"}"));
    // address2 holds only a space and is skipped. The separators are, in order: between address
    // lines, between state and zip, between city and state, and between the street block and the
    // city block.
    assertEquals("1 Main St, Apt 5; Springfield, IL 62701", CustomerUtils.addressToString(address, ", ", " ", ", ", "; "));
    // With only a state given, none of the separators appear in the result.
    assertEquals("IL", CustomerUtils.addressToString(null, null, null, null, "IL", "", ", ", " ", ", ", "; "));
  }
}
