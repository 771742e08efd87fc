/*
 * Holds an amount in cents in a package-private field that Calc reads.
 */
package com.calvotro.core.internal.calc;

/**
 * An amount in minor units (cents).
 */
public class Price {
  final long amount;

  public Price(long amount) {
    this.amount = amount;
  }
}
