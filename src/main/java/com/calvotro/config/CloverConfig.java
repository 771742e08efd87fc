/*
 * Builds a configuration view over the resources of another installed package. It tries the CSF
 * package first, then the engine package, and falls back to the caller's own resources. A target
 * name, read from settings or resources unless one is given, is split into a cascade from most to
 * least specific ending in "default". Each constant of every C enum is then resolved once, at
 * construction, to the first resource id found along that cascade, and later lookups read those
 * ids. URI resources are format strings, and the host from the local cloud URL or IP setting, or
 * from base_domain, is inserted into them. instance keeps one shared object until clearInstance
 * drops it.
 */
package com.calvotro.config;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;

import com.calvotro.settings.CloverSettings;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.EnumMap;

/**
 * A Resource wrapper for Android that manages the discovery of the
 * appropriate Resources for the running build.
 *
 */
@SuppressWarnings("UnusedDeclaration")
public final class CloverConfig {
  public static final String TAG = CloverConfig.class.getSimpleName();

  static final String DEFAULT_PACKAGE_NAME = "com.calvotro.android.csf";
  static final String ENGINE_PACKAGE_NAME = "com.calvotro.engine";
  /**
   * Settings key also used as a fallback source for the URI host on non-prod targets.
   */
  public static final String SETTINGS_IP = "clover_local_ip";

  /* Config's must contain these */
  private final String mPackage, mTarget, mUriHost;
  private final Resources mResources;

  /** Target cascade from most to least specific */
  private final String[] mTargetCascade;

  public String getPackage() { return mPackage; }
  public String getTarget() { return mTargetCascade[0]; }
  public String[] getTargetCascade() { return mTargetCascade; }
  public Resources getResources() { return mResources; }

  /* Maps to constant element ids for O(1) lookups */
  private final CMap<C.string> mStringMap;
  private final CMap<C.integer> mIntegerMap;
  private final CMap<C.bool> mBoolMap;
  private final CMap<C.uri> mUriMap;
  private final CMap<C.cert> mCertMap;
  private final CMap<C.pgp> mPgpMap;

  private static CloverConfig INSTANCE = null;

  CloverConfig(Resources resources, String pkgName, String target, String uriHost) {
    mResources = resources;
    mPackage = pkgName;
    mTarget = target;
    // Must be set, along with mPackage and mResources, before the CMaps below are built, because
    // each CMap walks this cascade and reads those fields in its constructor.
    mTargetCascade = getCascadeForTarget(target);
    // A null host becomes empty, so get(C.uri) falls back to base_domain.
    mUriHost = uriHost == null ? "" : uriHost;

    mStringMap = getCMap(C.string.class);
    mIntegerMap = getCMap(C.integer.class);
    mBoolMap = getCMap(C.bool.class);
    mUriMap = getCMap(C.uri.class);
    mCertMap = getCMap(C.cert.class);
    mPgpMap = getCMap(C.pgp.class);
  }

  /**
   * An id of 0 means no target in the cascade defined this constant.
   */
  public boolean has(C.string name) { return mStringMap.getId(name) != 0; }
  public boolean has(C.integer name) { return mIntegerMap.getId(name) != 0; }
  public boolean has(C.bool name) { return mBoolMap.getId(name) != 0; }
  public boolean has(C.uri name) { return mUriMap.getId(name) != 0; }
  public boolean has(C.cert name) { return mCertMap.getId(name) != 0; }
  public boolean has(C.pgp name) { return mPgpMap.getId(name) != 0; }

  public String get(C.string name) {
    // With an unresolved id of 0, Resources throws NotFoundException, so callers should check has
    // first for optional values.
    return mResources.getString(mStringMap.getId(name));
  }
  public Integer get(C.integer name) {
    return mResources.getInteger(mIntegerMap.getId(name));
  }
  public Boolean get(C.bool name) {
    return mResources.getBoolean(mBoolMap.getId(name));
  }

  public Uri get(C.uri name) {
    String uri = mResources.getString(mUriMap.getId(name));
    String host;

    // Host precedence is the explicit host from construction, then the base_domain string, then
    // empty.
    if (!mUriHost.isEmpty()){
      host = mUriHost;
    } else if (has(C.string.base_domain)) {
      host = get(C.string.base_domain);
    } else {
      host = "";
    }

    return Uri.parse(String.format(uri, host));
  }

