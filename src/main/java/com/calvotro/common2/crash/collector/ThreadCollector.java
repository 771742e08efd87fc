/*
 * Dumps every live thread under THREADS: a line with the quoted name and state per thread, then
 * one tab-indented "at" line per stack frame.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;

import java.util.Collections;
import java.util.Map;

/** A dump of every live thread's stack. */
public class ThreadCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    StringBuilder sb = new StringBuilder();
    // getAllStackTraces is a snapshot taken once, and it includes the calling thread.
    for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
      sb.append('"').append(e.getKey().getName()).append("\" ").append(e.getKey().getState()).append('\n');
      for (StackTraceElement el : e.getValue()) {
        sb.append("\tat ").append(el).append('\n');
      }
    }
    return Collections.singletonMap("THREADS", sb.toString());
  }
}
