/*
 * Adds a tappable remove icon to the right end of an EditText. setRemovable draws the icon and
 * installs a touch listener that fires the callback when a finger lifts over the icon; by default
 * the callback clears the text. setNotRemovable removes both the icon and the listener. Both calls
 * replace any touch listener the field already had.
 */
package com.calvotro.customers.util;

import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.calvotro.customers.R;

public class EditTextUtil {
  /**
   * Index of the right-hand drawable in the left, top, right, bottom array that
   * getCompoundDrawables returns.
   */
  private static final int DRAWABLE_RIGHT = 2;

  public interface OnRemoveClickedListener {
    void onRemoveClicked(EditText editText);
  }

  public static void setRemovable(@NonNull final EditText editText) {
    setRemovable(editText, new OnRemoveClickedListener() {
      @Override
      public void onRemoveClicked(EditText editText) {
        editText.setText("");
      }
    });
  }

  public static void setRemovable(@NonNull final EditText editText,
      final OnRemoveClickedListener listener) {
    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_remove_circle, 0);
    editText.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        boolean removable = false;
        if (event.getAction() == MotionEvent.ACTION_UP) {
          Rect bounds = new Rect();
          editText.getGlobalVisibleRect(bounds);
          Drawable drawableRight = editText.getCompoundDrawables()[DRAWABLE_RIGHT];
          if (drawableRight != null &&
              event.getRawX() >= (bounds.right - drawableRight.getBounds().width())) {
            listener.onRemoveClicked(editText);
            removable = true;
          }
        }
        // Returning false for any other touch lets the EditText handle it normally.
        return removable;
      }
    });
  }

  public static void setNotRemovable(@NonNull EditText editText) {
    editText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    editText.setOnTouchListener(null);
  }
}
