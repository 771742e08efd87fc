/*
 * Captures a finger-drawn signature: touch events build an on-screen Path and also record integer
 * points into a Signature2, one stroke per press. The path is drawn with a single paint (white, 3
 * px, rounded joins and caps) on each invalidate. When a signature is set or the view is resized,
 * the stored points are transformed to the view size, optionally left-aligned, and replayed into
 * the path by drawStrokes with the same midpoint curve smoothing used while drawing. A
 * SignatureListener is told when a stroke starts, when a stroke with more than one point ends, and
 * when the view is cleared.
 */
package com.calvotro.common2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class SignatureView2 extends View {
  private static final String TAG = "SignatureView2";
  private static final float DEFAULT_STROKE_WIDTH = 3F;
  private static final int DEFAULT_COLOR = Color.WHITE;
  private Paint paint = new Paint(Paint.DITHER_FLAG);  // paint to draw with
  private Path path = new Path();  // path that we draw with
  protected Signature2 signature = new Signature2();  // represents the signature

  private static final float TOUCH_TOLERANCE = 2;

  private SignatureListener listener = null;

  /**
   * Last point added to the path; the next quad curve uses it as its control point.
   */
  private float mX, mY;  // the current x and y of our drawing in view coordinate space


  public interface SignatureListener {
    void onClear();
    void onStart();
    void onStroke();
  }

  public SignatureView2(Context context, AttributeSet attrs) {
    super(context, attrs);
    paint.setAntiAlias(true);
    paint.setDither(true);
    paint.setColor(DEFAULT_COLOR);
    paint.setStyle(Paint.Style.STROKE);
    paint.setStrokeJoin(Paint.Join.ROUND);
    paint.setStrokeCap(Paint.Cap.ROUND);
    paint.setStrokeWidth(DEFAULT_STROKE_WIDTH);
  }

  public void setPaintColor(int color) {
    paint.setColor(color);
  }

  public void clear() {
    signature.clear();
    path.reset();
    invalidate();
    // Strokes are checked after clearing, so onClear fires only when the signature really has no
    // strokes left.
    if (listener != null && signature.strokes.isEmpty()) {
      listener.onClear();
    }
  }

  public void setListener(SignatureListener listener) {
    this.listener = listener;
  }

  @Override
  protected synchronized void onDraw(Canvas canvas) {
    canvas.drawPath(path, paint);
  }

  private void touch_start(float x, float y) {
    path.moveTo(x, y);
    // Recorded points are rounded to whole pixels, e.g. 10.6 becomes 11, while the path keeps the
    // float value.
    signature.startStroke(Math.round(x), Math.round(y));
    if (listener != null) {
      listener.onStart();
    }
    mX = x;
    mY = y;
  }

  private void touch_move(float x, float y) {
    // When the signature reports empty, a move starts a new stroke instead of extending one.
    if (signature.isEmpty()) {
      touch_start(x, y);
    } else {
      float dx = Math.abs(x - mX);
      float dy = Math.abs(y - mY);
      // A move under 2 px on both axes adds no point and leaves mX/mY, so small steps add up and
      // are measured from the last recorded point.
      if (dx >= TOUCH_TOLERANCE || dy >= TOUCH_TOLERANCE) {
        // Curves to the midpoint of the previous and new points, using the previous point as
        // control; e.g. from (0,0) to (4,2) the curve ends at (2,1), and the next move or touch_up
        // draws the rest.
        path.quadTo(mX, mY, (x + mX) / 2, (y + mY) / 2);
        signature.addToStroke(Math.round(x), Math.round(y));
        mX = x;
        mY = y;
      }
    }
  }

  private void touch_up() {
    // Draws the last half-segment, from the last midpoint to the last recorded point.
    path.lineTo(mX, mY);
  }

  @Override
  public boolean onTouchEvent(MotionEvent event) {
    if (!isEnabled()) {
      // A disabled view draws nothing and consumes the touch only when it is clickable or
      // long-clickable.
      return isClickable() || isLongClickable();
    }

    float x = event.getX();
    float y = event.getY();

    switch (event.getAction()) {
      case MotionEvent.ACTION_DOWN:
        touch_start(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_MOVE:
        touch_move(x, y);
        invalidate();
        break;
      case MotionEvent.ACTION_UP:
        // A plain tap records a one-point stroke, which does not trigger onStroke.
        Signature2.Stroke stroke = signature.getLastStroke();
        if (stroke != null && stroke.size() > 1 && listener != null) {
          listener.onStroke();
        }
        touch_up();
        invalidate();
        break;
    }
    // Returning true for every action keeps the rest of the gesture coming to this view.
    return true;
  }

  /**
   * Read only by resizeSignature, so a change takes effect at the next resize or setSignature.
   */
  private boolean leftAligned = false;
  private boolean expand = false;

  /**
   * postInvalidate, and onDraw and drawStrokes holding the view's lock, let this be called from
   * any thread.
   */
  public void setSignature(Signature2 signature) {
    this.signature = signature;
    resizeSignature(getWidth(), getHeight());
    this.postInvalidate();
  }

  protected void resizeSignature(int width, int height) {
    // Skipped until the view has a size; onSizeChanged repeats it once the size is known.
    if(width > 0 && height > 0) {
      signature.transform(width, height, expand);
      if(leftAligned) {
        signature.leftAlign();
      }
      drawStrokes();
    }
  }

  @Override
  protected void onSizeChanged(int w, int h, int oldw, int oldh) {
    super.onSizeChanged(w, h, oldw, oldh);
    resizeSignature(w, h);
  }

  protected synchronized void drawStrokes() {
    int x0, y0, x1, y1;

    path.reset();
    for (Signature2.Stroke stroke : signature.strokes) {
      x0 = stroke.points.get(0).x;
      y0 = stroke.points.get(0).y;
      path.moveTo(x0, y0);

      // Stops one short of the last point, which lineTo joins below, as touch_up does. Midpoints
      // use integer division, e.g. (3+0)/2 is 1. A one-point stroke skips the loop and draws a
      // line to its own start.
      for (int i = 1; i < stroke.points.size() - 1; i++) {
        x1 = stroke.points.get(i).x;
        y1 = stroke.points.get(i).y;
        path.quadTo(x0, y0, (x1 + x0) / 2, (y1 + y0) / 2);
        x0 = x1;
        y0 = y1;
      }

      // Negative end coordinates are clamped to 0.
      x1 = Math.max(0, stroke.points.get(stroke.points.size() - 1).x);
      y1 = Math.max(0, stroke.points.get(stroke.points.size() - 1).y);
      path.lineTo(x1, y1);
    }
  }

  public Signature2 getSignature() {
    return signature;
  }

  public void setLeftAligned(boolean value) {
    leftAligned = value;
  }

  public void setExpand(boolean value) {
    expand = value;
  }
}
