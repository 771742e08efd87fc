/*
 * Holds one brand's clearing total and count, with equals and hashCode over all three fields.
 */
package com.calvotro.core.api.eod;

public class ClearingElement {
    public String brand;
    public long value;
    public long count;

    public ClearingElement() {
    }

    public ClearingElement(String brand, long value, long count) {
        this.brand = brand;
        this.value = value;
        this.count = count;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Uses getClass rather than instanceof, so a subclass instance never equals a plain
        // ClearingElement.
        if (o == null || getClass() != o.getClass()) return false;

        ClearingElement that = (ClearingElement) o;

        if (value != that.value) return false;
        if (count != that.count) return false;
        return brand != null ? brand.equals(that.brand) : that.brand == null;

    }

    @Override
    public int hashCode() {
        int result = brand != null ? brand.hashCode() : 0;
        // Folds each 64-bit long into an int by XOR-ing its high and low halves; for value 5 the
        // term is just 5.
        result = 31 * result + (int) (value ^ (value >>> 32));
        result = 31 * result + (int) (count ^ (count >>> 32));
        return result;
    }
}
