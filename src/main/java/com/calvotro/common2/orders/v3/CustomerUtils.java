/*
 * Formats a postal address as one string, from either the v1 or the v3 Address type, with a
 * separator chosen by the caller for each level of joining. A part is dropped when it is null,
 * empty or only whitespace, so no separator appears next to a missing value. Street lines are
 * joined first, then state with zip, then city with that pair, and finally the street block with
 * the city block. If every part is blank the result is an empty string.
 */
package com.calvotro.common2.orders.v3;

import android.text.TextUtils;

import com.calvotro.sdk.v1.customer.Address;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility Class for the CustomerUtils
 */
public class CustomerUtils {

  private CustomerUtils() {
  }

  /**
   * Unpacks a v1 Address into the string overload; a null address throws.
   */
  public static String addressToString(Address address, String delimiterAddress123, String delimiterStateAndZip
      , String delimiterCityAndStateZip, String delimiterAddress123AndCityStateZip) {
    return addressToString(address.getAddress1(), address.getAddress2(), address.getAddress3(), address.getCity(),
        address.getState(), address.getZip(), delimiterAddress123, delimiterStateAndZip, delimiterCityAndStateZip,
        delimiterAddress123AndCityStateZip);

  }

  public static String addressToString(com.calvotro.sdk.v3.customers.Address address, String delimiterAddress123, String delimiterStateAndZip
      , String delimiterCityAndStateZip, String delimiterAddress123AndCityStateZip) {
    return addressToString(address.getAddress1(), address.getAddress2(), address.getAddress3(), address.getCity(),
        address.getState(), address.getZip(), delimiterAddress123, delimiterStateAndZip, delimiterCityAndStateZip,
        delimiterAddress123AndCityStateZip);

  }

  /**
   * For example, with "1 Main St", blank address2 and address3, "Springfield", "IL" and "62701",
   * and separators ", ", " ", ", " and "\n", the result is "1 Main St\nSpringfield, IL 62701".
   */
  public static String addressToString(String address1, String address2, String address3, String city, String state, String zip,
                                       String delimiterAddress123, String delimiterStateAndZip, String delimiterCityAndStateZip,
                                       String delimiterAddress123AndCityStateZip) {
    List<String> address = new ArrayList<String>();
    // TextUtils.isEmpty rejects null and "", and trim rejects whitespace-only text. Parts that are
    // kept are added without trimming.
    if (!TextUtils.isEmpty(address1) && !address1.trim().equals("")) address.add(address1);
    if (!TextUtils.isEmpty(address2) && !address2.trim().equals("")) address.add(address2);
    if (!TextUtils.isEmpty(address3) && !address3.trim().equals("")) address.add(address3);
    String addressJoined = TextUtils.join(delimiterAddress123, address);

    List<String> stateZip = new ArrayList<String>();
    if (!TextUtils.isEmpty(state) && !state.trim().equals("")) stateZip.add(state);
    if (!TextUtils.isEmpty(zip) && !zip.trim().equals("")) stateZip.add(zip);
    String stateZipJoined = TextUtils.join(delimiterStateAndZip, stateZip);

    List<String> cityStateZip = new ArrayList<String>();
    if (!TextUtils.isEmpty(city) && !city.trim().equals("")) cityStateZip.add(city);
    // stateZipJoined is already filtered, so an empty check is enough here.
    if (!TextUtils.isEmpty(stateZipJoined)) cityStateZip.add(stateZipJoined);
    String cityStateZipJoined = TextUtils.join(delimiterCityAndStateZip, cityStateZip);

    List<String> addressComplete = new ArrayList<String>();
    // Without these checks, a missing street block or city block would leave a separator at the
    // start or end.
    if (!TextUtils.isEmpty(addressJoined)) addressComplete.add(addressJoined);
    if (!TextUtils.isEmpty(cityStateZipJoined)) addressComplete.add(cityStateZipJoined);
    String addressCompleteJoined = TextUtils.join(delimiterAddress123AndCityStateZip, addressComplete);

    return addressCompleteJoined;
  }
}
