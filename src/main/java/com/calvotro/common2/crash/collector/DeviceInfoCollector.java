/*
 * Copies fixed device and OS fields from Build into named string entries.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.os.Build;

import java.util.HashMap;
import java.util.Map;

public class DeviceInfoCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    Map<String, String> m = new HashMap<String, String>();
    m.put("BUILD_MODEL", Build.MODEL);
    m.put("BUILD_MANUFACTURER", Build.MANUFACTURER);
    m.put("BUILD_DEVICE", Build.DEVICE);
    m.put("BUILD_FINGERPRINT", Build.FINGERPRINT);
    // On recent Android releases, Build.SERIAL may hold the placeholder "unknown" instead of a
    // real serial.
    m.put("BUILD_SERIAL", Build.SERIAL);
    m.put("BUILD_VERSION_INCREMENTAL", Build.VERSION.INCREMENTAL);
    // SDK_INT is an int, so it is turned into text; the other fields are already strings.
    m.put("BUILD_VERSION_SDK", String.valueOf(Build.VERSION.SDK_INT));
    return m;
  }
}
