/*
 * Converts a minor-unit long to a localised currency string through NumberFormat.
 */
package com.calvotro.common.util;

import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Currency;

/**
 * Formats amounts held in a currency's minor units.
 */
public final class CurrencyUtils {
    private CurrencyUtils() {}

    /**
     * In the default locale, e.g. USD 1250 gives "$12.50" and -50 gives "-$0.50".
     */
    public static String longToAmountString(Currency currency, long amount) {
        // Currencies without minor units report -1 here, which is clamped to 0. With 0 digits, JPY
        // 1250 stays 1250 yen, while BigDecimal.valueOf scales USD 1250 to 12.50.
        int digits = Math.max(currency.getDefaultFractionDigits(), 0);
        NumberFormat format = NumberFormat.getCurrencyInstance();
        format.setCurrency(currency);
        format.setMinimumFractionDigits(digits);
        format.setMaximumFractionDigits(digits);
        return format.format(BigDecimal.valueOf(amount, digits));
    }
}
