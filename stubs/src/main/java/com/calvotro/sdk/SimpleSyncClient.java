// Stand-in for the platform SDK (com.calvotro.sdk): reads the payload that a sync adapter keeps
// in the content provider of getAuthority() (first row, blob column "data").
package com.calvotro.sdk;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

public abstract class SimpleSyncClient {
  private final Context context;

  public SimpleSyncClient(Context context) {
    this.context = context;
  }

  protected abstract String getAuthority();

  /** Null when no provider or no data is there. */
  public byte[] getData() {
    Uri uri = Uri.parse("content://" + getAuthority());
    try (Cursor cursor = context.getContentResolver().query(uri, new String[] {"data"}, null, null, null)) {
      return cursor != null && cursor.moveToFirst() ? cursor.getBlob(0) : null;
    }
  }
}
