/*
 * Minimum provider API version for each call method on one platform family, read by
 * CallCsf.isImplemented. There is no exec entry, so exec always returns a -1 result here. For
 * example, a provider reporting 2 supports debug, enabled settings, barcode IDs and target
 * changes, but not the USB whitelist.
 */
package com.calvotro.common2.csf;

import android.content.Context;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

class LeafcutterCsf extends CallCsf {
  private static final Map<String, Integer> IMPLEMENTED_VERSIONS = Collections.unmodifiableMap(new HashMap<String, Integer>() {{
    put(CALL_SEND_DEBUG,1);
    put(CALL_METHOD_SET_APP_ENABLED_SETTING, 1);
    put(CALL_METHOD_SET_COMPONENT_ENABLED_SETTING, 1);
    put(CALL_METHOD_WRITE_BARCODEREADER_USB_IDS, 2);
    put(CALL_METHOD_CHANGE_TARGET, 2);
    put(CALL_METHOD_SET_USB_WHITELIST_ENABLED,3);
    put(CALL_METHOD_SWIPE_UNLOCK_SUPPORTED,5);
    put(CALL_METHOD_WRITE_CRASHCONFIGS,6);
  }});

  LeafcutterCsf(Context context) {
    super(context);
  }

  @Override
  protected Map<String, Integer> getImplementedVersions() {
    return IMPLEMENTED_VERSIONS;
  }
}
