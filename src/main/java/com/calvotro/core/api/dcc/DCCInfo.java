/*
 * Carries the exchange rate, foreign amount and rate source details for a payment.
 */
package com.calvotro.core.api.dcc;

public class DCCInfo {

    public Boolean dccApplied;
    public Double exchangeRate;
    public String foreignCurrencyCode;
    public Long foreignAmount;
    public String exchangeRateSourceName;
    public String exchangeRateSourceTimeStamp;
    public String marginRatePercentage;
    public Long inquiryRateId;

    /**
     * True only when dccInfo is non-null, dccApplied is TRUE and every other field except
     * inquiryRateId is set, so inquiryRateId may be null.
     */
    public static boolean isValidDcc (DCCInfo dccInfo) {
        return dccInfo != null && dccInfo.dccApplied != null && dccInfo.dccApplied &&
                dccInfo.exchangeRate != null && dccInfo.foreignCurrencyCode != null &&
                dccInfo.foreignAmount != null && dccInfo.exchangeRateSourceName != null &&
                dccInfo.exchangeRateSourceTimeStamp != null && dccInfo.marginRatePercentage != null;
    }
}