  public X509Certificate get(C.cert name) {
    // Opened before the try, so a missing id throws NotFoundException without a close being
    // needed.
    InputStream is = mResources.openRawResource(mCertMap.getId(name));
    try {
      CertificateFactory cf = CertificateFactory.getInstance("X.509");
      return (X509Certificate) cf.generateCertificate(is);
    } catch (CertificateException e) {
      // Parse failures are rethrown as NotFoundException, so callers handle a single exception
      // type for missing or bad certificates.
      throw new Resources.NotFoundException(
          "failed to load cert '"+name+"': "+e.toString());
    } finally {
      try {
        is.close();
      } catch (IOException e) {}
    }
  }

  public InputStream get(C.pgp name) {
    // The caller owns the returned stream and must close it.
    return mResources.openRawResource(mPgpMap.getId(name));
  }

  /** Return true for prod config targets and false otherwise */
  public boolean isProd() {
    // A prefix test, so "prod" and every target starting with it, such as "prod_city2", count as
    // prod.
    return mTarget.startsWith("prod");
  }

  /** Determine the target cascade array for the given target */
  public static String[] getCascadeForTarget(String target) {
    String[] cascade;
    // Special-cased so the cascade does not hold "default" twice.
    if (target.equals("default")) {
      cascade = new String[] { target };
    } else {
      // split the target before any underscore and before the first digit of a number not preceded by an underscore:
      // "prod_city2_dev_1" -> "prod", "_city", "2", "_dev", "_1"
      String[] prefixes = target.split("(?=_)|(?<![_0-9])(?=[0-9])");
      // Worked example: "prod_city2_dev_1" splits into 5 pieces, giving a length of 6 with
      // "default" last. The loop builds running prefixes and fills the array from the back:
      // ["prod_city2_dev_1", "prod_city2_dev", "prod_city2", "prod_city", "prod", "default"].
      // "dev1" gives ["dev1", "dev", "default"].
      cascade = new String[prefixes.length + 1];
      cascade[cascade.length - 1] = "default";
      String prefix = "";
      for (int i=0; i < prefixes.length; i++) {
        prefix += prefixes[i];
        cascade[cascade.length - i - 1 - 1] = prefix;
      }
    }
    return cascade;
  }

  /**
   * Construct and return a CMap around a given Class object for CloverConfig.C
   * constants.
   */
  private <T extends Enum<T> & C> CMap<T> getCMap(Class<T> enumClass) {
    return new CMap<T>(enumClass);
  }

  /**
   * A generic map from S extends C enum values to Android resource ids.
   * Uses a cascaded search algorithm to scan from most to least specific
   * configurations for any given constant.
   */
  private class CMap<T extends Enum<T> & C> {
    private final EnumMap<T, Integer> mIdMap;

    public CMap(Class<T> enumClass) {
      mIdMap = new EnumMap<T, Integer>(enumClass);
      for (T value : enumClass.getEnumConstants()) {
        // first non-zero value wins
        int id = 0;
        String name = null;
        for (String target : getTargetCascade()) {
          name = value.getResourceName(mPackage, target);
          // getIdentifier parses the fully qualified "pkg:type/entry" name itself when type and
          // package are null, and returns 0 when there is no match.
          id = mResources.getIdentifier(name, null, null);
          if (id > 0) {
            break;
          }
        }
        // Every constant gets an entry, 0 included, so getId never unboxes a null.
        mIdMap.put(value, id);
        if (id == 0) {
          // The failure log shows the most specific name, even though every target in the cascade
          // was tried.
          Log.i(TAG, String.format("failed to resolve: %s", value.getResourceName(mPackage, getTarget())));
        } else {
          Log.d(TAG, String.format("resolved: %08x %s", id, name));
        }
      }
    }

    public int getId(T value) {
      return mIdMap.get(value);
    }

  }

  public static CloverConfig instance(Context context) {
    // Lazily built from the first context passed in; later calls return the same object for any
    // context until clearInstance.
    if (INSTANCE == null) {
      INSTANCE = newInstance(context);
    }
    return INSTANCE;
  }
  
  public static void clearInstance(){
    INSTANCE = null;
  }

