/*
 * Lists the names of attached USB devices under USB_DEVICES as bracketed text; an empty string
 * means no USB service, and "[]" means no devices.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;
import android.hardware.usb.UsbManager;

import java.util.Collections;
import java.util.Map;

public class UsbInfoCollector implements Collector {
  @Override
  public Map<String, String> collect(Context context) {
    UsbManager usb = (UsbManager) context.getSystemService(Context.USB_SERVICE);
    return Collections.singletonMap("USB_DEVICES", usb == null ? "" : usb.getDeviceList().keySet().toString());
  }
}
