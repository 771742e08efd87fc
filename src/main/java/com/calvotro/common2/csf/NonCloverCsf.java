/*
 * A Csf whose device operations do nothing. Boolean operations return false, the two byte writes
 * are ignored, getApiVersion returns -1 and exec runs no command but returns an ExecResult built
 * from -1. Only sendDebug does any work: it reports a "send-debug" event through Reporter.
 */
package com.calvotro.common2.csf;

import android.content.ComponentName;
import android.content.Context;

import com.calvotro.common2.crash.Reporter;

class NonCloverCsf extends Csf {
  private static final String TAG = NonCloverCsf.class.getSimpleName();

  NonCloverCsf(Context context) {
    super(context);
  }

  @Override
  public int getApiVersion() {
    // Callers comparing versions get -1 here.
    return -1;
  }

  @Override
  public void sendDebug() {
    // Uses the context kept by the Csf superclass, so the super(context) call in the constructor
    // must run first.
    Reporter.getInstance(context).report("send-debug");
  }

  @Override
  public void writeBarcodeReaderUsbIds(byte[] content) {
    // do nothing
  }

  @Override
  public void writeCrashConfigs(byte[] content) {
    // do nothing
  }

  @Override
  public boolean setPackageMgrPackageState(String pkg, int state) {
    return false;
  }

  @Override
  public boolean setPackageMgrComponentState(ComponentName componentName, int state) {
    return false;
  }

  @Override
  public boolean setUsbWhitelistEnabled(boolean enabled) {
    return false;
  }

  @Override
  public boolean changeTarget(String target) {
    return false;
  }

  @Override
  public boolean isSwipeUnlockSupported() {
    return false;
  }

  @Override
  public Csf.ExecResult exec(String cmd) {
    // No command is run; the result carries only the -1 code.
    return new Csf.ExecResult(-1);
  }
}
