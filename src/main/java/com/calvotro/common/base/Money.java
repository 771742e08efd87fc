package com.calvotro.common.base;

import com.calvotro.common.util.CurrencyUtils;
import com.calvotro.sdk.Currency;
import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Represents a monetary amount as an amount in minor units together with its currency.
 */
public final class Money {

    /**
     * Amount in minor units of the currency; no scale is stored here.
     */
    private final long amount;
    private final Currency currency;

    /**
     * Creates a new {@code Money} instance.
     */
    @JsonCreator
    public Money(
            @JsonProperty("amount")
            final long amount,
            @JsonProperty("currency")
            final Currency currency) 
            {
        this.amount = amount;
        this.currency = currency;
    }
    
    /**
     * Gets the amount. 
     * 
     * @return The amount from this instance.
     */
    public long getAmount() {
        return amount;
    }

    /**
     * Gets the currency.
     * 
     * @return The currency from this instance.
     */
    public Currency getCurrency() {
        return currency;
    }

    /**
     * Returns true if the amount and currency for both objects are equal.
     * 
     * @return {@code true} if the amount and currency for both objects are equal, otherwise {@code false}.
     */ 
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Money money = (Money) o;

        // Currency is compared by identity (==), so equal instances must share the same Currency
        // object.
        return amount == money.amount && currency == money.currency;

    }


    /**
     * Gets the hash code based on the amount and currency hash codes.
     * 
     * @return The hash code, based on the amount and currency hash codes.
     */
    @Override    
    public int hashCode() {
        // Folds the 64-bit amount into an int the same way Long.hashCode does, so amounts
        // differing only in their high bits still hash differently.
        int result = (int) (amount ^ (amount >>> 32));
        result = 31 * result + (currency != null ? currency.hashCode() : 0);
        return result;
    }

    /**
     * Produces a String representation of the {@code Money} object.
     * 
     * @return The money object as a formatted string. 
     */
    @Override
    public String toString() {
        // currency.toString() must be a code that java.util.Currency.getInstance accepts;
        // otherwise it throws IllegalArgumentException. A null currency throws
        // NullPointerException here.
        java.util.Currency cur = java.util.Currency.getInstance(currency.toString());
        return CurrencyUtils.longToAmountString(cur,amount);
    }
}
