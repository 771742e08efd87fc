/*
 * Records a handwritten signature as strokes of non-negative integer points. The points are built
 * up by startStroke and addToStroke calls, converted from the Signature2 model, or restored from a
 * Parcel. Signature parcels its strokes as a typed list of Stroke, and each Stroke parcels its own
 * point list, so the two CREATORs rebuild the same nesting. formatSignature4 flattens all strokes
 * into one caret-separated string.
 */
package com.calvotro.common.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.util.Utils;
import com.calvotro.common2.Signature2;

import java.util.List;
import java.util.Vector;

/**
 * This class represents a multi-stroke electronic signature.
 */

public class Signature implements Parcelable {
  /**
   * A single contiguous mark, starting with a mouse-down and ending
   * with the corresponding mouse-up.
   */
  public static class Stroke implements Parcelable {
    /**
     * List of mouse coordinates, each stored as an [x, y] pair.
     */
    public List<List<Integer>> points = new Vector<List<Integer>>();

    public Stroke() {}

    /**
     * Appends the point lists written by writeToParcel into the empty points list.
     */
    public Stroke(Parcel parcel) {
      parcel.readList(points, null);
    }

    /**
     * Starts a stroke at the given point; negative coordinates are clamped to 0.
     */
    public Stroke(int x, int y) {
      if (x < 0) {
        x = 0;
      }
      if (y < 0) {
        y = 0;
      }
      points.add(Utils.asList(new int[]{x, y}));
    }

    /**
     * Clamps the same way as the starting constructor, so addPoint(-3, 7) stores [0, 7].
     */
    public void addPoint(int x, int y) {
      if (x < 0) {
        x = 0;
      }
      if (y < 0) {
        y = 0;
      }
      points.add(Utils.asList(new int[]{x, y}));
    }

    @Override
    public String toString() {
      StringBuilder str = new StringBuilder();
      str.append("stroke{");
      for (List<Integer> point : points) {
        str.append(String.format("[%d,%d],", point.get(0), point.get(1)));
      }
      str.append("}");
      return str.toString();
    }

    @Override
    public int describeContents() {
      return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
      parcel.writeList(points);
    }
    public static final Creator<Stroke> CREATOR = new Creator<Stroke>() {
      public Stroke createFromParcel(Parcel parcel) {
        return new Stroke(parcel);
      }

      public Stroke[] newArray(int i) {
        return new Stroke[i];
      }
    };
  }

  /**
   * List of strokes in this signature.
   */
  public List<Stroke> strokes = new Vector<Stroke>();

  public Signature() {
  }

  public Signature(Parcel parcel) {
    parcel.readTypedList(strokes, Stroke.CREATOR);
  }

  /**
   * Copies every point of each Signature2 stroke in order through addPoint, so any negative
   * coordinate becomes 0.
   */
  public Signature(Signature2 signature2) {
    this();
    for (Signature2.Stroke strokeV2 : signature2.strokes) {
      Stroke strokeV1 = new Stroke();
      for (Signature2.Point pointV2 : strokeV2.points) {
        strokeV1.addPoint(pointV2.x, pointV2.y);
      }
      strokes.add(strokeV1);
    }
  }

  public void startStroke(int x, int y) {
    strokes.add(new Stroke(x, y));
  }

  /**
   * Extends the most recent stroke. Before any startStroke call the list is empty and get(-1) on
   * the Vector throws ArrayIndexOutOfBoundsException, so the point is only logged and dropped.
   */
  public void addToStroke(int x, int y){
    try{
      strokes.get(strokes.size()-1).addPoint(x,y);
    } catch(ArrayIndexOutOfBoundsException ex){
      ALog.e(this, "array index in addToStroke");
    }
  }

  public void clear() {
    strokes.clear();
  }


  /**
   * Writes each point as x,y followed by ^, and after every stroke adds the pair 0,65535 followed
   * by ^; the last ^ is then replaced by ~. Example: one stroke (1,2),(3,4) gives
   * 1,2^3,4^0,65535~. Needs at least one stroke, since with none the builder is empty and
   * deleteCharAt(-1) throws.
   */
  public String formatSignature4(){
    StringBuilder stringBuilder = new StringBuilder();
    for (Stroke stroke : strokes){
      for (List<Integer> list : stroke.points){
        stringBuilder.append(list.get(0)+","+list.get(1));
        stringBuilder.append("^");
      }
      stringBuilder.append("0,65535");
      stringBuilder.append("^");
    }
    stringBuilder.deleteCharAt(stringBuilder.length()-1);
    stringBuilder.append("~");
    return stringBuilder.toString();
  }



  @Override
  public String toString() {
    StringBuilder str = new StringBuilder();
    str.append("Signature{");
    for (Stroke s : strokes) {
      str.append(s.toString());
    }
    str.append("}");
    return str.toString();
  }

  @Override
  public int describeContents() {
    return 0;
  }

  /**
   * Writes the strokes with writeTypedList so that the Signature(Parcel) constructor can read them
   * back in the same order with Stroke.CREATOR.
   */
  @Override
  public void writeToParcel(Parcel parcel, int i) {
    parcel.writeTypedList(strokes);
  }

  public static final Creator<Signature> CREATOR = new Creator<Signature>() {
    public Signature createFromParcel(Parcel parcel) {
      return new Signature(parcel);
    }

    public Signature[] newArray(int i) {
      return new Signature[i];
    }
  };
}
