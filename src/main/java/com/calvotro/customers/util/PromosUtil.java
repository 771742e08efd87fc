/*
 * Launches a separate promotions app, whose package name comes from a string resource, and checks
 * whether that app is installed. startPromos puts the promo type's name in a bundle and starts the
 * app for a result. Using REAL_TIME_PROMO_REQUEST_CODE lets the calling activity match the reply
 * in onActivityResult.
 */
package com.calvotro.customers.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.calvotro.customers.R;
import com.calvotro.customers.model.PromoType;

public class PromosUtil {
  public static final int REAL_TIME_PROMO_REQUEST_CODE = 1000;
  public static final String PROMO_TYPE_KEY = "com.getperka.clover.validator.promos.promo_type";
  public static final String CUSTOMERS_REACHED_KEY =
      "com.getperka.clover.validator.promos.customers_reached";
  private static final String TAG = PromosUtil.class.getSimpleName();
  private static final String INTENT_KEY = "com.calvotro.customers";

  public static void startPromos(Activity startingActivity, PromoType type) {
    Bundle bundle = new Bundle();
    bundle.putString(INTENT_KEY, type.name());
    Intent promosIntent =
        startingActivity.getPackageManager().getLaunchIntentForPackage(getPromosPackageName(startingActivity));
    if (promosIntent != null)  {
      // The no-animation flag plus overridePendingTransition replaces the default transition with
      // the slide animations.
      promosIntent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
      promosIntent.putExtras(bundle);
      startingActivity.startActivityForResult(promosIntent, REAL_TIME_PROMO_REQUEST_CODE);
      startingActivity.overridePendingTransition(R.anim.slide_in_from_right, R.anim.slide_out_to_left);
    } else {
      Log.e(TAG, "Can't start Promos.");
    }
  }

  public static boolean isPromosInstalled(Activity activity) {
    final String promosPackageName = activity.getString(R.string.promos_package_name);
    boolean installed;
    try {
      // Flag 0 asks for no extra details; only whether the lookup throws NameNotFoundException
      // matters.
      activity.getPackageManager().getPackageInfo(promosPackageName, 0);
      installed = true;
    } catch (PackageManager.NameNotFoundException e) {
      installed = false;
    }
    return installed;
  }

  public static String getPromosPackageName(Context context) {
    return context.getString(R.string.promos_package_name);
  }
}
