/*
 * Computes tax on a price in cents at a percent rate, returning it in major units at two decimals,
 * with VAT treated as tax already inside the price.
 */
package com.calvotro.core.internal.calc;

import java.math.RoundingMode;

public final class Calc {
  public static final Decimal HUNDRED = new Decimal(100);

  private Calc() {
  }

  public interface TaxRate {
    String getId();

    /** The rate in percent: 8.25 for 8.25%. */
    Decimal getRate();
  }

  public static class TaxSummary {
    /** The tax in major units, rounded half up to cents. */
    public Decimal tax;
  }

  /**
   * Tax on the price at the rate. With isVat the tax is already inside the price, so it is
   * price * rate / (100 + rate); otherwise price * rate / 100.
   */
  public static TaxSummary getTaxSummary(TaxRate rate, Price price, boolean isVat) {
    Decimal percent = rate.getRate();
    TaxSummary summary = new TaxSummary();
    // 1999 cents becomes 19.99; at 8.25 that gives 1.65 of tax added on top, or 1.52 inside a VAT
    // price.
    summary.tax = new Decimal(price.amount, 2).multiply(percent)
        .divide(isVat ? HUNDRED.add(percent) : HUNDRED, 2, RoundingMode.HALF_UP);
    return summary;
  }
}
