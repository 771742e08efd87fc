// Stand-in support for the point-of-sale device's bound services: base of the in-process services
// that read and change the platform server's data through PlatformClient.
package com.calvotro.stubs.device;

import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

import com.calvotro.sdk.v1.ResultStatus;
import com.calvotro.stubs.platform.PlatformClient;

import org.json.JSONException;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public abstract class PlatformService extends Binder implements IInterface {
  protected static final String MERCHANT = "/v3/merchants/current";

  protected final Context context;

  protected PlatformService(Context context, String descriptor) {
    this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    attachInterface(this, descriptor);
  }

  @Override
  public IBinder asBinder() {
    return this;
  }

  protected interface Request<T> {
    T run() throws IOException, JSONException;
  }

  /** Runs a request; a failure goes into the status (the server's code, else 503) and gives null. */
  protected static <T> T call(ResultStatus status, Request<T> request) {
    try {
      return request.run();
    } catch (PlatformClient.StatusException e) {
      status.setStatus(e.code, e.getMessage());
    } catch (IOException | JSONException e) {
      status.setStatus(503, String.valueOf(e));
    }
    return null;
  }

  /** Like call, but a 404 gives null with a successful status. */
  protected static <T> T find(ResultStatus status, Request<T> request) {
    return call(status, () -> {
      try {
        return request.run();
      } catch (PlatformClient.StatusException e) {
        if (e.code == 404) return null;
        throw e;
      }
    });
  }

  protected static String enc(String value) {
    try {
      return URLEncoder.encode(value, "UTF-8");
    } catch (UnsupportedEncodingException e) {
      throw new IllegalStateException(e);
    }
  }
}
