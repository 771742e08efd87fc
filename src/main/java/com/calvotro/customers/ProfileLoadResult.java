/*
 * Carries the customer and global customer stats fetched on a background thread to the profile
 * screen's UI-thread step.
 */
package com.calvotro.customers;

import com.calvotro.customers.globalcustomer.GlobalCustomerStats;
import com.calvotro.sdk.v1.customer.Customer;

class ProfileLoadResult {
    Customer customer;
    GlobalCustomerStats globalCustomerStats;
    final CustomerProfileActivity activity;

    ProfileLoadResult(CustomerProfileActivity activity) {
        this.activity = activity;
    }
}
