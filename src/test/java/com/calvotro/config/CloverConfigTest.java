/*
 * Tests how CloverConfig chooses its target and resolves values from string resources in the
 * engine package. Before each test, a fake engine package is installed whose Resources answer
 * getIdentifier and getString from a small in-memory map. The tests then set the target through
 * merchant settings, Settings.Secure or shared preferences, and check the cascade of targets
 * searched from most to least specific, plus how "%s" in a URI is filled.
 */
package com.calvotro.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.provider.Settings;

import com.calvotro.settings.CloverSettings;
import com.calvotro.settings.FakeSettingsProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPackageManager;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloverConfigTest {
  private static final String ENGINE = "com.calvotro.engine";
  private final Context context = RuntimeEnvironment.getApplication();

  /** Installs the engine package with these config strings. */
  @Before
  public void installEngineConfig() {
    final Map<String, String> strings = new HashMap<>();
    strings.put(ENGINE + ":string/com_calvotro_config_dev_uri_api", "https://api%s/v3");
    strings.put(ENGINE + ":string/com_calvotro_config_default_uri_api", "https://api%s/v1");
    strings.put(ENGINE + ":string/com_calvotro_config_default_base_domain", ".example.com");
    final List<String> names = new ArrayList<>(strings.keySet());
    Resources base = context.getResources();
    Resources res = new Resources(context.getAssets(), base.getDisplayMetrics(), base.getConfiguration()) {
      @Override
      public int getIdentifier(String name, String type, String pkg) {
        // An identifier is the name's index plus one, so an unknown name gives 0, the Resources
        // value for "not found".
        return names.indexOf(name) + 1;
      }

      @Override
      public String getString(int id) {
        // getString maps the identifier back by subtracting one, which keeps it consistent with
        // getIdentifier.
        return strings.get(names.get(id - 1));
      }
    };
    PackageInfo info = new PackageInfo();
    info.packageName = ENGINE;
    info.applicationInfo = new ApplicationInfo();
    info.applicationInfo.packageName = ENGINE;
    shadowOf(context.getPackageManager()).installPackage(info);
    // The package manager shadow hands these resources out for the engine package, and the config
    // reads them there.
    ShadowPackageManager.resources.put(ENGINE, res);
  }

  @Test
  public void targetAndValuesComeFromTheMerchantSettings() {
    FakeSettingsProvider settings = FakeSettingsProvider.register();
    settings.values.put("clover_target", "DEV");
    settings.values.put("clover_cloud_url", "https://api.dev1.example.com/");
    // The Settings.Secure value stg1 is overridden, because the merchant settings take precedence
    // and yield dev1.
    Settings.Secure.putString(context.getContentResolver(), "clover_target", "stg1");

    CloverConfig config = CloverConfig.newInstance(context);
    assertEquals(ENGINE, config.getPackage());
    // The target dev1 comes from the cloud URL host api.dev1.example.com.
    assertEquals("dev1", config.getTarget());
    assertArrayEquals(new String[] {"dev1", "dev", "default"}, config.getTargetCascade());
    assertFalse(config.isProd());
    // The most specific target that has the value wins; the host is the cloud URL's without "api".
    assertEquals("https://api.dev1.example.com/v3", config.get(C.uri.api).toString());
    assertTrue(config.has(C.string.base_domain));
    // No ca_server resource exists at any level of the cascade, so has is false.
    assertFalse(config.has(C.cert.ca_server));
  }

  @Test
  public void secureSettingsThenPreferencesThenDefault() {
    assertNull(CloverSettings.Merchant.getString(context.getContentResolver(), "clover_target"));
    // With no merchant setting, no secure setting and no preference, the target is "default".
    assertEquals("default", CloverConfig.newInstance(context).getTarget());

    PreferenceManager.getDefaultSharedPreferences(context).edit().putString("clover_target", "prod_us").commit();
    CloverConfig prod = CloverConfig.newInstance(context);
    assertEquals("prod_us", prod.getTarget());
    assertTrue(prod.isProd());
    // Prod has no host of its own: base_domain fills the URI.
    assertEquals("https://api.example.com/v1", prod.get(C.uri.api).toString());

    Settings.Secure.putString(context.getContentResolver(), "clover_target", "Stage");
    // The secure setting "Stage" is translated to the target stg1.
    assertEquals("stg1", CloverConfig.newInstance(context).getTarget());
  }

  @Test
  public void cascadeRunsFromMostToLeastSpecific() {
    // Each level drops the last "_" part, and digits at the end of a part are then dropped on
    // their own, so prod_city2 is followed by prod_city.
    assertArrayEquals(new String[] {"prod_city2_dev_1", "prod_city2_dev", "prod_city2", "prod_city", "prod", "default"},
        CloverConfig.getCascadeForTarget("prod_city2_dev_1"));
    assertArrayEquals(new String[] {"default"}, CloverConfig.getCascadeForTarget("default"));
    // A resource name joins the package, the resource type, and the config prefix, target and key.
    assertEquals("com.calvotro.engine:raw/com_calvotro_config_prod_cert_ca_server",
        C.cert.ca_server.getResourceName(ENGINE, "prod"));
  }
}
