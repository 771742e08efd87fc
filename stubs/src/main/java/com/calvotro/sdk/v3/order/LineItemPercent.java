// Stand-in for the platform SDK (com.calvotro.sdk): a share of a line item, in ten-thousandths of a percent
// (ONE_HUNDRED.longValue() is 1,000,000), as LineItemPayment percentages hold it.
package com.calvotro.sdk.v3.order;

public final class LineItemPercent {
  public static final LineItemPercent ONE_HUNDRED = new LineItemPercent(1_000_000L);

  private final long value;

  public LineItemPercent(long value) {
    this.value = value;
  }

  /** numerator/denominator of the whole, e.g. (1, 3) for one guest of three. */
  public LineItemPercent(int numerator, int denominator) {
    this(ONE_HUNDRED.value * numerator / denominator);
  }

  public long longValue() {
    return value;
  }
}
