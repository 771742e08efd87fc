/*
 * Checks how AudienceCustomer reads audience JSON into Customer objects: which keys fill which
 * fields, and that missing keys or explicit JSON nulls give null ids and empty lists. It also
 * checks that a parcelled instance keeps its fields through a Bundle, and that
 * CustomerUtils.addressToString leaves out blank parts.
 */
package com.calvotro.customers.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcel;

import com.calvotro.common2.orders.v3.CustomerUtils;
import com.calvotro.sdk.v1.customer.Customer;

import java.util.List;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AudienceCustomerTest {
  /**
   * This is valid UUID text, so UUID.fromString in the assertion parses it to the same value.
   */
  private static final String UUID_TEXT = "123e4567-e89b-12d3-a456-426614174000";

  @Test
  public void audienceRecordsBecomeCustomers() throws Exception {
    // The second record, {}, has no keys at all and still yields a customer; the results keep the
    // array's order.
    List<Customer> customers = AudienceCustomer.fromJson(new JSONArray("[{\"userUuid\":\"" + UUID_TEXT
        + "\",\"cloverCustomerId\":\"C1\",\"customerFirstName\":\"Ann\",\"displayEmail\":\"ann@example.com\"},{}]"));

    AudienceCustomer ann = (AudienceCustomer) customers.get(0);
    // userUuid becomes the global customer UUID, cloverCustomerId the id and displayEmail the one
    // email address; with no displayPhone, the phone list is empty rather than null.
    assertEquals(UUID.fromString(UUID_TEXT), ann.getGlobalCustomerUuid());
    assertEquals("C1", ann.getId());
    assertEquals("ann@example.com", ann.getEmailAddresses().get(0).getEmailAddress());
    assertTrue(ann.getPhoneNumbers().isEmpty());

    AudienceCustomer unknown = (AudienceCustomer) customers.get(1);
    assertNull(unknown.getId());
    assertNull(unknown.getGlobalCustomerUuid());
    assertTrue(unknown.getEmailAddresses().isEmpty());

    // Explicit nulls read as missing.
    AudienceCustomer nulls = new AudienceCustomer(new JSONObject("{\"userUuid\":null,\"cloverCustomerId\":null,"
        + "\"customerFirstName\":null,\"displayEmail\":null}"));
    assertNull(nulls.getGlobalCustomerUuid());
    assertNull(nulls.getId());
    assertNull(nulls.getFirstName());
    assertTrue(nulls.getEmailAddresses().isEmpty());
  }

  @Test
  public void parcelledAudienceCustomerKeepsItsFields() throws Exception {
    Bundle bundle = new Bundle();
    bundle.putParcelable("c", new AudienceCustomer(new JSONArray("[{\"cloverCustomerId\":\"C1\",\"customerLastName\":\"Lee\","
        + "\"displayPhone\":\"555\"}]").getJSONObject(0)));
    Parcel parcel = Parcel.obtain();
    bundle.writeToParcel(parcel, 0);
    // The parcel is rewound to position 0 after writing, or readBundle would start at the end.
    parcel.setDataPosition(0);
    // The Bundle is read with Customer's class loader so the parcelable inside can be rebuilt.
    Bundle copy = parcel.readBundle(Customer.class.getClassLoader());
    Customer customer = copy.getParcelable("c");
    assertEquals("C1", customer.getId());
    assertEquals("Lee", customer.getLastName());
    // displayPhone becomes the first phone number, and customerLastName becomes the last name.
    assertEquals("555", customer.getPhoneNumbers().get(0).getPhoneNumber());
  }

  @Test
  public void addressDropsBlankParts() {
    com.calvotro.sdk.v1.customer.Address address = new com.calvotro.sdk.v1.customer.Address.Builder()
        .address1("A1").address2(" ").city("C").state("S").zip("Z").build();
    // address2 holds only a space, so it is dropped along with its separator, and A1 is followed
    // straight by the city part.
    assertEquals("A1; C, S Z", CustomerUtils.addressToString(address, ", ", " ", ", ", "; "));
  }
}
