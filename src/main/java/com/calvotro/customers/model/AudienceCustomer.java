/*
 * Builds customer records from a JSON payload and fits them to the Customer API. fromJson turns
 * each array element into one AudienceCustomer. Its constructor lets the superclass read the
 * object first, then reads six optional strings through getStringOrNull. The overridden getters
 * answer from those strings rather than from the superclass. Email and phone come back as
 * one-element lists, or as empty lists when absent.
 */
package com.calvotro.customers.model;

import android.support.annotation.Nullable;

import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.EmailAddress;
import com.calvotro.sdk.v1.customer.PhoneNumber;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AudienceCustomer extends Customer {
  @Nullable
  private final UUID globalCustomerUuid;
  @Nullable
  private final String cloverCustomerId;
  @Nullable
  private final String customerFirstName;
  @Nullable
  private final String customerLastName;
  @Nullable
  private final String displayEmail;
  @Nullable
  private final String displayPhone;

  /**
   * The result keeps the array's order, and one element that is not an object makes getJSONObject
   * throw, failing the whole call.
   */
  public static List<Customer> fromJson(JSONArray jsonCustomers) throws JSONException {
    final int length = jsonCustomers.length();
    final List<Customer> customers = new ArrayList<>(length);
    for (int i = 0; i < length; ++i) {
      final AudienceCustomer customer = new AudienceCustomer(jsonCustomers.getJSONObject(i));
      customers.add(customer);
    }
    return customers;
  }

  public AudienceCustomer(JSONObject jsonObject) throws JSONException {
    super(jsonObject);

    final String userUuidString = getStringOrNull(jsonObject, "userUuid");
    // A present but malformed userUuid makes UUID.fromString throw IllegalArgumentException, which
    // is not caught here and escapes the constructor.
    globalCustomerUuid = userUuidString == null ? null : UUID.fromString(userUuidString);
    cloverCustomerId = getStringOrNull(jsonObject, "cloverCustomerId");
    customerFirstName = getStringOrNull(jsonObject, "customerFirstName");
    customerLastName = getStringOrNull(jsonObject, "customerLastName");
    displayEmail = getStringOrNull(jsonObject, "displayEmail");
    displayPhone = getStringOrNull(jsonObject, "displayPhone");
  }

  public UUID getGlobalCustomerUuid() {
    return globalCustomerUuid;
  }

  @Override
  public String getId() {
    // The id comes from the cloverCustomerId key, so an object without that key reports a null id
    // even if the superclass read one.
    return cloverCustomerId;
  }

  @Override
  public String getFirstName() {
    return customerFirstName;
  }

  @Override
  public String getLastName() {
    return customerLastName;
  }

  @Override
  public List<EmailAddress> getEmailAddresses() {
    // A new list is built on every call, so callers can change it without affecting this object.
    final List<EmailAddress> emailAddresses = new ArrayList<>();
    if (displayEmail != null) {
      emailAddresses.add(new EmailAddress.Builder().emailAddress(displayEmail).build());
    }
    return emailAddresses;
  }

  @Override
  public List<PhoneNumber> getPhoneNumbers() {
    final List<PhoneNumber> phoneNumbers = new ArrayList<>();
    if (displayPhone != null) {
      phoneNumbers.add(new PhoneNumber.Builder().phoneNumber(displayPhone).build());
    }
    return phoneNumbers;
  }

  /**
   * A missing key or a JSON null yields null instead of failing the whole parse.
   */
  private String getStringOrNull(JSONObject jsonObject, String key) {
    // isNull is true for both a missing key and a JSON null, and the catch turns any other
    // getString failure into null too.
    String result = null;
    try {
      result = jsonObject.isNull(key) ? null : jsonObject.getString(key);
    } catch (JSONException e) {
      // Fall through and return null
    }
    return result;
  }

}
