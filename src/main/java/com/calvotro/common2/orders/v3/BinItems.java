/*
 * Carries one bin's line items across a Parcel: writeToParcel writes the list, and CREATOR reads
 * it back into a new ArrayList. The constructor keeps the list as passed, so getLineItems returns
 * the caller's own list.
 */
package com.calvotro.common2.orders.v3;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.sdk.v3.order.LineItem;

import java.util.ArrayList;
import java.util.List;

/** The line items of one guest bin of an order. */
public class BinItems implements Parcelable {
  public static final Parcelable.Creator<BinItems> CREATOR = new Parcelable.Creator<BinItems>() {
    @Override
    public BinItems createFromParcel(Parcel in) {
      List<LineItem> items = new ArrayList<LineItem>();
      // The BinItems class loader recreates the LineItem objects, and this read must mirror the
      // single writeList call in writeToParcel.
      in.readList(items, BinItems.class.getClassLoader());
      return new BinItems(items);
    }

    @Override
    public BinItems[] newArray(int size) {
      return new BinItems[size];
    }
  };

  private final List<LineItem> lineItems;

  public BinItems(List<LineItem> lineItems) {
    this.lineItems = lineItems;
  }

  public List<LineItem> getLineItems() {
    return lineItems;
  }

  @Override
  public int describeContents() {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel out, int flags) {
    out.writeList(lineItems);
  }
}
