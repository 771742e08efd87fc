/*
 * Holds a tender's id, label and label key; getLegacyTender builds one from a MerchantTender by
 * copying exactly those three fields.
 */
package com.calvotro.core.api;

import com.calvotro.core.api.tenders.MerchantTender;

/**
 * The older tender form, made from a merchant tender.
 */
public class Tender {
    public String id;
    public String label;
    public String labelKey;

    /**
     * Null in, null out: the override tender of a refund is optional.
     */
    public static Tender getLegacyTender(MerchantTender merchantTender) {
        if (merchantTender == null) {
            return null;
        }
        Tender tender = new Tender();
        tender.id = merchantTender.id;
        tender.label = merchantTender.label;
        tender.labelKey = merchantTender.labelKey;
        return tender;
    }
}
