/*
 * Minimum provider API version for each call method on one platform family, read by
 * CallCsf.isImplemented. Every method listed needs version 3, except swipe unlock at 4 and crash
 * configs at 6. A provider reporting 5 therefore reaches everything except writeCrashConfigs,
 * which only logs.
 */
package com.calvotro.common2.csf;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class GoldenoakCsf extends CallCsf {
  private static final Map<String, Integer> IMPLEMENTED_VERSIONS = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
      put(CALL_METHOD_WRITE_BARCODEREADER_USB_IDS, 3);
      put(CALL_SEND_DEBUG, 3);
      put(CALL_METHOD_SET_APP_ENABLED_SETTING, 3);
      put(CALL_METHOD_SET_COMPONENT_ENABLED_SETTING, 3);
      put(CALL_METHOD_SET_USB_WHITELIST_ENABLED, 3);
      put(CALL_METHOD_CHANGE_TARGET, 3);
      put(CALL_METHOD_EXEC, 3);
      put(CALL_METHOD_SWIPE_UNLOCK_SUPPORTED, 4);
      put(CALL_METHOD_WRITE_CRASHCONFIGS, 6);
  }});

  GoldenoakCsf(Context context) {
    super(context);
  }

  @Override
  protected Map<String, Integer> getImplementedVersions() {
    return IMPLEMENTED_VERSIONS;
  }
}
