/*
 * Records two clocks in milliseconds: TIME is wall-clock time since the epoch, and UPTIME is time
 * since boot, counting deep sleep and unaffected by clock changes.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.os.SystemClock;

import java.util.HashMap;
import java.util.Map;

public class TimeCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    Map<String, String> m = new HashMap<String, String>();
    m.put("TIME", String.valueOf(System.currentTimeMillis()));
    m.put("UPTIME", String.valueOf(SystemClock.elapsedRealtime()));
    return m;
  }
}
