/*
 * Carries out Csf operations by invoking named methods on a content provider through
 * UnstableCallClient, gating each one on the provider's API version. getApiVersion asks the
 * provider once and caches the answer. isImplemented checks that version against the subclass's
 * table of minimum versions. When a method is unsupported, the boolean methods log and return
 * false, exec returns a -1 result, and sendDebug falls back to a local crash report through
 * Reporter. exec hands the write end of a pipe to the provider and drains the read end on a shared
 * background thread.
 */
package com.calvotro.common2.csf;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.calvotro.UnstableCallClient;
import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.crash.Reporter;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

abstract class CallCsf extends Csf {
  private static final String TAG = CallCsf.class.getSimpleName();
  protected static final String AUTHORITY = "com.calvotro.service.provider";
  protected static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
  public static final String CALL_METHOD_EXEC = "exec";
  public static final String EXTRA_EXEC_WRITE_FD = "execWriteFd";
  public static final String EXTRA_EXEC_COMMAND = "execCommand";
  public static final String EXTRA_EXEC_RESULT = "execResult";
  public static final String CALL_METHOD_CHANGE_TARGET = "changeTarget";
  protected static final String CALL_METHOD_WRITE_BARCODEREADER_USB_IDS = "writeBarcodereaderUsbIds";
  public static final String CALL_METHOD_WRITE_CRASHCONFIGS = "writeCrashConfigs";
  protected static final String CALL_SEND_DEBUG = "sendDebug";
  protected static final String CALL_METHOD_SET_APP_ENABLED_SETTING = "setApplicationEnabledSetting";
  protected static final String CALL_METHOD_SET_COMPONENT_ENABLED_SETTING = "setComponentEnabledSetting";
  protected static final String CALL_METHOD_SET_USB_WHITELIST_ENABLED = "setUsbWhitelistEnabled";
  protected static final String CALL_METHOD_GET_API_VERSION = "getApiVersion";
  public static final String CALL_METHOD_SWIPE_UNLOCK_SUPPORTED = "swipeUnlockSupported";
  protected static final String EXTRA_USB_IDS = "usbIds";
  public static final String EXTRA_TARGET = "target";
  protected static final String EXTRA_PACKAGE_NAME = "packageName";
  protected static final String EXTRA_NEW_STATE = "newState";
  protected static final String EXTRA_FLAGS = "flags";
  protected static final String EXTRA_COMPONENT_NAME = "componentName";
  protected static final String EXTRA_RESULT = "result";
  public static final String EXTRA_CRASHCONFIGS = "crashConfigs";
  protected static final String EXTRA_USB_WHITELIST_ENABLED = "enabled";
  protected static final String EXTRA_API_VERSION = "version";

  /**
   * One thread is shared by all instances, so the readers of concurrent exec calls run one after
   * another; a later reader waits until the earlier one reaches end of stream.
   */
  private static final ExecutorService exec = Executors.newSingleThreadExecutor();

  /**
   * Null until the first getApiVersion call, then cached. A missing answer caches -1, so the
   * provider is not asked again.
   */
  private Integer apiVersion = null;

  protected final UnstableCallClient callClient;

  protected CallCsf(Context context) {
    super(context);
    this.callClient = new UnstableCallClient(context.getContentResolver(), CallCsf.CONTENT_URI);
  }

  /**
   * The method is false when it is absent from the table or when the reported version is too low.
   * For example, a table value of 5 against a reported 4 gives false. A cached -1 gives false for
   * every entry in the shown tables, since all of their values are at least 1.
   */
  protected boolean isImplemented(final String method) {
    int apiVersion = getApiVersion();
    Integer implementedAtVersion = getImplementedVersions().get(method);
    return implementedAtVersion != null && apiVersion >= implementedAtVersion;
  }

  protected abstract Map<String, Integer> getImplementedVersions();

  @Override
  public int getApiVersion() {
    // Only the first call makes the provider query.
    if (apiVersion == null) {
      Bundle result = callClient.call(CALL_METHOD_GET_API_VERSION, null, null, new Bundle());
      if (result == null) {
        // no answer: set the version to -1 (any implemented calls will nop)
        this.apiVersion = -1;
      } else {
        // A reply without the version key is treated as -1, the same as no reply.
        this.apiVersion = result.getInt(EXTRA_API_VERSION, -1);
      }
    }
    return apiVersion;
  }

