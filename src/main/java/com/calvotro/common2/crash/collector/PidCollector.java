/*
 * Reports the current process id under the key PID, as a one-entry map holding decimal text.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.os.Process;

import java.util.Collections;
import java.util.Map;

public class PidCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    return Collections.singletonMap("PID", String.valueOf(Process.myPid()));
  }
}
