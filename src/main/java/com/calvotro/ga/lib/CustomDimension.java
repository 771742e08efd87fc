/*
 * Holds a custom dimension's index and value, and can travel in a Parcel.
 */
package com.calvotro.ga.lib;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One custom dimension of a hit, sent as "&cd" + index.
 */
public class CustomDimension implements Parcelable {
    public final int index;
    public final String value;

    public CustomDimension(int index, String value) {
        this.index = index;
        this.value = value;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order, index then value, must match the read order in createFromParcel below.
        dest.writeInt(index);
        dest.writeString(value);
    }

    public static final Creator<CustomDimension> CREATOR = new Creator<CustomDimension>() {
        @Override
        public CustomDimension createFromParcel(Parcel in) {
            return new CustomDimension(in.readInt(), in.readString());
        }

        @Override
        public CustomDimension[] newArray(int size) {
            return new CustomDimension[size];
        }
    };
}
