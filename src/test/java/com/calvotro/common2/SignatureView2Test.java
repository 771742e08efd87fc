/*
 * Tests that SignatureView2 turns touch events into Signature2 strokes, reports start, stroke and
 * clear events to its listener, and fits a signature into its bounds. Also checks converting a
 * Signature2 to the v1 Signature, its text format and a Parcel round trip. touch feeds synthetic
 * events straight to onTouchEvent, with the down time equal to the event time.
 */
package com.calvotro.common2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calvotro.common.base.Signature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SignatureView2Test {
  private static void touch(SignatureView2 view, int action, float x, float y) {
    long t = SystemClock.uptimeMillis();
    view.onTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
  }

  /**
   * Renders each point as "x,y " and closes each stroke with '|', so "10,10 20,30 |50,5 |" means
   * two strokes.
   */
  private static String points(Signature2 s) {
    StringBuilder sb = new StringBuilder();
    for (Signature2.Stroke stroke : s.strokes) {
      for (Signature2.Point p : stroke.points) {
        sb.append(p.x).append(',').append(p.y).append(' ');
      }
      sb.append('|');
    }
    return sb.toString();
  }

  @Test
  public void recordsStrokesFromTouchesAndReportsThem() {
    SignatureView2 view = new SignatureView2(RuntimeEnvironment.getApplication(), null);
    final StringBuilder events = new StringBuilder();
    view.setListener(new SignatureView2.SignatureListener() {
      @Override public void onClear() { events.append("clear "); }
      @Override public void onStart() { events.append("start "); }
      @Override public void onStroke() { events.append("stroke "); }
    });
    touch(view, MotionEvent.ACTION_DOWN, 10, 10);
    touch(view, MotionEvent.ACTION_MOVE, 20, 30);
    // 1 px from the last recorded point, so it is not recorded, and the UP at the same spot adds
    // nothing either.
    touch(view, MotionEvent.ACTION_MOVE, 21, 30); // under the 2 px tolerance
    touch(view, MotionEvent.ACTION_UP, 21, 30);
    touch(view, MotionEvent.ACTION_DOWN, 50, 5); // a tap: one point, no onStroke
    touch(view, MotionEvent.ACTION_UP, 50, 5);
    assertEquals("10,10 20,30 |50,5 |", points(view.getSignature()));
    view.clear();
    assertTrue(view.getSignature().isEmpty());
    // Each new stroke fires start, only the multi-point stroke fires stroke, and clear() fires
    // clear.
    assertEquals("start stroke start clear ", events.toString());
  }

  @Test
  public void slowStrokeIsRecordedOnceItHasMovedTwoPixels() {
    SignatureView2 view = new SignatureView2(RuntimeEnvironment.getApplication(), null);
    touch(view, MotionEvent.ACTION_DOWN, 10, 10);
    // The distance is measured from the last recorded point, not the last event: 11 is 1 px from
    // 10 and skipped, 12 is 2 px and kept, 13 is skipped, 14 is kept.
    for (int x = 11; x <= 14; x++) {
      touch(view, MotionEvent.ACTION_MOVE, x, 10); // 1 px at a time
    }
    touch(view, MotionEvent.ACTION_UP, 14, 10);
    assertEquals("10,10 12,10 14,10 |", points(view.getSignature()));
  }

  @Test
  public void fitsASignatureIntoTheViewShrinkingOrExpandingAndLeftAligning() {
    SignatureView2 view = new SignatureView2(RuntimeEnvironment.getApplication(), null);
    // Gives the view 100x50 bounds for the fitting below.
    view.layout(0, 0, 100, 50);
    Signature2 big = new Signature2();
    big.startStroke(0, 0);
    big.addToStroke(200, 100);
    view.setSignature(big);
    // A 200x100 drawing is scaled by one half to exactly fill 100x50 from the origin.
    assertEquals("0,0 100,50 |", points(view.getSignature()));

    Signature2 small = new Signature2();
    small.startStroke(10, 10);
    small.addToStroke(20, 15);
    view.setSignature(small);
    // setSignature moves the object it is given. A 10x5 drawing keeps its size and is centred: x
    // starts at (100-10)/2 = 45, and y starts at (50-5)/2 = 22.5, stored as 23, with 27.5 stored
    // as 28.
    assertEquals("45,23 55,28 |", points(small)); // not enlarged: centred
    view.setExpand(true);
    view.setLeftAligned(true);
    view.setSignature(small);
    // With expand and left alignment, the same 10x5 drawing is scaled by 10 to fill 100x50
    // starting at 0,0.
    assertEquals("0,0 100,50 |", points(small));
  }

  @Test
  public void capturedSignatureConvertsToTheV1FormAndItsTextFormat() {
    Signature2 captured = new Signature2();
    captured.startStroke(1, 2);
    captured.addToStroke(3, -4);
    captured.startStroke(5, 6);
    Signature v1 = new Signature(captured);
    // Points are joined by '^', each stroke is followed by the pair 0,65535, and '~' ends the
    // text. The negative y of -4 is written as 0.
    assertEquals("1,2^3,0^0,65535^5,6^0,65535~", v1.formatSignature4());

    Parcel p = Parcel.obtain();
    v1.writeToParcel(p, 0);
    // The Parcel must be rewound before it is read back.
    p.setDataPosition(0);
    Signature back = Signature.CREATOR.createFromParcel(p);
    p.recycle();
    assertEquals(v1.formatSignature4(), back.formatSignature4());
    // This point goes onto the last restored stroke, and clear then removes every stroke.
    back.addToStroke(7, 8);
    back.clear();
    back.addToStroke(9, 9); // no stroke: logged and dropped
    assertTrue(back.strokes.isEmpty());
  }
}
