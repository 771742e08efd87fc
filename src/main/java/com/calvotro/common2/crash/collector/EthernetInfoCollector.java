/*
 * Reports the Ethernet NetworkInfo as a single "ETHERNET" entry.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.util.Collections;
import java.util.Map;

public class EthernetInfoCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    // A missing connectivity service and an absent Ethernet network both give null, which
    // String.valueOf writes as "null", so the entry is always present.
    NetworkInfo info = cm == null ? null : cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
    return Collections.singletonMap("ETHERNET", String.valueOf(info));
  }
}
