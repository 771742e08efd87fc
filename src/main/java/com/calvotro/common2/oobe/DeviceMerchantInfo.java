/*
 * Wraps a JSONObject of merchant details and reads merchantId, name and errorMessage from it with
 * optString, which returns an empty string for a missing key. To pass through a Parcel, the JSON
 * is written as one string and parsed back into a new JSONObject on read.
 */
package com.calvotro.common2.oobe;

import android.os.Parcel;
import android.os.Parcelable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Merchant info for the device, backed by a JSON object.
 */
public class DeviceMerchantInfo implements Parcelable {


  /**
   * The constructor stores the JSONObject it is given, so changes the caller makes to that object
   * later show up here.
   */
  public final JSONObject mInfo;

  public DeviceMerchantInfo(JSONObject info) throws JSONException {
    this.mInfo = info;
  }

  public DeviceMerchantInfo(String infoStr) throws JSONException {
    // Malformed text fails here with JSONException.
    this.mInfo = new JSONObject(infoStr);
  }

  public String getMerchantId() {
    return mInfo.optString("merchantId");
  }

  public String getMerchantName() {
    return mInfo.optString("name");
  }

  public String getErrorMessage() {
    return mInfo.optString("errorMessage");
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel parcel, int flags) {
    // The Parcel constructor reads back exactly this one string.
    parcel.writeString(mInfo.toString());
  }

  public static final Creator<DeviceMerchantInfo> CREATOR = new Creator<DeviceMerchantInfo>() {
    @Override
    public DeviceMerchantInfo createFromParcel(Parcel source) {
      return new DeviceMerchantInfo(source);
    }

    @Override
    public DeviceMerchantInfo[] newArray(int size) {
      return new DeviceMerchantInfo[size];
    }
  };

  public DeviceMerchantInfo(Parcel in) {
    String str = in.readString();
    JSONObject jsonObject = null;
    try {
      jsonObject = new JSONObject(str);
    } catch (JSONException e) {
      // Text from JSONObject.toString parses back, and Creator methods cannot throw checked
      // exceptions, so a parse failure is rethrown unchecked.
      throw new RuntimeException(e);
    }
    mInfo = jsonObject;
  }
}
