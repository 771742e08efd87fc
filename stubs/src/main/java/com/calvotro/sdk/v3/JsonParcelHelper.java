// Stand-in for the platform SDK (com.calvotro.sdk): carries a JSONObject through a Parcel as text.
package com.calvotro.sdk.v3;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonParcelHelper {
  private JsonParcelHelper() {
  }

  public static ObjectWrapper wrap(JSONObject object) {
    return new ObjectWrapper(object);
  }

  public static class ObjectWrapper implements Parcelable {
    private final JSONObject object;

    ObjectWrapper(JSONObject object) {
      this.object = object;
    }

    public JSONObject unwrap() {
      return object;
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
      dest.writeString(object == null ? null : object.toString());
    }

    public static final Parcelable.Creator<ObjectWrapper> CREATOR = new Parcelable.Creator<ObjectWrapper>() {
      @Override
      public ObjectWrapper createFromParcel(Parcel source) {
        String text = source.readString();
        try {
          return new ObjectWrapper(text == null ? null : new JSONObject(text));
        } catch (JSONException e) {
          throw new IllegalArgumentException(e);
        }
      }

      @Override
      public ObjectWrapper[] newArray(int size) {
        return new ObjectWrapper[size];
      }
    };
  }
}
