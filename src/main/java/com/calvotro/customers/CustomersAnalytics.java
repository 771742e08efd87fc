/*
 * Extends the shared analytics class so every hit carries merchant id, device serial, merchant
 * plan and employee id as custom dimensions, with empty values recorded as "Unknown". send fills
 * in a tracking id chosen by whether the environment is production, unless the hit already has
 * one. sendInBackground runs send on an AsyncTask so the UI thread never does the sending.
 */
package com.calvotro.customers;

import android.os.AsyncTask;
import android.os.Build;
import android.support.annotation.UiThread;
import android.support.annotation.WorkerThread;
import android.text.TextUtils;

import com.calvotro.common2.CommonActivity;
import com.calvotro.ga.lib.CloverAnalytics;
import com.calvotro.ga.lib.Hit;
import com.calvotro.sdk.v3.employees.Employee;

public class CustomersAnalytics extends CloverAnalytics {
  private CommonActivity commonActivity;

  public CustomersAnalytics(CommonActivity activity) {
    super(activity);
    commonActivity = activity;
  }

  @Override
  public void applyCustomDimensions(Hit hit) {
    super.applyCustomDimensions(hit);
    setDimensionValue(hit, Ga.DIMENSION_MERCHANT_ID, commonActivity.getMerchantId());
    setDimensionValue(hit, Ga.DIMENSION_DEVICE_SERIAL, Build.SERIAL);
    setDimensionValue(hit, Ga.DIMENSION_MERCHANT_PLAN_ID, commonActivity.getMerchant().getMerchantPlanId());
    Employee employee = commonActivity.getEmployee();
    // With no signed-in employee this passes null, which is then recorded as "Unknown".
    setDimensionValue(hit, Ga.DIMENSION_EMPLOYEE_ID, employee == null ? null : employee.getId());
  }

  @UiThread
  public void sendInBackground(final Hit hit) {
    new AsyncTask<Void,Void,Void>() {
      @Override
      protected Void doInBackground(Void... voids) {
        send(hit);
        return null;
      }
    }.execute();
  }

  @Override
  @WorkerThread
  public void send(Hit hit) {
    // Set default tracking ID based on environment.
    if (hit.trackingId == null) {
      // Only a hit without a tracking id gets the default; one the caller already set is kept.
      int stringId =
          commonActivity.getClover().isProd() ? R.string.customers_google_analytics_id_prod : R.string.customers_google_analytics_id_debug;
      hit.trackingId = commonActivity.getString(stringId);
    }
    super.send(hit);
  }

  private void setDimensionValue(Hit hit, int dimension, String value) {
    hit.customDimension(dimension, normalizeDimensionValue(value));
  }

  private String normalizeDimensionValue(String value) {
    // Both null and "" become "Unknown", so a dimension is never sent blank.
    return TextUtils.isEmpty(value) ? "Unknown" : value;
  }
}
