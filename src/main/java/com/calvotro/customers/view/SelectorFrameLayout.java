/*
 * Extends FrameLayout so that one child, chosen by id, is visible at a time.
 */
package com.calvotro.customers.view;

import android.content.Context;
import android.support.annotation.IdRes;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

/**
 * A frame that shows one of its children at a time.
 */
public class SelectorFrameLayout extends FrameLayout {

  public SelectorFrameLayout(Context context) {
    super(context);
  }

  public SelectorFrameLayout(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Shows the direct child with this id and hides the others.
   */
  public void selectView(@IdRes int childId) {
    for (int i = 0; i < getChildCount(); i++) {
      View child = getChildAt(i);
      // Only direct children are checked. An id that matches none of them hides them all, and GONE
      // also takes the hidden children out of layout.
      child.setVisibility(child.getId() == childId ? VISIBLE : GONE);
    }
  }
}
