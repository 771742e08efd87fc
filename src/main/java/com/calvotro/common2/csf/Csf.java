/*
 * Abstract set of platform service operations. instance() picks a concrete subclass from
 * Platform.get() on its first call and returns that same object afterwards. Four platform families
 * get version-gated provider clients, and every other platform gets the fallback subclass.
 */
package com.calvotro.common2.csf;

import android.content.ComponentName;
import android.content.Context;

import com.calvotro.sdk.util.Platform;

public abstract class Csf {
  private static final String TAG = Csf.class.getSimpleName();
  private static Csf INSTANCE = null;
  protected final Context context;

  /**
   * The choice is made once; the context passed to later calls is ignored.
   */
  public static Csf instance(Context context) {
    if (INSTANCE == null) {
      switch (Platform.get()) {
        case C100:
          INSTANCE = new GoldleafCsf(context);
          break;

        case C200:
        case C201:
        case C300:
        case C301:
          INSTANCE = new LeafcutterCsf(context);
          break;

        case C400:
        case C400U:
        case C400E:
        case C401U:
        case C401E:
          INSTANCE = new BayleafCsf(context);
          break;

        case C500:
          INSTANCE = new GoldenoakCsf(context);
          break;

        default:
          INSTANCE = new NonCloverCsf(context);
          break;
      }
    }
    return INSTANCE;
  }

  protected Csf(Context context) {
    // Keeps the application context rather than the caller's context.
    this.context = context.getApplicationContext();
  }

  public abstract int getApiVersion();
  public abstract void sendDebug();
  public abstract void writeBarcodeReaderUsbIds(byte[] bytes);
  public abstract void writeCrashConfigs(byte[] bytes);
  public abstract boolean setPackageMgrPackageState(final String packageName, final int newState);
  public abstract boolean setPackageMgrComponentState(final ComponentName componentName, final int newState);
  public abstract boolean setUsbWhitelistEnabled(boolean whitelisted);
  public abstract boolean changeTarget(String target);
  public abstract Csf.ExecResult exec(final String cmd);
  public abstract boolean isSwipeUnlockSupported();

  /**
   * Return value of exec. CallCsf uses resultCode -1 for an unsupported method, a pipe failure or
   * no provider reply, and output is null when only a code is given.
   */
  public static class ExecResult {
    public final int resultCode;
    public final String output;

    public ExecResult(int resultCode) {
      this(resultCode, null);
    }

    public ExecResult(int resultCode, String output) {
      this.resultCode = resultCode;
      this.output = output;
    }

    @Override
    public String toString() {
      return "ExecResult{" +
        "resultCode=" + resultCode +
        ", output='" + output + '\'' +
        '}';
    }
  }
}
