/*
 * Sends analytics hits stamped with merchant ID, device serial and merchant plan dimensions. A
 * subclass supplies the production and debug tracking IDs. The constructor takes the Clover handle
 * from the activity once, so sendGa does nothing if that handle was null at construction.
 */
package com.calvotro.common2.analytics;

import android.os.Build;

import com.calvotro.common2.CommonActivity;
import com.calvotro.common2.clover.Clover;
import com.calvotro.ga.lib.CloverAnalytics;
import com.calvotro.ga.lib.Hit;

public abstract class PreAuthAnalytics {
  public static final int DIMENSION_MERCHANT_ID = 1;
  public static final int DIMENSION_DEVICE_SERIAL = 2;
  public static final int DIMENSION_MERCHANT_PLAN_ID = 3;
  public static final int DIMENSION_EMPLOYEE_ID = 4;
  public static final int DIMENSION_EMPLOYEE_ROLE = 5;
  public static final int DIMENSION_NEW_PREAUTH_AMOUNT = 6;

  public static final String CUSTOM_DIMENSION_UNKNOWN = "Unknown";

  public abstract String getGaAppId();
  public abstract String getDebugGaAppId();

  private CloverAnalytics cloverAnalytics;
  private CommonActivity context;
  private Clover clover;

  public PreAuthAnalytics(CommonActivity context) {
    this.context = context;
    cloverAnalytics = new CloverAnalytics(context);
    clover = context.getClover();
  }

  public void sendGa(Hit hit) {
    // On non-production builds a hit is always sent; on production it also needs a secure system
    // and analytics enabled, or it is dropped without notice.
    if (clover != null && cloverAnalytics != null && (((context.isSystemSecure() && context.isAnalytics()) || (!clover.isProd())))) {
      hit.trackingId = clover.isProd() ? getGaAppId() : getDebugGaAppId();
      hit
          .customDimension(DIMENSION_MERCHANT_ID, normalize(context.getMerchantId()))
          .customDimension(DIMENSION_DEVICE_SERIAL, normalize(Build.SERIAL));
      // With no merchant record, the plan dimension is still filled, with the Unknown marker
      // rather than an empty string.
      if (context.getMerchant() != null) {
        hit.customDimension(DIMENSION_MERCHANT_PLAN_ID, normalize(context.getMerchant().getMerchantPlanId()));
      } else {
        hit.customDimension(DIMENSION_MERCHANT_PLAN_ID, CUSTOM_DIMENSION_UNKNOWN);
      }
      cloverAnalytics.send(hit);
    }
  }

  /**
   * Maps null to an empty string so dimension values are never null; any other string is returned
   * unchanged.
   */
  public static String normalize(String s) {
    if (s == null) {
      return "";
    } else {
      return s;
    }
  }
}
