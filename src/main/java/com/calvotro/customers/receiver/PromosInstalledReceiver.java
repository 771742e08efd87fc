/*
 * Matches each package-added broadcast against the package name that PromosUtil gives. On a match
 * it calls onPromosInstalled on the receiving context, if that context implements the listener.
 */
package com.calvotro.customers.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.calvotro.customers.util.PromosUtil;

/**
 * Tells the registering activity when the Promos app gets installed. It is registered at run time
 * for PACKAGE_ADDED, so the context it receives is that activity.
 */
public class PromosInstalledReceiver extends BroadcastReceiver {

  public interface PromosInstalledListener {
    void onPromosInstalled();
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    Uri data = intent.getData();
    // A package broadcast's data URI has the form package:name, so the scheme-specific part is the
    // package name. A context that is not a listener is ignored without error.
    if (data != null && PromosUtil.getPromosPackageName(context).equals(data.getSchemeSpecificPart())
        && context instanceof PromosInstalledListener) {
      ((PromosInstalledListener) context).onPromosInstalled();
    }
  }
}
