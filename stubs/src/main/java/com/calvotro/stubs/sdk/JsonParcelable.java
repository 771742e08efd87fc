// Stand-in support for the platform SDK's v3 records: a JsonRecord that parcels as its JSON text;
// each subclass has CREATOR = JsonRecord.creator(...).
package com.calvotro.stubs.sdk;

import android.os.Parcel;
import android.os.Parcelable;

public abstract class JsonParcelable extends JsonRecord implements Parcelable {
  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags) {
    dest.writeString(json.toString());
  }
}
