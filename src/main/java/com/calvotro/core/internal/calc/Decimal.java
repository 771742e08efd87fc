/*
 * Keeps multiply and divide returning Decimal by rewrapping BigDecimal's result with the same
 * unscaled value and scale; operations not overridden, such as add, still return a plain
 * BigDecimal.
 */
package com.calvotro.core.internal.calc;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.math.RoundingMode;

/**
 * BigDecimal whose arithmetic used here stays a Decimal.
 */
public class Decimal extends BigDecimal {

  public Decimal(long value) {
    super(value);
  }

  public Decimal(String value) {
    super(value);
  }

  /** Unscaled value and scale: (825000, 5) is 8.25000. */
  public Decimal(long unscaled, int scale) {
    super(BigInteger.valueOf(unscaled), scale);
  }

  /**
   * Copying the unscaled value and scale keeps the exact value and scale, so 1.50 stays 1.50 and
   * does not become 1.5.
   */
  private Decimal(BigDecimal value) {
    super(value.unscaledValue(), value.scale());
  }

  @Override
  public Decimal multiply(BigDecimal multiplicand) {
    return new Decimal(super.multiply(multiplicand));
  }

  @Override
  public Decimal divide(BigDecimal divisor, int scale, RoundingMode roundingMode) {
    return new Decimal(super.divide(divisor, scale, roundingMode));
  }
}
