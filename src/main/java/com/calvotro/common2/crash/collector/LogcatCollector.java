/*
 * Runs logcat once in dump mode with timestamps, reads all of its output into memory and returns
 * it as text under LOGCAT.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;

/** The device log, from "logcat -d". */
public class LogcatCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) throws Exception {
    // Merging stderr into stdout leaves one stream to drain, so logcat's own error text lands in
    // the result too.
    Process p = new ProcessBuilder("logcat", "-d", "-v", "time").redirectErrorStream(true).start();
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    try (InputStream in = p.getInputStream()) {
      byte[] buf = new byte[8192];
      for (int n; (n = in.read(buf)) != -1; ) {
        out.write(buf, 0, n);
      }
    } finally {
      // Destroying the process in finally ends it even when reading fails.
      p.destroy();
    }
    return Collections.singletonMap("LOGCAT", out.toString("UTF-8"));
  }
}