  @Override
  public void sendDebug() {
    if (isImplemented(CALL_SEND_DEBUG)) {
      // The call's result is ignored.
      callClient.call(CALL_SEND_DEBUG, null, null, null);
      return;
    }

    // fall back to a local crash report
    ALog.i(this, "method not supported: %s, API version: %d", CALL_SEND_DEBUG, getApiVersion());
    // The fallback stores a report carrying the message "send-debug" and triggers processing when
    // a file was written.
    Reporter.getInstance(context).report("send-debug");
  }

  // BayleafCsf pre-2 don't have writeBarcodeReaderUsbIds
  @Override
  public void writeBarcodeReaderUsbIds(byte[] usbIds) {
    if (isImplemented(CALL_METHOD_WRITE_BARCODEREADER_USB_IDS)) {
      Bundle extras = new Bundle();
      extras.putByteArray(EXTRA_USB_IDS, usbIds);
      // Fire-and-forget: the provider's reply is not checked.
      callClient.call(CALL_METHOD_WRITE_BARCODEREADER_USB_IDS, null, extras, null);
      return;
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_WRITE_BARCODEREADER_USB_IDS, getApiVersion());
  }

  // GoldleafCsf pre-5 don't have writeCrashConfigs
  @Override
  public void writeCrashConfigs(byte[] bytes) {
    if (isImplemented(CALL_METHOD_WRITE_CRASHCONFIGS)) {
      Bundle extras = new Bundle();
      extras.putByteArray(EXTRA_CRASHCONFIGS, bytes);
      // Fire-and-forget: the provider's reply is not checked.
      callClient.call(CALL_METHOD_WRITE_CRASHCONFIGS, null, extras, null);
      return;
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_WRITE_CRASHCONFIGS, getApiVersion());
  }

  // GoldleafCsf pre-1 don't have setApplicationEnabledSetting
  @Override
  public boolean setPackageMgrPackageState(String packageName, int newState) {
    if (isImplemented(CALL_METHOD_SET_APP_ENABLED_SETTING)) {
      try {
        // only call if the requested state differs from the current.
        int currentState = context.getPackageManager().getApplicationEnabledSetting(packageName);
        // When the state already matches, this returns true without any provider call.
        if (currentState == newState) return true;
      } catch (Exception e) {
        ALog.w(this, e, "failed to get app enabled setting for %s", packageName);
        // For example, an unknown package name makes the package manager throw, so this returns
        // false and no provider call is made.
        return false;
      }
      Bundle extras = new Bundle();
      extras.putString(EXTRA_PACKAGE_NAME, packageName);
      extras.putInt(EXTRA_NEW_STATE, newState);
      // Flags are always sent as 0.
      extras.putInt(EXTRA_FLAGS, 0);
      return callBooleanResultMethod(CALL_METHOD_SET_APP_ENABLED_SETTING, extras);
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_SET_APP_ENABLED_SETTING, getApiVersion());
    return false;
  }

  // GoldleafCsf pre-1 don't have setComponentEnabledSetting
  @Override
  public boolean setPackageMgrComponentState(ComponentName componentName, int newState) {
    if (isImplemented(CALL_METHOD_SET_COMPONENT_ENABLED_SETTING)) {
      try {
        // only call if the requested state differs from the current.
        int currentState = context.getPackageManager().getComponentEnabledSetting(componentName);
        // When the state already matches, this returns true without any provider call. Lookup
        // errors return false.
        if (currentState == newState) return true;
      } catch (Exception e) {
        Log.w(TAG, e);
        return false;
      }
      Bundle extras = new Bundle();
      extras.putParcelable(EXTRA_COMPONENT_NAME, componentName);
      extras.putInt(EXTRA_NEW_STATE, newState);
      extras.putInt(EXTRA_FLAGS, 0);
      return callBooleanResultMethod(CALL_METHOD_SET_COMPONENT_ENABLED_SETTING, extras);
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_SET_COMPONENT_ENABLED_SETTING, getApiVersion());
    return false;
  }

  // GoldleafCsf pre-2 don't have setUsbWhitelistEnabled
  @Override
  public boolean setUsbWhitelistEnabled(boolean whitelist) {
    if (isImplemented(CALL_METHOD_SET_USB_WHITELIST_ENABLED)) {
      Bundle extras = new Bundle();
      extras.putBoolean(EXTRA_USB_WHITELIST_ENABLED, whitelist);
      return callBooleanResultMethod(CALL_METHOD_SET_USB_WHITELIST_ENABLED, extras);
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_SET_USB_WHITELIST_ENABLED, getApiVersion());
    return false;
  }

