/*
 * Provides the implementation handed out when the environment lacks the remote service. Lookups
 * return empty lists, an empty stats object or null, and association does nothing. Only search
 * does real work, by asking the activity's local customer connector.
 */
package com.calvotro.customers.globalcustomer;

import android.net.Uri;
import android.support.annotation.Nullable;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.CommonActivity;
import com.calvotro.customers.model.AudienceStatsData;
import com.calvotro.customers.model.Cohort;
import com.calvotro.sdk.v1.customer.Customer;
import com.calvotro.sdk.v1.customer.CustomerConnector;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class GlobalCustomerApiDisabledImpl extends GlobalCustomerApi {
  @Override
  public List<GlobalCustomer> getCustomers(List<String> cloverCustomerIds) {
    return Collections.emptyList();
  }

  @Override
  public List<Customer> getAudienceCustomers(Cohort cohort) {
    return Collections.emptyList();
  }

  @Override
  public GlobalCustomerStats getCustomerStats(String cloverCustomerId) {
    // Returns a fresh empty stats object rather than null, so callers get a value they can read.
    return new GlobalCustomerStats();
  }

  @Override
  public List<Customer> searchCustomers(CommonActivity activity, String query) {
    // Search goes straight to the local connector; any failure is logged and null is returned, so
    // callers must handle null as well as a list.
    CustomerConnector connector = activity.getConnector("customer");
    List<Customer> customers = null;
    try {
      customers = connector.getCustomers(query);
    } catch (Exception e) {
      ALog.e(this, e, "Exception when getting all customers");
    }
    return customers;
  }

  @Nullable
  @Override
  public Uri getAvatarUri(GlobalCustomer globalCustomer, int size) {
    return null;
  }

  @Nullable
  @Override
  public AudienceStatsData getAudienceStats() {
    return null;
  }

  @Override
  public void associateCustomer(UUID globalCustomerUuid, String cloverCustomerId) { }
}
