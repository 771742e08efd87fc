/*
 * Wraps a MerchantTender, exposing its fields through getters and offering checks that match its
 * labelKey against fixed system tender keys. Every getter reads the wrapped object directly, so a
 * wrapper built with null throws NullPointerException on first access, and later changes to the
 * tender show through at once.
 */
package com.calvotro.core;

import com.calvotro.core.api.tenders.MerchantTender;

public class MerchantTenderWrapper {
    private MerchantTender mMerchantTender;

    public MerchantTenderWrapper(MerchantTender merchantTender) {
        mMerchantTender = merchantTender;
    }

    public String getId() {
        return mMerchantTender.id;
    }

    public boolean getEditable() {
        return mMerchantTender.editable;
    }

    public String getLabel() {
        return mMerchantTender.label;
    }

    public String getLabelKey() {
        return mMerchantTender.labelKey;
    }

    public boolean getOpensCashDrawer() {
        return mMerchantTender.opensCashDrawer;
    }

    public boolean getEnabled() {
        return mMerchantTender.enabled;
    }

    public String getInstruction() {
        return mMerchantTender.instruction;
    }

    public MerchantTender getMerchantTender() {
        return mMerchantTender;
    }

    public boolean isSystemCreditCard() {
        return isLabelKey("com.calvotro.tender.credit_card");
    }

    public boolean isSystemExternalCredit() {
        return isLabelKey("com.calvotro.tender.external_payment");
    }

    public boolean isSystemCash() {
        return isLabelKey("com.calvotro.tender.cash");
    }

    public boolean isSystemCheck() {
        return isLabelKey("com.calvotro.tender.check");
    }

    public boolean isSystemLevelUp() {
        return isLabelKey("com.calvotro.tender.level_up");
    }

    /**
     * The argument is the receiver of equals, so a tender whose labelKey is null yields false,
     * while a null key argument throws NullPointerException.
     */
    public boolean isLabelKey(String key) {
        return key.equals(mMerchantTender.labelKey);
    }
}
