/*
 * Describes one payment: amount, tender, card or cardless data, tax breakdown, line items and
 * settings. The optional money fields are boxed Longs left null until set, so "not given" stays
 * distinct from zero, while amount and timestamp are primitives that default to 0.
 */
package com.calvotro.core.api.payments;

import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.servicecharge.ServiceChargeAmount;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.core.api.terminal.TerminalGroupData;

import java.util.List;

public class Payment {
    public String id;
    public String externalPaymentId;
    public MerchantTender merchantTender;
    public Long cashTendered = null;
    public long amount;
    public long timestamp;
    public Long tipAmount = null;
    public Long taxAmount = null;
    public Long cashbackAmount = null;
    public List<TaxableAmountRate> taxableAmounts;
    public String authorizationCode;
    public String customerId;
    public List<LineItem> lineItems;
    public PaymentCard card;
    public VaultedCard vaultedCard;
    public CardlessPaymentData cardlessPaymentData;
    public TerminalGroupData terminalGroupData;
    public TransactionSettings transactionSettings;
    public boolean isCashAdvance;
    public CashAdvanceCustomerIdentification cashAdvanceCustomerIdentification;
    public ServiceChargeAmount serviceChargeAmount;
    public DCCInfo dccInfo;

    /**
     * Only the enum is declared here; Payment stores no state itself, and PaymentRecord holds it.
     */
    public enum State {PAID, REFUNDED, INITIATED}

    public static class LineItem {
        public String id;
        public String binName;
        public long percentage;
    }

}
