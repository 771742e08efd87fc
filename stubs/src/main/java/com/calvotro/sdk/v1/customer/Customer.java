// Stand-in for the platform SDK (com.calvotro.sdk): a customer with its phone numbers, e-mail
// addresses, addresses and orders (v1 record, kept as JSON; lists as arrays or {"elements":[...]}).
package com.calvotro.sdk.v1.customer;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.stubs.sdk.JsonRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Customer extends JsonRecord implements Parcelable {
  public static final Parcelable.Creator<Customer> CREATOR = JsonRecord.creator(Customer::new, Customer.class);

  private Customer() {
  }

  public Customer(JSONObject jsonObject) {
    json = jsonObject;
  }

  public String getId() {
    return str("id");
  }

  public String getFirstName() {
    return str("firstName");
  }

  public String getLastName() {
    return str("lastName");
  }

  public boolean getMarketingAllowed() {
    return Boolean.TRUE.equals(bool("marketingAllowed"));
  }

  public List<PhoneNumber> getPhoneNumbers() {
    return orEmpty(list("phoneNumbers", PhoneNumber::new));
  }

  public List<EmailAddress> getEmailAddresses() {
    return orEmpty(list("emailAddresses", EmailAddress::new));
  }

  public List<Address> getAddresses() {
    return orEmpty(list("addresses", Address::new));
  }

  /** Null when the customer was read without its orders. */
  public List<Order> getOrders() {
    return list("orders", Order::new);
  }

  private static <T> List<T> orEmpty(List<T> list) {
    return list == null ? new ArrayList<>() : list;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /** Parcels the JSON with the getters' values, so a subclass's own fields reach the copy too. */
  @Override
  public void writeToParcel(Parcel dest, int flags) {
    JSONObject out = copy(json);
    try {
      out.put("id", getId()).put("firstName", getFirstName()).put("lastName", getLastName())
          .put("marketingAllowed", getMarketingAllowed())
          .put("phoneNumbers", array(getPhoneNumbers())).put("emailAddresses", array(getEmailAddresses()))
          .put("addresses", array(getAddresses()));
    } catch (JSONException e) {
      throw new IllegalStateException(e);
    }
    dest.writeString(out.toString());
  }

  private static JSONArray array(List<? extends JsonRecord> records) {
    JSONArray array = new JSONArray();
    for (JsonRecord record : records) {
      array.put(record == null ? JSONObject.NULL : jsonOf(record));
    }
    return array;
  }
}
