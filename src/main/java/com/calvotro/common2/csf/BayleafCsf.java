/*
 * Minimum provider API version for each call method on one platform family. CallCsf.isImplemented
 * compares these values with the version the provider reports. For example, exec needs 3, so a
 * provider reporting 2 makes exec return a -1 result without calling out, while crash configs need
 * 5.
 */
package com.calvotro.common2.csf;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class BayleafCsf extends CallCsf {
  private static final Map<String, Integer> IMPLEMENTED_VERSIONS = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
    put(CALL_METHOD_WRITE_BARCODEREADER_USB_IDS, 2);
      put(CALL_SEND_DEBUG, 2);
      put(CALL_METHOD_SET_APP_ENABLED_SETTING, 2);
      put(CALL_METHOD_SET_COMPONENT_ENABLED_SETTING, 2);
      put(CALL_METHOD_SET_USB_WHITELIST_ENABLED, 2);
      put(CALL_METHOD_CHANGE_TARGET, 2);
      put(CALL_METHOD_EXEC, 3);
      put(CALL_METHOD_SWIPE_UNLOCK_SUPPORTED, 4);
      put(CALL_METHOD_WRITE_CRASHCONFIGS, 5);
  }});

  BayleafCsf(final Context context) {
    super(context);
  }

  @Override
  protected Map<String, Integer> getImplementedVersions() {
    return IMPLEMENTED_VERSIONS;
  }
}
