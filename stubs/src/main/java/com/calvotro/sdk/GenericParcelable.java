// Stand-in for the platform SDK (com.calvotro.sdk): base of GenericClient-backed records that
// parcel as their JSON, extra bundle and change log.
package com.calvotro.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class GenericParcelable implements Parcelable {
  protected abstract GenericClient getGenericClient();

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    getGenericClient().writeToParcel(dest, flags);
  }
}
