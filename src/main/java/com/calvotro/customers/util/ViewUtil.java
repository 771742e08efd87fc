/*
 * Exposes the platform's View.generateViewId through a static helper.
 */
package com.calvotro.customers.util;

import android.view.View;

public class ViewUtil {
  /**
   * A new id on each call, from the same pool as View.generateViewId, so it never clashes with
   * the ids aapt assigns.
   */
  public static int generateViewId() {
    return View.generateViewId();
  }
}
