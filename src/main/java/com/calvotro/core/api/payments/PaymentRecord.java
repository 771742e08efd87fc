/*
 * Extends Payment with what is recorded once a payment exists: refund totals, state, employee,
 * extra data and an offline flag.
 */
package com.calvotro.core.api.payments;

import com.calvotro.core.AVSResult;
import com.calvotro.core.CardType;
import com.calvotro.core.TxType;
import com.calvotro.core.api.taxrates.TaxableAmountRate;

import java.util.List;
import java.util.Map;

public class PaymentRecord extends Payment {

    public List<TaxableAmountRate> taxableAmountRefunds;
    public long amountRefunded = 0;
    public String employeeId;
    public State state;
    /**
     * Declares a new card field of type PaymentRecord.Card that hides Payment.card; code holding a
     * Payment-typed reference still reads the PaymentCard field, so the two are set and read
     * separately.
     */
    public Card card;
    public Map<String, String> paymentExtraData;
    public boolean offline;

    public static class Card {
        public String maskedPan;
        public String cardholderName;
        public String authCode;
        public AVSResult avsResult;
        /**
         * Both maps start null rather than empty, so readers must check before iterating.
         */
        public Map<String, String> verificationResponses = null;
        public String statusCode;
        public String cvmResult;
        public Map<String, String> extra = null;
        public String transactionNo;
        public boolean isAuth;
        public TxType txType;
        public CardType type;
        public String entryType;
        public String referenceId;
        public VaultedCard vaultedCard;
        public String token;
        public Double availableOfflineSpendingAmount;
        public String applicationLabel;
        public String applicationIdentifier;
    }
}
