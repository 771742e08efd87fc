/*
 * Gathers device and app diagnostics into a DataMap, writes them to a uniquely named file under
 * external storage, and then asks a separate service to process the stored files. register
 * installs a process-wide uncaught-exception proxy that counts the crash, reports it, and then
 * forwards to the handler that was in place before; unregister puts that handler back. There is
 * one lazily created instance per process, bound to the application context. Both report overloads
 * collect, then store, and call process only when a file was actually written.
 */
package com.calvotro.common2.crash;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.metrics.Counters;
import com.calvotro.common2.crash.collector.AppInfoCollector;
import com.calvotro.common2.crash.collector.Collector;
import com.calvotro.common2.crash.collector.DeviceInfoCollector;
import com.calvotro.common2.crash.collector.EthernetInfoCollector;
import com.calvotro.common2.crash.collector.ExceptionCollector;
import com.calvotro.common2.crash.collector.InstalledPackagesCollector;
import com.calvotro.common2.crash.collector.LogcatCollector;
import com.calvotro.common2.crash.collector.MemoryCollector;
import com.calvotro.common2.crash.collector.PidCollector;
import com.calvotro.common2.crash.collector.ThreadCollector;
import com.calvotro.common2.crash.collector.TimeCollector;
import com.calvotro.common2.crash.collector.UsbInfoCollector;
import com.calvotro.common2.crash.collector.WifiInfoCollector;
import com.calvotro.sdk.util.CloverAccount;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;
import java.io.StringReader;
import java.io.Writer;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * This class is the main entry point for crash data collection.  The process looks like this:
 *
 * @startuml
 * participant client
 * participant Reporter
 * client -> Reporter : getInstance
 * activate Reporter
 * Reporter --> client : instance
 * client -> Reporter : register
 * Reporter -> Reporter : save current unhandled exception handler
 * Reporter -> Reporter : set unhandled exception proxy, which calls report(Throwable t) before calling the real handler
 * deactivate Reporter
 * Reporter -> Reporter : exception handling passes to internal method report(Throwable)
 * activate Reporter
 * Reporter -> Reporter : collect()
 * activate Reporter #FFBBBB
 * Reporter -> Reporter : for each collector call collect(Context), build a map
 * deactivate Reporter
 * Reporter -> ExceptionCollector : collect() called on class instance
 * activate ExceptionCollector #FFBBBB
 * ExceptionCollector --> Reporter : additional map entries
 * deactivate ExceptionCollector
 * Reporter -> Reporter : store()
 * Reporter --> Reporter : store file
 * Reporter -> Reporter : process()
 * Reporter -> Reporter : Intent #ACTION_PROCESS, setPackage(), startService()
 * deactivate Reporter
 * @enduml
 *
 */
public class Reporter {
  private static final String TAG = "Reporter";
  public static final String ACTION_REPORT = "com.calvotro.intent.action.REPORT_CRASH";
  public static final String ACTION_PROCESS = "com.calvotro.intent.action.PROCESS_CRASHES";
  public static final String EXTRA_REPORT = "report";
  public static final String EXTRA_ACCOUNT = "account";
  /**
   * Decimal megabyte, so the free-space floor in store is 100 * 1,000,000 = 100,000,000 bytes.
   */
  private static final long ONE_MEGABYTE = 1000000L;
  /**
   * Resolved once, when the class loads; store creates the directory on demand.
   */
  public static final File CRASH_DIR = new File(Environment.getExternalStorageDirectory(), "crash");

  private final Context context;

  /**
   * Set only by register and cleared by unregister. A non-null value means the proxy is installed,
   * which stops register from wrapping its own proxy and stops unregister from restoring twice.
   */
  private Thread.UncaughtExceptionHandler defaultHandler = null;

  /**
   * collect runs these in list order, and a collector that throws is skipped rather than ending
   * the run.
   */
  private final List<Collector> COLLECTORS = new ArrayList<Collector>() {
    {
      add(new DeviceInfoCollector());
      add(new AppInfoCollector());
      add(new WifiInfoCollector());
      add(new EthernetInfoCollector());
      add(new UsbInfoCollector());
      add(new MemoryCollector());
      add(new TimeCollector());
      add(new ThreadCollector());
      add(new LogcatCollector());
      add(new InstalledPackagesCollector());
      add(new PidCollector());
    }
  };

  private Reporter(Context context) {
    this.context = context;
  }

  private static Reporter INSTANCE = null;

