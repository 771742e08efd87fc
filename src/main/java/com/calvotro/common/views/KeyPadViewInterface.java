package com.calvotro.common.views;

import android.widget.TextView;

import java.util.Currency;

/**
 * Contract for keypad views that edit an amount held as a long.
 */
public interface KeyPadViewInterface {

    void registerTextView(TextView value);

    // maybe you have your own view where to display the value of the buttons clicked

    void setAmount(long value);

    long getAmount();

    void setEnabled(boolean enabled);

    void setOnValueChangeListener(OnValueChangeListener listener);

    void setCurrency(Currency currency);

    void setTitle(String title);

    void setNegativeMode(boolean negative);

    void setAllowZeroValue(boolean allowZeroValue);

    void setDeleteButtonBackground(int colorId);

    void setAmountTextColor(int color);

    public interface OnValueChangeListener {
        /**
         * Receives both the displayed text and the numeric amount.
         */
        public void onValueChange(String valueString, long value);
    }
}
