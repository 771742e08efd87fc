/*
 * Holds a taxable amount for one tax rate and computes the tax on it. insertOrUpdateMap groups
 * several amounts by rate into a map. getTaxPaid computes the tax lazily through Calc, using the
 * inner TaxRateImpl to expose this object's id and rate, and caches the result in taxAmount.
 */
package com.calvotro.core.api.taxrates;

import com.calvotro.core.internal.calc.Calc;
import com.calvotro.core.internal.calc.Decimal;
import com.calvotro.core.internal.calc.Price;

import java.util.HashMap;

public class TaxableAmountRate {

    public TaxableAmountRate() {}

    public TaxableAmountRate(String id, String name, Long rate, Long taxableAmount) {
        this.id = id;
        this.name = name;
        this.rate = rate;
        this.taxableAmount = taxableAmount;
    }

    public String id;
    public Long rate;
    public Long taxableAmount;

    public String name;
    public boolean isVat = false;
    public Long taxAmount;

    /**
     * Both this.taxableAmount and the argument must be non-null, because += unboxes them.
     */
    public void addTaxableAmount(Long taxableAmount) {
        this.taxableAmount += taxableAmount;
    }

    /**
     * Computes the tax only on the first call, while taxAmount is null. Later calls return the
     * stored value. It passes the taxable amount as a Price and the isVat flag to
     * Calc.getTaxSummary, then multiplies the resulting tax by Calc.HUNDRED and truncates it to a
     * long.
     */
    public Long getTaxPaid() {
        if (taxAmount == null) {
            final Calc.TaxSummary values = Calc.getTaxSummary(new TaxRateImpl(), new Price(this.taxableAmount.longValue()), this.isVat);
            taxAmount = values.tax.multiply(Calc.HUNDRED).longValue();
        }
        return taxAmount;
    }

    /**
     * Groups by id and name together. For example, id "T1" with name "State" uses the key
     * "T1_State", and a null id gives "null_State". A second call with the same key only adds its
     * taxableAmount to the stored entry, and that call's rate is ignored.
     */
    public static void insertOrUpdateMap(HashMap<String, TaxableAmountRate> taxableAmounts, String id, String name, Long rate, Long taxableAmount) {
        String key = id + "_" + name;
        TaxableAmountRate currAmount = taxableAmounts.get(key);
        if (currAmount == null) {
            taxableAmounts.put(key, new TaxableAmountRate(id, name, rate, taxableAmount));
        } else {
            currAmount.addTaxableAmount(taxableAmount);
            taxableAmounts.put(key, currAmount);
        }
    }

    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder("TaxableAmountRate{");
        sb.append("id='").append(id).append('\'');
        sb.append(", rate=").append(rate);
        sb.append(", taxableAmount=").append(taxableAmount);
        sb.append(", name='").append(name).append('\'');
        sb.append(", isVat=").append(isVat);
        sb.append('}');
        return sb.toString();
    }
    /**
     * Adapts this object to Calc.TaxRate. The rate is passed to Decimal with 5 as the second
     * argument, and a null rate fails on unboxing.
     */
    private class TaxRateImpl implements Calc.TaxRate {
        @Override
        public String getId() {
            return TaxableAmountRate.this.id;
        }

        @Override
        public Decimal getRate() {
            return new Decimal(TaxableAmountRate.this.rate.longValue(), 5);
        }
    }
}
