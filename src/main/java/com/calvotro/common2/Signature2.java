/*
 * Holds a signature as an ordered list of strokes, each an ordered list of integer points; new
 * points go to the last stroke, and startStroke begins a new one. transform and leftAlign rewrite
 * the points in place from a bounding box that bounds recomputes on each call.
 */
package com.calvotro.common2;

import java.util.ArrayList;
import java.util.List;

/** A multi-stroke signature in view coordinates, as SignatureView2 records and draws it. */
public class Signature2 {
  public static class Point {
    public int x, y;

    /**
     * Package-private, so code outside this package cannot create points directly.
     */
    Point(int x, int y) {
      this.x = x;
      this.y = y;
    }
  }

  public static class Stroke {
    public List<Point> points = new ArrayList<Point>();

    public int size() {
      return points.size();
    }
  }

  public List<Stroke> strokes = new ArrayList<Stroke>();

  public void clear() {
    strokes.clear();
  }

  public void startStroke(int x, int y) {
    // A stroke made here always holds its first point at once.
    strokes.add(new Stroke());
    getLastStroke().points.add(new Point(x, y));
  }

  /** With no stroke yet, the point starts one. */
  public void addToStroke(int x, int y) {
    if (isEmpty()) {
      startStroke(x, y);
    } else {
      getLastStroke().points.add(new Point(x, y));
    }
  }

  public boolean isEmpty() {
    return strokes.isEmpty();
  }

  public Stroke getLastStroke() {
    // Null with no strokes; addToStroke checks isEmpty first, so it never dereferences that null.
    return strokes.isEmpty() ? null : strokes.get(strokes.size() - 1);
  }

  /**
   * Scales the strokes, keeping their proportions, so that they fit centred in width x height.
   * They are only shrunk, unless expand is set.
   */
  public void transform(int width, int height, boolean expand) {
    int[] b = bounds();
    if (b == null) {
      return;
    }
    // Each side is at least 1, so a single point or a straight horizontal or vertical line cannot
    // divide by zero. For example, points (10,20) and (30,20) give w = 20, h = 1.
    int w = Math.max(1, b[2] - b[0]), h = Math.max(1, b[3] - b[1]);
    // The smaller ratio keeps the aspect. For example, a 200 x 50 box fitted into 100 x 100 gives
    // min(0.5, 2.0) = 0.5.
    float scale = Math.min((float) width / w, (float) height / h);
    if (!expand) {
      scale = Math.min(scale, 1f);
    }
    // Centring offsets: continuing the example, dx = (100 - 200*0.5)/2 = 0 and dy = (100 -
    // 50*0.5)/2 = 37.5.
    float dx = (width - w * scale) / 2, dy = (height - h * scale) / 2;
    for (Stroke s : strokes) {
      for (Point p : s.points) {
        // Each point is moved so the box's top-left corner sits at the origin, then scaled and
        // offset. Rounding to int can shift a point by up to half a unit.
        p.x = Math.round((p.x - b[0]) * scale + dx);
        p.y = Math.round((p.y - b[1]) * scale + dy);
      }
    }
  }

  /** Moves the strokes left so that the leftmost point is at x = 0. */
  public void leftAlign() {
    int[] b = bounds();
    if (b == null) {
      return;
    }
    for (Stroke s : strokes) {
      for (Point p : s.points) {
        // Only x changes; every y keeps its value.
        p.x -= b[0];
      }
    }
  }

  /** {minX, minY, maxX, maxY}, or null with no point. */
  private int[] bounds() {
    int[] b = null;
    for (Stroke s : strokes) {
      for (Point p : s.points) {
        // The first point seeds all four values, so the comparisons start from a real point and
        // not from zero.
        if (b == null) {
          b = new int[]{p.x, p.y, p.x, p.y};
        }
        b[0] = Math.min(b[0], p.x);
        b[1] = Math.min(b[1], p.y);
        b[2] = Math.max(b[2], p.x);
        b[3] = Math.max(b[3], p.y);
      }
    }
    // Null, not an empty box, when there are no strokes or every stroke is empty; both callers
    // return early on that.
    return b;
  }
}
