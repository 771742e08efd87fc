/*
 * Describes a payment tender set up for a merchant: its id, labels, instruction and display or
 * drawer flags. Well-known labelKey values are defined as constants, and the is* checks classify a
 * tender by comparing labelKey, not id, against them. Each check returns false when labelKey is
 * null.
 */
package com.calvotro.core.api.tenders;

import java.io.Serializable;

/**
 * Represents a tender added to a merchant.
 */
public class MerchantTender implements Serializable {

    /**
     * Keeps the serialized form compatible across builds of this class.
     */
    private static final long serialVersionUID = -9215497370514036187L;

    /**
     * These are labelKey values, not id values. The type checks below match against them.
     */
    public static final String GIFT_CARD = "com.calvotro.giftcard";
    public static final String CREDIT_CARD = "com.calvotro.tender.credit_card";
    public static final String DEBIT_CARD = "com.calvotro.tender.debit_card";
    public static final String EBT = "com.calvotro.ebt";
    public static final String CASH = "com.calvotro.tender.cash";
    public static final String CHECK = "com.calvotro.tender.check";
    public static final String LEVEL_UP = "com.calvotro.tender.level_up";
    public static final String EXTERNAL_PAYMENT = "com.calvotro.tender.external_payment";
    public static final String EXTERNAL_GIFT_CARD = "com.calvotro.tender.external_gift_card";
    public static final String EXTERNAL_PIN_DEBIT = "com.calvotro.tender.external_pin_debit";
    public static final String ALIPAY = "com.calvotro.alipay";

    public String id;
    public boolean opensCashDrawer;
    public boolean enabled;
    public String label;
    public String labelKey;
    public boolean editable;
    public String instruction;
    public boolean visible;

    public MerchantTender() {}

    public MerchantTender(String id,
                          boolean editable,
                          String labelKey,
                          String label,
                          boolean opensCashDrawer,
                          boolean enabled,
                          boolean visible,
                          String instruction) {
        this.id = id;
        this.editable = editable;
        this.labelKey = labelKey;
        this.label = label;
        this.opensCashDrawer = opensCashDrawer;
        this.enabled = enabled;
        this.visible = visible;
        this.instruction = instruction;
    }

    /**
     * True only for the credit card or debit card key. A null labelKey gives false instead of
     * throwing.
     */
    public boolean isCreditOrDebit() {
        return labelKey != null && (labelKey.equals(CREDIT_CARD) || labelKey.equals(DEBIT_CARD));
    }

    public boolean isEbt() {
        return labelKey != null && labelKey.equals(EBT);
    }

    public boolean isGiftCard() {
        return labelKey != null && labelKey.equals(GIFT_CARD);
    }

    /**
     * True for Alipay and for credit or debit tenders. The other keys, including gift card, EBT
     * and cash, give false.
     */
    public boolean isSupportsTipOnTenderSelect(){ return isAlipay() || isCreditOrDebit(); }

    public boolean isAlipay(){ return labelKey != null && labelKey.equals(ALIPAY); };
}
