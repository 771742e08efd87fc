/*
 * A Robolectric shadow of ContextImpl that keeps the implicit-service-intent check only when the
 * app targets API 21 or later. With a lower target, the intent passes unchecked.
 */
package com.calvotro.customers;

import android.content.Intent;
import android.os.Build;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;

/**
 * The Android host as Android is (robolectric.properties): an implicit service intent is refused
 * only from target 21 on, where Robolectric always refuses it.
 */
@Implements(className = "android.app.ContextImpl")
public class TargetAwareContextImpl extends ShadowContextImpl {
  @Override
  protected void validateServiceIntent(Intent service) {
    if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.LOLLIPOP) {
      super.validateServiceIntent(service);
    }
  }
}
