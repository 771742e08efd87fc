// Stand-in for the device set-up that points the app at a global-customer server: writes the two
// settings the app's own code reads, the platform target (Settings.Secure "clover_target", read by
// config.CloverConfig; "stg1" enables the service and local server configuration) and the
// perka-override file in external storage (the base URI GlobalCustomerApiImpl reads for such
// targets). Call it before the app's first screen starts (CloverConfig and the api are cached).
package com.calvotro.stubs.gcs;

import android.content.Context;
import android.os.Environment;
import android.provider.Settings;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

public final class GlobalCustomerTarget {
  private GlobalCustomerTarget() {
  }

  public static void pointAt(Context context, String baseUrl) throws IOException {
    Settings.Secure.putString(context.getContentResolver(), "clover_target", "stg1");
    File override = new File(Environment.getExternalStorageDirectory(), "perka-override");
    override.getParentFile().mkdirs();
    Files.write(override.toPath(), baseUrl.getBytes(StandardCharsets.UTF_8));
  }
}
