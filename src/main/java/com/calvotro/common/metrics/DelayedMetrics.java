/*
 * Holds the shared context, device details and delayed flush timing for batched metrics writers
 * such as Counters. The constructor keeps the application context, builds a name prefix from the
 * package, and reads the version code and merchant id. It fixes a list of standard tags and checks
 * once whether an account and the metrics provider exist. queueFlushDelayed posts work to the main
 * looper that rechecks whichever of those two conditions was false and then calls the subclass's
 * queueFlushNow, while shouldSendMetrics reports whether both conditions hold.
 */
package com.calvotro.common.metrics;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.calvotro.common.analytics.ALog;
import com.calvotro.config.CloverConfig;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.util.Platform;
import com.calvotro.settings.CloverSettings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;

abstract class DelayedMetrics {
  protected final static String TAG = "Metrics";
  /**
   * 200 seconds between scheduling a flush and running it.
   */
  private final static int FLUSH_DELAY_MILLIS = 200 * 1000;

  protected final Context mContext;
  protected final String mAppPrefix; // prefix for all app metrics
  protected final int mAppVersionCode;
  protected final Handler mMainHandler;
  protected final ContentResolver mResolver;
  protected final String mMerchantId;
  /**
   * Not final: queueFlushDelayed may change these from false to true, but nothing sets them back
   * to false.
   */
  private boolean mHasCloverAccount;
  private boolean mHasMetricsProvider;

  @Deprecated
  protected final List<Tag> mStandardTags;

  public DelayedMetrics(Context context) {
    // Keeps the application context, so a shorter-lived context passed in is not retained.
    mContext = context.getApplicationContext();

    String packageName = context.getPackageName();
    // Example: com.calvotro.foo gives "app.foo.". A package not starting with com.calvotro. keeps its
    // full name, so org.example gives "app.org.example.".
    mAppPrefix = "app." + packageName.replaceFirst("^com.calvotro.", "") + ".";
    mAppVersionCode = getPackageVersion(context);
    mMainHandler = new Handler(Looper.getMainLooper());
    mResolver = mContext.getContentResolver();
    // Read once here; the merchantId tag keeps this value for the lifetime of the object.
    mMerchantId = CloverSettings.Merchant.getString(mResolver, "merchant_id");

    mHasCloverAccount = deviceHasCloverAccount(mContext);
    mHasMetricsProvider = deviceHasMetricsProvider(mContext);

    List<Tag> standardTags = new ArrayList<Tag>();
    standardTags.add(new Tag().setKey("appVersion").setValue(String.valueOf(mAppVersionCode)));
    standardTags.add(new Tag().setKey("romVersion").setValue(Build.VERSION.INCREMENTAL));
    standardTags.add(new Tag().setKey("merchantId").setValue(mMerchantId));
    standardTags.add(new Tag().setKey("target").setValue(CloverConfig.instance(mContext).getTarget()));
    standardTags.add(new Tag().setKey("serial").setValue(Build.SERIAL));
    standardTags.add(new Tag().setKey("platform").setValue(Platform.get().name()));
    standardTags.add(new Tag().setKey("package").setValue(packageName));
    mStandardTags = Collections.unmodifiableList(standardTags);
  }

  protected final boolean shouldSendMetrics() {
    return mHasCloverAccount && mHasMetricsProvider;
  }

  protected final void queueFlushDelayed() {
    // Posted to the main looper, so the recheck and queueFlushNow run on the main thread; Counters
    // then moves the provider calls to a pool thread.
    mMainHandler.postDelayed(new Runnable() {
      @Override
      public void run() {
        // check Clover account and metrics provider in case they changed since these were last checked
        if (mHasCloverAccount == false) {
          mHasCloverAccount = deviceHasCloverAccount(mContext);
        }

        if (mHasMetricsProvider == false) {
          mHasMetricsProvider = deviceHasMetricsProvider(mContext);
        }

        queueFlushNow();
      }
    }, FLUSH_DELAY_MILLIS);
  }

  protected abstract void queueFlushNow();

  @Deprecated
  protected final String getTagsJson(List<Tag> inTags) {
    List<Tag> tags = new ArrayList<Tag>();
    tags.addAll(mStandardTags);
    if (inTags != null) {
      tags.addAll(inTags);
    }
    JSONArray arr = new JSONArray();
    for (Tag tag : tags) {
      arr.put(tag.getJSONObject());
    }
    return arr.toString();
  }

  private static final boolean deviceHasCloverAccount(Context context) {
    return CloverAccount.getAccount(context) != null;
  }

  /**
   * MetricsContract.AUTHORITY serves here as both the package name and the provider authority. Any
   * RuntimeException from either check counts as the provider being absent rather than
   * propagating.
   */
  private static final boolean deviceHasMetricsProvider(Context context) {
    try {
      // First check if the metrics app is installed
      context.getPackageManager().getApplicationInfo(MetricsContract.AUTHORITY, 0);
    } catch (PackageManager.NameNotFoundException e) {
      return false;  // package not installed
    } catch (RuntimeException e) {
      ALog.e(DelayedMetrics.class, e, "Unexpected RuntimeException in PackageManager: %s", e);
      return false;
    }

    try {
      // Next check if the provider installed in the metrics app exists
      // Attempt to retrieve the provider with the authority given
      ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(MetricsContract.AUTHORITY);
      if (client == null) {
        return false;
      } else {
        client.release();  // avoid leaking resources
        return true;
      }
    } catch (RuntimeException e) {
      ALog.e(DelayedMetrics.class, e, "Unexpected RuntimeException in ContentResolver: %s", e);
      return false;
    }
  }

  /**
   * Falls back to 0 when the lookup fails, so the appVersion tag then reads "0".
   */
  private static int getPackageVersion(Context context) {
    PackageManager manager = context.getPackageManager();
    int versionCode = 0;
    try {
      String packageName = context.getPackageName();
      PackageInfo info = manager.getPackageInfo(packageName, 0);
      versionCode = info.versionCode;
    } catch (PackageManager.NameNotFoundException e) {

    }
    return versionCode;
  }
}
