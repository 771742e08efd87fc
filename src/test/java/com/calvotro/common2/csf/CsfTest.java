/*
 * Checks how each device's Csf passes calls to the platform service provider and what happens when
 * that service is missing. The first test registers a stub provider that reports API version 3 and
 * logs each method name it receives, then compares the log to see which calls got through. The
 * second test runs without any provider. The third clears the Csf singleton by reflection so that
 * Csf.instance picks a new subclass for each shadowed device model.
 */
package com.calvotro.common2.csf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.os.Bundle;

import com.calvotro.common.TablesProvider;
import com.calvotro.common2.crash.Reporter;

import java.io.File;
import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class CsfTest {
  private final Application app = RuntimeEnvironment.getApplication();

  /** The platform service provider at API version 3, saying yes to every call. */
  public static class ServiceProvider extends TablesProvider {
    @Override
    public Bundle call(String method, String arg, Bundle extras) {
      // The log is the only record of which calls reached the provider, and the first test's
      // assertion compares it in call order.
      log.add(method);
      Bundle result = new Bundle();
      // Version 3 decides which methods the Csf passes on, and every call reports success.
      result.putInt("version", 3);
      result.putBoolean("result", true);
      return result;
    }
  }

  @Test
  public void callsArePassedToThePlatformOnlyFromTheApiVersionThatHasThem() {
    TablesProvider service = TablesProvider.register(ServiceProvider.class, "com.calvotro.service.provider");
    // The constructor queries the registered provider, and that query is the getApiVersion entry
    // at the head of the log.
    BayleafCsf csf = new BayleafCsf(app);
    assertEquals(3, csf.getApiVersion());
    csf.writeBarcodeReaderUsbIds(new byte[] {1});
    csf.writeCrashConfigs(new byte[] {2});
    assertTrue(csf.changeTarget("dev"));
    assertFalse(csf.isSwipeUnlockSupported());
    assertTrue(csf.setPackageMgrPackageState(app.getPackageName(), app.getPackageManager().getApplicationEnabledSetting(app.getPackageName())));
    // At version 3, only the barcode reader write and changeTarget go to the provider.
    // writeCrashConfigs, isSwipeUnlockSupported and setPackageMgrPackageState are answered
    // locally, so they leave no log entry.
    assertEquals("[getApiVersion, writeBarcodereaderUsbIds, changeTarget]", service.log.toString());

    assertFalse(new LeafcutterCsf(app).isSwipeUnlockSupported()); // needs 5 there
    assertEquals(-1, new GoldleafCsf(app).exec("echo x").resultCode); // never on that device
  }

  @Test
  public void withoutThePlatformServiceEverythingIsANoOpAndDebugGoesToALocalReport() throws Exception {
    GoldenoakCsf csf = new GoldenoakCsf(app);
    // With no provider, the version comes back as -1, and every version-gated call falls back to
    // its no-op result.
    assertEquals(-1, csf.getApiVersion());
    assertFalse(csf.changeTarget("dev"));
    Csf.ExecResult result = csf.exec("ls");
    assertEquals(-1, result.resultCode);
    assertNull(result.output);
    File[] before = Reporter.CRASH_DIR.listFiles();
    csf.sendDebug();
    // sendDebug writes exactly one new report into Reporter.CRASH_DIR, so the file count grows by
    // one. The count starts from zero when the directory does not exist yet.
    assertEquals((before == null ? 0 : before.length) + 1, Reporter.CRASH_DIR.listFiles().length);
  }

  @Test
  public void eachDeviceModelGetsItsOwnCsf() throws Exception {
    // INSTANCE is cleared before each model so that Csf.instance builds a new object instead of
    // returning the cached one.
    Field instance = Csf.class.getDeclaredField("INSTANCE");
    instance.setAccessible(true);
    instance.set(null, null);
    ShadowBuild.setModel("C401U");
    assertTrue(Csf.instance(app) instanceof BayleafCsf);
    instance.set(null, null);
    ShadowBuild.setModel("emulator");
    Csf other = Csf.instance(app);
    assertTrue(other instanceof NonCloverCsf);
    assertEquals(-1, other.exec("ls").resultCode);
    // The singleton is cleared again so that later tests do not inherit the emulator instance.
    instance.set(null, null);
  }
}
