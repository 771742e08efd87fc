/*
 * Lists every installed package as one text value under INSTALLED_PACKAGES, one "name versionCode"
 * line per package, each line ending in a newline.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.content.pm.PackageInfo;

import java.util.Collections;
import java.util.Map;

/** "package versionCode" lines of the installed packages. */
public class InstalledPackagesCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    StringBuilder sb = new StringBuilder();
    // Flags 0 asks for no extra package details, since only the name and version code are read.
    for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
      sb.append(info.packageName).append(' ').append(info.versionCode).append('\n');
    }
    return Collections.singletonMap("INSTALLED_PACKAGES", sb.toString());
  }
}
