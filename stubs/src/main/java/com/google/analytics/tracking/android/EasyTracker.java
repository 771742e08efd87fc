// Stand-in for Google Analytics v3 (com.google.analytics.tracking.android), which is not served:
// the tracker writes each hit to the log instead of sending it.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {
  private static final String TAG = "EasyTracker";
  private static EasyTracker instance;

  private EasyTracker() {
  }

  /**
   * The context is ignored here, whereas the library's getInstance reads the app's analytics
   * settings through it.
   */
  public static synchronized EasyTracker getInstance(Context context) {
    if (instance == null) {
      instance = new EasyTracker();
    }
    return instance;
  }

  public void activityStart(Activity activity) {
    Log.i(TAG, "start " + activity.getClass().getName());
  }

  public void activityStop(Activity activity) {
    Log.i(TAG, "stop " + activity.getClass().getName());
  }

  public void send(Map<String, String> hit) {
    Log.i(TAG, "hit " + hit);
  }
}
