/*
 * Invokes a provider method by URI, retrying through an unstable provider client. On API 16 and
 * below it calls ContentResolver.call once with no retry, so its exceptions reach the caller.
 * Otherwise each of up to MAX_RETRY_ATTEMPTS attempts acquires a fresh unstable client, calls it
 * and releases it in finally, and a missing client or a RemoteException waits RETRY_DELAY_MS and
 * retries.
 */
package com.calvotro;

import android.annotation.TargetApi;
import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.os.SystemClock;

public class UnstableCallClient {
  private static final String TAG = UnstableCallClient.class.getSimpleName();

  private static final int MAX_RETRY_ATTEMPTS = 5;
  private static final long RETRY_DELAY_MS = 300;

  private final ContentResolver contentResolver;
  private final Uri uri;

  public UnstableCallClient(ContentResolver contentResolver, Uri uri) {
    this.contentResolver = contentResolver;
    this.uri = uri;
  }

  @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
  public Bundle call(String method, String arg, Bundle extras, Bundle defaultResult) {
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN) {
      return contentResolver.call(uri, method, arg, extras);
    }

    ContentProviderClient contentProviderClient = null;

    int retryCount = 0;
    // Five attempts with a 300 ms wait after each failed one give at most 1500 ms of sleeping
    // before defaultResult is returned.
    while (retryCount < MAX_RETRY_ATTEMPTS) {
      retryCount += 1;
      try {
        if (contentProviderClient == null) {
          contentProviderClient = contentResolver.acquireUnstableContentProviderClient(uri);
          if (contentProviderClient == null) {
            SystemClock.sleep(RETRY_DELAY_MS);
            continue;
          }
        }

        // A null provider result is returned as is and is not replaced by defaultResult.
        return contentProviderClient.call(method, arg, extras);
      } catch (RemoteException rex) {
        SystemClock.sleep(RETRY_DELAY_MS);
      } catch (IllegalStateException stateEx) {
        // IllegalStateException is retried only on API 17; later versions give up at once with
        // defaultResult.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR1) {
          SystemClock.sleep(RETRY_DELAY_MS);
        } else {
          return defaultResult;
        }
      } catch (Exception ex) {
        return defaultResult;
      } finally {
        // each attempt acquires a fresh client
        if (contentProviderClient != null) {
          contentProviderClient.release();
          contentProviderClient = null;
        }
      }
    }
    return defaultResult;
  }
}
