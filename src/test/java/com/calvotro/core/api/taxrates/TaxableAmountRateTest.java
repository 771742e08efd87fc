/*
 * Checks TaxableAmountRate's per-rate tax: rounding to cents, the VAT case where the tax is
 * included in the amount, caching of the computed value, and merging entries into a map keyed by
 * id and name. Rates are scaled so that 1000000 is 10%.
 */
package com.calvotro.core.api.taxrates;

import static org.junit.Assert.assertEquals;

import java.util.HashMap;

import org.junit.Test;

public class TaxableAmountRateTest {

  @Test
  public void taxPerRateIsRoundedToCents() {
    // rate 825000 is 8.25%; $10.00 taxable gives 82.5 cents, rounded half up.
    assertEquals(83L, new TaxableAmountRate("t1", "Sales", 825000L, 1000L).getTaxPaid().longValue());
    // For VAT the tax is backed out of the gross amount: 1200 × 20 / 120 = 200 cents.
    TaxableAmountRate vat = new TaxableAmountRate("t2", "VAT", 2000000L, 1200L);
    vat.isVat = true;
    // 20% included in 12.00 is 2.00.
    assertEquals(200L, vat.getTaxPaid().longValue());
  }

  @Test
  public void taxIsCachedOnceComputed() {
    TaxableAmountRate rate = new TaxableAmountRate("t1", "Sales", 1000000L, 500L);
    assertEquals(50L, rate.getTaxPaid().longValue());
    // getTaxPaid keeps its first result, so adding 500 after it was read still gives 50 rather
    // than 100.
    rate.addTaxableAmount(500L);
    assertEquals(50L, rate.getTaxPaid().longValue());
  }

  @Test
  public void mapAddsUpAmountsPerIdAndName() {
    HashMap<String, TaxableAmountRate> map = new HashMap<>();
    TaxableAmountRate.insertOrUpdateMap(map, "t1", "Sales", 825000L, 1000L);
    // An entry with the same id and name merges: amounts add up to 1250 and the first rate,
    // 825000, is kept. A different name makes a second entry.
    TaxableAmountRate.insertOrUpdateMap(map, "t1", "Sales", 900000L, 250L);
    TaxableAmountRate.insertOrUpdateMap(map, "t1", "City", 100000L, 5L);
    assertEquals(2, map.size());
    assertEquals(1250L, map.get("t1_Sales").taxableAmount.longValue());
    assertEquals(825000L, map.get("t1_Sales").rate.longValue());
  }
}
