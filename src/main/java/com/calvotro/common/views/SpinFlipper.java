/*
 * A flipper with three fixed children, spinner, content and blank, selected by index, that tells
 * an optional listener whenever the displayed child actually changes.
 */
package com.calvotro.common.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ViewFlipper;

public class SpinFlipper extends ViewFlipper {

    /**
     * These are child indexes, so the children must be added in this order.
     */
    public static final int FLIPPER_SPINNER = 0;
    public static final int FLIPPER_CONTENT = 1;
    public static final int FLIPPER_BLANK = 2;

    private OnFlipped mOnFlipped;

    public SpinFlipper(Context context) {
        super(context);
    }

    public SpinFlipper(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showSpinner() {
        setDisplayedChild(FLIPPER_SPINNER);
    }

    public void showContent() {
        setDisplayedChild(FLIPPER_CONTENT);
    }

    public void showBlank() {
        setDisplayedChild(FLIPPER_BLANK);
    }

    @Override
    public void setDisplayedChild(int whichChild) {
        // Asking for the child already shown does nothing, so the listener fires only on a real
        // change.
        if (getDisplayedChild() != whichChild) {
            super.setDisplayedChild(whichChild);
            if (mOnFlipped != null) {
                mOnFlipped.onFlipped(whichChild);
            }
        }
    }

    public void setOnFlipped(OnFlipped onFlipped) {
        mOnFlipped = onFlipped;
    }

    public interface OnFlipped {
        public void onFlipped(int whichChild);
    }
}