  /**
   * Synchronized so that concurrent first calls create only one instance. The context passed to
   * later calls is ignored.
   */
  public static synchronized Reporter getInstance(Context context) {
    if (INSTANCE == null) {
      INSTANCE = new Reporter(context.getApplicationContext());
    }
    return INSTANCE;
  }

  public void register() {
    // Registering a second time only reaches the process call below.
    if (defaultHandler == null) {
      defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
      Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
        @Override
        public void uncaughtException(Thread t, Throwable e) {
          // The counter is bumped before reporting, so a report that fails still counts the crash.
          Counters.instance(context).incBlocking("crash", 1);
          // Any Throwable from reporting is caught here, so the finally block still hands the
          // crash to the previous handler.
          try {
            report(e);
          } catch (Throwable t2) {
            t2.printStackTrace();
          } finally {
            defaultHandler.uncaughtException(t, e);
          }
        }
      });
    }
    // Runs on every register call, registered before or not, so report files left by earlier runs
    // are sent for processing.
    process();
  }

  /**
   * Returns the written file, or null when the directory is missing, free space is too low, or
   * writing fails. For example, 80,000,000 usable bytes is under the 100,000,000 floor, so nothing
   * is written and the result is null.
   */
  public File store(DataMap dataMap) {
    File file = null;
    // The mkdirs result is ignored; the exists check below covers both a directory that already
    // existed and one that could not be created.
    CRASH_DIR.mkdirs();
    if (!CRASH_DIR.exists()) {
      ALog.e(this, "does not exist: %s", CRASH_DIR);
    } else {
      long space = CRASH_DIR.getUsableSpace();
      if (space < 100 * ONE_MEGABYTE) {
        ALog.w(this, "free space: %s, not writing crash report", space);
      } else {
        // A random UUID name keeps concurrent reports from overwriting each other's files.
        file = new File(CRASH_DIR, String.format("crash-%s.data", UUID.randomUUID().toString()));
        Writer writer = null;
        try {
          writer = new FileWriter(file);
          dataMap.store(writer);
        } catch (IOException e) {
          ALog.e(this, e, "unable to persist crash file");
          // A null result tells report not to call process.
          file = null;
        } finally {
          if (writer != null) {
            try {
              writer.close();
            } catch (IOException e) {
              // ignore
            }
          }
        }
      }
    }
    return file;
  }

  /**
   * Parses serialized report text back into a DataMap and stores it. Returns null if parsing
   * throws IOException; otherwise it returns whatever store(DataMap) returns.
   */
  public File store(String report) {
    DataMap dataMap = new DataMap();
    Reader reader = new StringReader(report);
    try {
      dataMap.load(reader);
      return store(dataMap);
    } catch (IOException e) {
      e.printStackTrace();
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        // ignore
      }
    }
    return null;
  }

  /**
   * Does nothing when the proxy is not installed.
   */
  public void unregister() {
    if (defaultHandler != null) {
      Thread.setDefaultUncaughtExceptionHandler(defaultHandler);
      defaultHandler = null;
    }
  }

  /**
   * Never throws for collector errors; it returns whatever the collectors that succeeded produced,
   * possibly an empty map.
   */
  private DataMap collect() {
    DataMap dataMap = new DataMap();
    for (Collector c : COLLECTORS) {
      try {
        dataMap.putAll(c.collect(context));
      } catch (Throwable t) {
        ALog.e(this, t, "problem collecting crash data");
      }
    }
    return dataMap;
  }

  /**
   * The exception's entries are merged after the general data. With a null Throwable, only the
   * general data is stored.
   */
  public void report(Throwable t) {
    DataMap dataMap = collect();
    if (t != null ) {
      dataMap.putAll(new ExceptionCollector(t).collect(context));
    }
    if (store(dataMap) != null) {
      process();
    }
  }

  public void report(String message) {
    DataMap dataMap = collect();
    if (message != null) {
      // A null message stores only the collected data, with no MESSAGE entry.
      dataMap.put("MESSAGE", message);
    }
    if (store(dataMap) != null) {
      process();
    }
  }

  /**
   * Starts a service in a fixed package by explicit package name and passes along the account
   * looked up for this context.
   */
  public void process() {
    Intent intent = new Intent(ACTION_PROCESS).setPackage("com.calvotro.engine").putExtra(EXTRA_ACCOUNT, CloverAccount.getAccount(context));
    context.startService(intent);
  }
}
