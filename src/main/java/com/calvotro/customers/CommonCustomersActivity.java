/*
 * Base for the customers screens that creates a CustomersAnalytics object after the parent
 * onCreate and lets subclasses read it; getAnalytics returns null before onCreate.
 */
package com.calvotro.customers;

import android.os.Bundle;

import com.calvotro.common.appcompat.CommonNavigationActivity;

public abstract class CommonCustomersActivity extends CommonNavigationActivity {
  private CustomersAnalytics analytics;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    analytics = new CustomersAnalytics(this);
  }

  public CustomersAnalytics getAnalytics() {
    return analytics;
  }
}
