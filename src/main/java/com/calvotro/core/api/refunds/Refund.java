/*
 * Carries the details of one refund as public fields: who issued it, the refunded amount, tax and
 * tip, its time, the payment it belongs to, an optional override tender, line item ids, per-rate
 * taxable amounts, a service charge and extra key-value data. Both populating constructors only
 * assign fields and copy nothing.
 */
package com.calvotro.core.api.refunds;

import com.calvotro.core.api.Tender;
import com.calvotro.core.api.servicecharge.ServiceChargeAmount;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.tenders.MerchantTender;

import java.util.List;
import java.util.Map;

/**
 * Represents a refund.
 */
public class Refund {
    public String employeeId;
    public String employeeName;
    public Long amount;
    public Long taxAmount;
    public Long time;
    public String paymentId;
    public MerchantTender overrideMerchantTender;
    public String id;
    public String transactionNo;
    public List<String> lineItemIds;

    public Long tipAmount;
    public List<TaxableAmountRate> taxableAmounts;

    public ServiceChargeAmount serviceChargeAmount;

    public Map<String, String> refundExtraData;

    /**
     * Converts overrideMerchantTender through Tender.getLegacyTender, so callers that work with
     * the older Tender type can read the override.
     */
    public Tender getOverrideTender() {
        return Tender.getLegacyTender(overrideMerchantTender);
    }


    public Refund() {
    }

    /**
     * Leaves id, transactionNo, lineItemIds, tipAmount and refundExtraData null. The
     * taxableAmountRates list is stored as given.
     */
    public Refund(String employeeId, String employeeName, Long amount, Long taxAmount, Long time, String paymentId, MerchantTender overrideMerchantTender, List<TaxableAmountRate> taxableAmountRates, ServiceChargeAmount serviceChargeAmount) {
        this.employeeId = employeeId;
        this.employeeName = employeeName;
        this.amount = amount;
        this.taxAmount = taxAmount;
        this.time = time;
        this.paymentId = paymentId;
        this.overrideMerchantTender = overrideMerchantTender;
        this.taxableAmounts = taxableAmountRates;
        this.serviceChargeAmount = serviceChargeAmount;
    }

    /**
     * Same as the shorter constructor but also sets id, transactionNo and lineItemIds. tipAmount
     * and refundExtraData still stay null.
     */
    public Refund(String employeeId, String employeeName, Long amount, Long taxAmount, Long time, String paymentId, MerchantTender overrideMerchantTender, String id, String transactionNo, List<String> lineItemIds,List<TaxableAmountRate> taxableAmountRate, ServiceChargeAmount serviceChargeAmount) {
        this.employeeId = employeeId;
        this.employeeName = employeeName;
        this.amount = amount;
        this.taxAmount = taxAmount;
        this.time = time;
        this.paymentId = paymentId;
        this.overrideMerchantTender = overrideMerchantTender;
        this.id = id;
        this.transactionNo = transactionNo;
        this.lineItemIds = lineItemIds;
        this.taxableAmounts = taxableAmountRate;
        this.serviceChargeAmount = serviceChargeAmount;
    }

}