  // GoldleafCsf pre-2 don't have changeTarget
  @Override
  public boolean changeTarget(String target) {
    if (isImplemented(CALL_METHOD_CHANGE_TARGET)) {
      Bundle extras = new Bundle();
      extras.putString(EXTRA_TARGET, target);
      return callBooleanResultMethod(CALL_METHOD_CHANGE_TARGET, extras);
    }

    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_CHANGE_TARGET, getApiVersion());
    return false;
  }

  /**
   * Returns true only when the provider returns a bundle with the result key set to true. A null
   * bundle (taken to mean unsupported), a false or missing result, or any exception gives false.
   */
  private boolean callBooleanResultMethod(String method, Bundle extras) {
    try {
      Bundle result = callClient.call(method, null, extras, new Bundle());
      if (result == null) {
        ALog.w(this, "%s failure, method not supported, extras: %s, build: %s", method, extras, Build.VERSION.INCREMENTAL);
      } else if (result.getBoolean(EXTRA_RESULT, false)) {
        ALog.w(this, "%s success, extras: %s", method, extras);
        return true;
      } else {
        ALog.e(this, "%s failure, extras: %s", method, extras);
      }
    } catch (Exception e) {
      ALog.e(this, e, "%s failure, extras: %s", method, extras);
    }
    return false;
  }

  @Override
  public Csf.ExecResult exec(String cmd) {
    if (!isImplemented(CALL_METHOD_EXEC)) {
      ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_EXEC, getApiVersion());
      return new Csf.ExecResult(-1);
    }

    ALog.i(this, "executing command: %s", cmd);

    ParcelFileDescriptor[] fds;
    try {
      // createPipe returns the read end first and the write end second.
      fds = ParcelFileDescriptor.createPipe();
    } catch (IOException e) {
      e.printStackTrace();
      return new Csf.ExecResult(-1);
    }

    final ParcelFileDescriptor readFd = fds[0];
    ParcelFileDescriptor writeFd = fds[1];

    final ByteArrayOutputStream baos = new ByteArrayOutputStream();
    // The reader is started before the provider call so that output has a consumer while the call
    // is running. Otherwise the provider could stall once the pipe buffer fills.
    Future<?> reader = exec.submit(new Runnable() {
      @Override
      public void run() {
        ALog.i(this, "reader thread started ...");
        FileInputStream fis = new ParcelFileDescriptor.AutoCloseInputStream(readFd);
        int c;
        byte[] buffer = new byte[1024];
        try {
          try {
            // The loop stops when read returns -1 at end of stream, which happens once every copy
            // of the write end is closed.
            while ((c = fis.read(buffer, 0, buffer.length)) > 0) {
              baos.write(buffer, 0, c);
            }
          } catch (IOException e) {
            e.printStackTrace();
          }
        } finally {
          try {
            fis.close();
          } catch (IOException e) {
            // ignore
          }
        }
        ALog.i(this, "reader thread finished");
      }
    });

    Bundle extras = new Bundle();
    extras.putString(EXTRA_EXEC_COMMAND, cmd);
    extras.putParcelable(EXTRA_EXEC_WRITE_FD, writeFd);
    ALog.i(this, "calling: %s", CALL_METHOD_EXEC);
    // The call blocks until the provider returns.
    Bundle result = callClient.call(CALL_METHOD_EXEC, null, extras, new Bundle());
    ALog.i(this, "result bundle: %s", result);
    // Closing this end leaves the provider's copy the only one, so the reader reaches end of
    // stream once the provider closes it.
    try {
      writeFd.close();
    } catch (IOException e) {
      // ignore
    }
    // When there is no reply, this returns -1 without waiting for the reader.
    if (result == null) {
      return new Csf.ExecResult(-1);
    }
    try {
      // Waits for the reader so that baos holds the complete output. If the wait fails, whatever
      // was read so far is returned.
      reader.get();
    } catch (InterruptedException | ExecutionException e) {
      e.printStackTrace();
    }
    // Output bytes are decoded as US-ASCII. A reply without the result key gives a result code of
    // -1.
    return new Csf.ExecResult(result.getInt(EXTRA_EXEC_RESULT, -1), new String(baos.toByteArray(), Charset.forName("US-ASCII")));
  }

  @Override
  public boolean isSwipeUnlockSupported() {
    // on platforms that don't implement swipe unlock this call will return false
    if (isImplemented(CALL_METHOD_SWIPE_UNLOCK_SUPPORTED)) {
      // This method sends no extras.
      return callBooleanResultMethod(CALL_METHOD_SWIPE_UNLOCK_SUPPORTED, null);
    }
    ALog.i(this, "method not supported: %s, API version: %d", CALL_METHOD_SWIPE_UNLOCK_SUPPORTED, getApiVersion());
    return false;
  }
}
