/*
 * Records the current Wi-Fi connection's toString text under WIFI, taking the manager from the
 * application context; a missing service or connection info gives the text "null".
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import java.util.Collections;
import java.util.Map;

public class WifiInfoCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    WifiManager wifi = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
    return Collections.singletonMap("WIFI", String.valueOf(info));
  }
}
