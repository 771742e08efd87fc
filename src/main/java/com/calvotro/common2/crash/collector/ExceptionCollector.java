/*
 * Turns the given throwable into two entries: its toString text and its full printed stack trace,
 * with any causes included.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;
import java.util.Map;

/** The exception being reported, with its stack trace. */
public class ExceptionCollector implements Collector {
  private final Throwable throwable;

  public ExceptionCollector(Throwable throwable) {
    this.throwable = throwable;
  }

  @Override
  public Map<String, String> collect(Context context) {
    StringWriter trace = new StringWriter();
    // Printing through a PrintWriter into the StringWriter captures the trace as text instead of
    // sending it to standard error.
    throwable.printStackTrace(new PrintWriter(trace));
    Map<String, String> m = new HashMap<String, String>();
    m.put("EXCEPTION", throwable.toString());
    m.put("STACK_TRACE", trace.toString());
    return m;
  }
}
