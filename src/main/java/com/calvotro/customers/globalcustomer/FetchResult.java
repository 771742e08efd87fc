/*
 * Carries one background batch fetch back to the UI thread: the ids requested and the customers
 * the API returned.
 */
package com.calvotro.customers.globalcustomer;

import java.util.List;

class FetchResult {
  final GlobalCustomerStore store;
  List<String> customerIdsFetched;
  List<GlobalCustomer> customersFound;

  FetchResult(GlobalCustomerStore store) {
    this.store = store;
  }
}
