// Stand-in for the point-of-sale device's customer service (behind the SDK's CustomerConnector):
// reads and changes the platform server's customers and broadcasts each change.
package com.calvotro.stubs.device;

import android.content.Context;
import android.content.Intent;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.stubs.platform.PlatformClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class CustomerService extends PlatformService {
  public static final String ACTION = "com.calvotro.sdk.customer.intent.action.CUSTOMER_SERVICE";
  public static final String DESCRIPTOR = "com.calvotro.stubs.device.CustomerService";
  public static final String UPDATE_ACTION = "com.calvotro.sdk.customer.intent.action.CUSTOMER_UPDATE";
  public static final String EXTRA_CUSTOMER_ID = "clover.intent.extra.CUSTOMER_ID";
  private static final String CUSTOMERS = MERCHANT + "/customers";

  public CustomerService(Context context) {
    super(context, DESCRIPTOR);
  }

  /** All customers, or those whose name, e-mail address or phone number holds the query. */
  public List<Customer> getCustomers(String query, ResultStatus status) {
    return call(status, () -> {
      JSONArray found = PlatformClient.get(CUSTOMERS + (query == null ? "" : "?query=" + enc(query))).getJSONArray("elements");
      List<Customer> customers = new ArrayList<>();
      for (int i = 0; i < found.length(); i++) customers.add(new Customer(found.getJSONObject(i)));
      return customers;
    });
  }

  /** The customer with its orders; null if there is none with that id. */
  public Customer getCustomer(String id, ResultStatus status) {
    return find(status, () -> new Customer(PlatformClient.get(CUSTOMERS + "/" + enc(id) + "?expand=orders")));
  }

  public Customer createCustomer(String firstName, String lastName, boolean marketingAllowed, ResultStatus status) {
    Customer customer = call(status, () -> new Customer(PlatformClient.post(CUSTOMERS,
        fields("firstName", firstName, "lastName", lastName).put("marketingAllowed", marketingAllowed))));
    if (customer != null) changed(customer.getId());
    return customer;
  }

  /**
   * Changes the customer (part null), or one of its phone_numbers, email_addresses or addresses:
   * an existing one when partId is given, else a new one. Null values clear fields.
   */
  public void update(String customerId, String part, String partId, ResultStatus status, String... keyValues) {
    String path = CUSTOMERS + "/" + enc(customerId) + (part == null ? "" : "/" + part + (partId == null ? "" : "/" + enc(partId)));
    if (call(status, () -> PlatformClient.post(path, fields(keyValues))) != null) changed(customerId);
  }

  /** Deletes the customer (part null) or one of its phone_numbers, email_addresses or addresses. */
  public void delete(String customerId, String part, String partId, ResultStatus status) {
    String path = CUSTOMERS + "/" + enc(customerId) + (part == null ? "" : "/" + part + "/" + enc(partId));
    if (call(status, () -> PlatformClient.delete(path)) != null) changed(customerId);
  }

  private static JSONObject fields(String... keyValues) throws org.json.JSONException {
    JSONObject body = new JSONObject();
    for (int i = 0; i < keyValues.length; i += 2) {
      body.put(keyValues[i], keyValues[i + 1] == null ? JSONObject.NULL : keyValues[i + 1]);
    }
    return body;
  }

  private void changed(String customerId) {
    context.sendBroadcast(new Intent(UPDATE_ACTION).putExtra(EXTRA_CUSTOMER_ID, customerId));
  }
}
