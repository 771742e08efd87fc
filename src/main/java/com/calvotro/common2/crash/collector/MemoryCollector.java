/*
 * Reports memory as decimal strings: heap limit and heap in use from the Java runtime, plus
 * available memory and the low-memory flag from ActivityManager.
 */
package com.calvotro.common2.crash.collector;

import android.app.ActivityManager;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class MemoryCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    Map<String, String> m = new HashMap<String, String>();
    Runtime rt = Runtime.getRuntime();
    m.put("MEMORY_HEAP_MAX", String.valueOf(rt.maxMemory()));
    // Heap in use is allocated minus free: 67108864 total with 16777216 free gives 50331648.
    m.put("MEMORY_HEAP_USED", String.valueOf(rt.totalMemory() - rt.freeMemory()));
    ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    // Without the activity service the two device keys are simply absent from the map.
    if (am != null) {
      ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(mi);
      m.put("MEMORY_AVAILABLE", String.valueOf(mi.availMem));
      m.put("MEMORY_LOW", String.valueOf(mi.lowMemory));
    }
    return m;
  }
}
