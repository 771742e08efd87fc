/*
 * Reads this app's own package info and reports its package name, version name and version code as
 * string entries.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.HashMap;
import java.util.Map;

public class AppInfoCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) throws Exception {
    // getPackageInfo throws NameNotFoundException for an unknown package, and collect passes it on
    // through its throws clause.
    PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
    Map<String, String> m = new HashMap<String, String>();
    m.put("APP_PACKAGE", info.packageName);
    // String.valueOf turns a missing version name into the text "null", not a null value.
    m.put("APP_VERSION_NAME", String.valueOf(info.versionName));
    m.put("APP_VERSION_CODE", String.valueOf(info.versionCode));
    return m;
  }
}