  public static CloverConfig newInstance(Context context) {
    // The variable holds a package name until getDefaultString replaces it with the target read
    // from settings.
    String target = DEFAULT_PACKAGE_NAME;

    Resources res = getPackageResources(context, target);
    if (res == null) {
      target = ENGINE_PACKAGE_NAME;
      res = getPackageResources(context, target);
      if (res == null) {
        res = context.getResources();
      }
    }

    // Here target still names the chosen package, which getDefaultString uses to build the default
    // resource name.
    target = getDefaultString(context, res, target, "clover_target");
    if (target == null) {
      target = "default";
    }
    target = target.toLowerCase();

    // Map dev/stg aliases to numbered targets
    if (target.equals("dev")) {
      target = "dev1";
    } else if (target.equals("stg") || target.equals("stage")) {
      target = "stg1";
    }
    return newInstance(context, target);
  }

  public static CloverConfig newInstance(Context context, String target) {
    String packageName = DEFAULT_PACKAGE_NAME;

    // Same package fallback as the one-argument form, repeated because this overload can be called
    // directly with an explicit target.
    Resources res = getPackageResources(context, packageName);
    if (res == null) {
      packageName = ENGINE_PACKAGE_NAME;
      res = getPackageResources(context, packageName);
      if (res == null) {
        res = context.getResources();
      }
    }

    String host = null;
    // Prod targets never get a host override; their URIs use base_domain.
    if (!target.startsWith("prod")) {
      String uri = getDefaultString(context, res, packageName, "clover_cloud_url");
      if (uri != null) {
        host = Uri.parse(uri).getHost();
        // Strips a leading "api": "api.example.com" becomes ".example.com", ready to be appended
        // inside the URI format strings.
        if (host != null && host.startsWith("api")) {
          host = host.substring(3);
        }
      }
      // Used only when the cloud URL is absent or has no host.
      if (host == null) {
        host = getDefaultString(context, res, packageName, SETTINGS_IP);
      }
    }
    return new CloverConfig(res, packageName, target, host);
  }

  private static Resources getPackageResources(Context ctxt, String pkgName) {
    PackageManager pm = ctxt.getPackageManager();
    Resources res = null;
    try {
      // Null is returned when the package is not installed, which drives the fallback chain in
      // newInstance.
      res = pm.getResourcesForApplication(pkgName);
    } catch (PackageManager.NameNotFoundException e) {
      Log.w(TAG, "package not found: " + pkgName);
    }
    return res;
  }

  /**
   * Tries these to resolve the default value for a string key, in this order:
   *  1) Clover merchant setting with key
   *  2) Secure.getString with key
   *  3) Xml resource for name "com_calvotro_config_default_${key}"
   *  4) Overriding value set in SharedPreferences
   */
  private static String getDefaultString(Context ctxt, Resources res,
      String packageName, String key) {
    String value = getCloverSetting(ctxt, key);
    if (value == null) {
      value = Settings.Secure.getString(ctxt.getContentResolver(), key);
    }
    // Empty values are treated like missing ones here, so an empty merchant setting or secure
    // setting falls through to the resource and preference lookups.
    if (value == null || value.isEmpty()) {
      String name = String.format(C.NAME_FORMAT,
          packageName, "string", "default", key);

      int rid = res.getIdentifier(name, null, null);
      if (rid != 0) {
        value = res.getString(rid);
      } else {
        Log.e(TAG, key + ": failed to resolve default: " + name);
        value = null;
      }

      SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ctxt);
      // The stored preference overrides the resource default only on this branch; merchant or
      // secure values are never overridden.
      String preference = sp.getString(key, value);
      // Identity comparison: when no preference is stored, getString hands back the very default
      // object, which is logged as the default.
      if (preference == value) {
        Log.d(TAG, key + ": using default: " + value);
      } else {
        value = preference;
        Log.d(TAG, key + ": using preference: " + value);
      }
    } else {
      Log.d(TAG, key + ": using secure setting: " + value);
    }
    return value;
  }

  private static String getCloverSetting(Context ctxt, String key) {
    Cursor cursor = null;
    String value = null;
    try {
      Bundle result = ctxt.getContentResolver()
          .call(CloverSettings.Merchant.CONTENT_URI, "GET_merchant", key, null);
      // handle null result
      if (result == null) {
        return value;
      }
      value = result.getString("value");
    } catch (Exception e) {
      Log.e(TAG, "unable to fetch clover setting: " + key);
    } finally {
      if (cursor != null) {
        cursor.close();
      }
    }

    return value;
  }
}
