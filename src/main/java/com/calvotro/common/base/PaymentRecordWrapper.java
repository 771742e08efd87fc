/*
 * Wraps a PaymentRecord, and builds one from a PaymentWrapper by copying its amounts, tender, line
 * items, card, DCC and service charge data. It then derives receipt strings, cash change and
 * refund figures from that one record. newInstance fills the record once. Later calls such as
 * addTip, addRefund, clearAmountRefunded, setState and setOffline change the same wrapped record
 * in place. amountAfterRefunds, isFullyRefunded and remainingTaxableAmounts read those changes
 * back, so their results depend on which mutators have already run.
 */
package com.calvotro.common.base;

import android.content.Context;

import com.calvotro.common.R;
import com.calvotro.common.util.CurrencyUtils;
import com.calvotro.core.CardType;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.payments.Payment;
import com.calvotro.core.api.payments.PaymentCardHelper;
import com.calvotro.core.api.payments.PaymentRecord;
import com.calvotro.core.api.servicecharge.ServiceChargeAmount;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.terminal.fd40.TransactionData;
import com.calvotro.core.internal.calc.Decimal;
import com.calvotro.sdk.v3.employees.Employee;

import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

public class PaymentRecordWrapper
{
  /**
   * Every getter and mutator works on this one record; the constructor keeps the given reference,
   * so changes made here are visible through getPaymentRecord and to any other holder of the same
   * object.
   */
  private PaymentRecord mPaymentRecord;
  
  public PaymentRecordWrapper(PaymentRecord payment)
  {
    this.mPaymentRecord = payment;
  }
  
  public PaymentRecord getPaymentRecord()
  {
    return mPaymentRecord;
  }

  /**
   * Passes only the employee's id on, so activeEmployee must be non-null.
   */
  public static PaymentRecordWrapper newInstance(PaymentWrapper payment, Employee activeEmployee)
  {
    return newInstance(payment, activeEmployee.getId());
  }

  /**
   * Starts from an empty PaymentRecord and copies scalar fields straight across. Optional groups
   * (card, DCC, service charge) are filled only when the source has them, so their record fields
   * stay null otherwise.
   */
  public static PaymentRecordWrapper newInstance(PaymentWrapper payment, String employeeId)
  {
    PaymentRecordWrapper paymentRecord = new PaymentRecordWrapper(new PaymentRecord());
    paymentRecord.mPaymentRecord.id = payment.getId();
    paymentRecord.mPaymentRecord.customerId = payment.getCustomerId();
    paymentRecord.mPaymentRecord.employeeId = employeeId;
    paymentRecord.mPaymentRecord.amount = payment.getAmount();
    paymentRecord.mPaymentRecord.timestamp = payment.getTimestamp();
    paymentRecord.mPaymentRecord.merchantTender = payment.getMerchantTender().getMerchantTender();
    paymentRecord.mPaymentRecord.authorizationCode = payment.getAuthorizationCode();
    paymentRecord.mPaymentRecord.cashTendered = payment.getCashTendered();
    paymentRecord.mPaymentRecord.lineItems = payment.getLineItems();
    paymentRecord.mPaymentRecord.externalPaymentId = payment.getExternalId();
    // Tip, tax and taxable amounts are read from the underlying Payment object; taxableAmounts is
    // assigned by reference, so the record and the source share that list.
    paymentRecord.mPaymentRecord.tipAmount = payment.getPayment().tipAmount;
    paymentRecord.mPaymentRecord.taxAmount = payment.getPayment().taxAmount;
    paymentRecord.mPaymentRecord.taxableAmounts = payment.getPayment().taxableAmounts;
    if (payment.getPaymentCard() != null) {
      paymentRecord.mPaymentRecord.card = new PaymentRecord.Card();
      // maskedPan receives whatever getLast4 returns, and the card type is derived from the first
      // six digits through PaymentCardHelper.
      paymentRecord.mPaymentRecord.card.maskedPan = payment.getPaymentCard().getLast4();
      paymentRecord.mPaymentRecord.card.type = PaymentCardHelper.getCardType(payment.getPaymentCard().getFirst6());

      // The extra map is created lazily by whichever of the three blocks below first needs it, so
      // it stays null when cvmResult, gerTerminalID and mac are all absent.
      if (payment.getPaymentCard().transactionData != null) {
        // The offline spending amount, application identifier and application label are copied
        // only inside this branch, so they stay unset when cvmResult is null even if the
        // transaction data holds them.
        if (payment.getPaymentCard().transactionData.cvmResult != null) {
          paymentRecord.mPaymentRecord.card.cvmResult = payment.getPaymentCard().transactionData.cvmResult.name();
          if (paymentRecord.mPaymentRecord.card.extra == null) {
            paymentRecord.mPaymentRecord.card.extra = new HashMap();
          }
          paymentRecord.mPaymentRecord.card.extra.put("cvmResult", paymentRecord.mPaymentRecord.card.cvmResult);

          // Each of these values is kept both as a typed card field and as a string entry in extra
          // under the same name.
          paymentRecord.mPaymentRecord.card.availableOfflineSpendingAmount = payment.getPaymentCard().transactionData.availableOfflineSpendingAmount;
          if (paymentRecord.mPaymentRecord.card.availableOfflineSpendingAmount != null) {
            paymentRecord.mPaymentRecord.card.extra.put("availableOfflineSpendingAmount",
                paymentRecord.mPaymentRecord.card.availableOfflineSpendingAmount.toString());
          }
          paymentRecord.mPaymentRecord.card.applicationIdentifier = payment.getPaymentCard().transactionData.iccApplicationIdentifierCard;
          if (paymentRecord.mPaymentRecord.card.applicationIdentifier != null) {
            paymentRecord.mPaymentRecord.card.extra.put("applicationIdentifier",
                paymentRecord.mPaymentRecord.card.applicationIdentifier);
          }
          paymentRecord.mPaymentRecord.card.applicationLabel = payment.getPaymentCard().transactionData.iccApplicationLabel;
          if (paymentRecord.mPaymentRecord.card.applicationLabel != null) {
            paymentRecord.mPaymentRecord.card.extra.put("applicationLabel",
                paymentRecord.mPaymentRecord.card.applicationLabel);
          }
        }

        // All ger fields hinge on gerTerminalID: when it is null, none of the others are copied
        // even if present. Each present value goes into extra under its own field name.
        if (payment.getPaymentCard().transactionData.gerTerminalID != null) {
          if (paymentRecord.mPaymentRecord.card.extra == null) {
            paymentRecord.mPaymentRecord.card.extra = new HashMap();
          }

          paymentRecord.mPaymentRecord.card.extra.put("gerTerminalID", payment.getPaymentCard().transactionData.gerTerminalID);


          if (payment.getPaymentCard().transactionData.gerReceiptType != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerReceiptType",
                payment.getPaymentCard().transactionData.gerReceiptType);
          }
          if (payment.getPaymentCard().transactionData.gerCardPan != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerCardPan", payment.getPaymentCard().transactionData.gerCardPan);
          }
          if (payment.getPaymentCard().transactionData.gerCardSeqNumber != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerCardSeqNumber",
                payment.getPaymentCard().transactionData.gerCardSeqNumber);
          }
          if (payment.getPaymentCard().transactionData.gerConfigMerchantId != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerConfigMerchantId",
                payment.getPaymentCard().transactionData.gerConfigMerchantId);
          }
          if (payment.getPaymentCard().transactionData.gerConfigProductLabel != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerConfigProductLabel",
                payment.getPaymentCard().transactionData.gerConfigProductLabel);
          }
          if (payment.getPaymentCard().transactionData.gerCustomerPaymentDOL != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerCustomerPaymentDOL",
                payment.getPaymentCard().transactionData.gerCustomerPaymentDOL);
          }
          if (payment.getPaymentCard().transactionData.gerExpirationDate != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerExpirationDate",
                payment.getPaymentCard().transactionData.gerExpirationDate);
          }
          if (payment.getPaymentCard().transactionData.gerHostResponseAidParBMP53 != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerHostResponseAidParBMP53",
                payment.getPaymentCard().transactionData.gerHostResponseAidParBMP53);
          }
          if (payment.getPaymentCard().transactionData.gerHostResponsePrintDataBM60 != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerHostResponsePrintDataBM60",
                payment.getPaymentCard().transactionData.gerHostResponsePrintDataBM60);
          }
          if (payment.getPaymentCard().transactionData.gerMerchantPaymentDOL != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerMerchantPaymentDOL",
                payment.getPaymentCard().transactionData.gerMerchantPaymentDOL);
          }
          if (payment.getPaymentCard().transactionData.gerOldTraceNumber != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerOldTraceNumber",
                payment.getPaymentCard().transactionData.gerOldTraceNumber);
          }
          if (payment.getPaymentCard().transactionData.gerReceiptNumber != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerReceiptNumber",
                payment.getPaymentCard().transactionData.gerReceiptNumber);
          }
          if (payment.getPaymentCard().transactionData.gerTerminalID != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerTerminalID",
                payment.getPaymentCard().transactionData.gerTerminalID);
          }
          if (payment.getPaymentCard().transactionData.gerTraceNumber != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerTraceNumber",
                payment.getPaymentCard().transactionData.gerTraceNumber);
          }
          if (payment.getPaymentCard().transactionData.gerTransactionType != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerTransactionType",
                payment.getPaymentCard().transactionData.gerTransactionType);
          }
          if (payment.getPaymentCard().transactionData.gerTxDate != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerTxDate",
                payment.getPaymentCard().transactionData.gerTxDate);
          }
          if (payment.getPaymentCard().transactionData.gerTxTime != null) {
            paymentRecord.mPaymentRecord.card.extra.put("gerTxTime",
                payment.getPaymentCard().transactionData.gerTxTime);
          }
        }

        // macKsn is copied only alongside a mac; a key serial number without a mac is dropped.
        if (payment.getPaymentCard().transactionData.mac != null) {
          if (paymentRecord.mPaymentRecord.card.extra == null) {
            paymentRecord.mPaymentRecord.card.extra = new HashMap();
          }
          paymentRecord.mPaymentRecord.card.extra.put("mac", payment.getPaymentCard().transactionData.mac);
          if (payment.getPaymentCard().transactionData.macKsn != null) {
            paymentRecord.mPaymentRecord.card.extra.put("macKsn", payment.getPaymentCard().transactionData.macKsn);
          }
        }
      }

      // These two fields come from the Payment's own card, not from getPaymentCard, so that card
      // must be non-null whenever a payment card is present.
      paymentRecord.mPaymentRecord.card.isAuth = payment.getPayment().card.isAuth;
      paymentRecord.mPaymentRecord.card.transactionNo = payment.getPayment().card.transactionNo;
    }

    // DCC values are copied field by field into a new DCCInfo, so the record does not hold the
    // source's DCCInfo object.
    if (payment.getDCCInfo() != null) {
      paymentRecord.mPaymentRecord.dccInfo = new DCCInfo();
      paymentRecord.mPaymentRecord.dccInfo.inquiryRateId = payment.getDCCInfo().inquiryRateId;
      paymentRecord.mPaymentRecord.dccInfo.dccApplied = payment.getDCCInfo().dccApplied;
      paymentRecord.mPaymentRecord.dccInfo.foreignCurrencyCode = payment.getDCCInfo().foreignCurrencyCode;
      paymentRecord.mPaymentRecord.dccInfo.foreignAmount = payment.getDCCInfo().foreignAmount;
      paymentRecord.mPaymentRecord.dccInfo.exchangeRate = payment.getDCCInfo().exchangeRate;
      paymentRecord.mPaymentRecord.dccInfo.marginRatePercentage = payment.getDCCInfo().marginRatePercentage;
      paymentRecord.mPaymentRecord.dccInfo.exchangeRateSourceName = payment.getDCCInfo().exchangeRateSourceName;
      paymentRecord.mPaymentRecord.dccInfo.exchangeRateSourceTimeStamp = payment.getDCCInfo().exchangeRateSourceTimeStamp;
    }
    
    // Presence is tested through getServiceChangeAmount, but the value stored is the underlying
    // Payment's serviceChargeAmount.
    if (payment.getServiceChangeAmount() != null) {
      paymentRecord.mPaymentRecord.serviceChargeAmount = payment.getPayment().serviceChargeAmount;
    }

    return paymentRecord;
  }

  public String getId()
  {
    return this.mPaymentRecord.id;
  }
  
  public MerchantTenderWrapper getMerchantTender() {
    // Builds a new wrapper on each call, so callers that need the tender several times, as the
    // title methods do, call this once and keep the result.
    return new MerchantTenderWrapper(this.mPaymentRecord.merchantTender);
  }

  /**
   * Only MC is renamed, to MASTERCARD; every other type uses its toString. cardType must be
   * non-null.
   */
  private String getCardTypeString(CardType cardType) {
    String typeString = cardType.toString();
    if (cardType == CardType.MC) {
      typeString = "MASTERCARD";
    }
    return typeString;
  }

  /**
   * Gives one of three titles: a non-system-credit tender shows its own label; a system credit
   * card with type and maskedPan shows e.g. "VISA 1234"; a system credit card missing either value
   * falls back to "Credit".
   */
  public String getTypeAndMaskedString() {
    MerchantTenderWrapper merchantTender = getMerchantTender();
    String title = "Credit";
    if (merchantTender.isSystemCreditCard()) {
      PaymentRecord.Card card = this.mPaymentRecord.card;
      if ((card != null) && (card.type != null) && (card.maskedPan != null)) {
        title = getCardTypeString(card.type) + " " + card.maskedPan;
      }
    }
    else {
      title = merchantTender.getLabel();
    }
    return title;
  }

  /**
   * Same choice as getTypeAndMaskedString, but the pan is cut to its last four characters:
   * "XXXX1234" has length 8, so substring(4, 8) gives "1234". A pan of four characters or fewer is
   * used as is.
   */
  public String getTypeAndLastFour() {
    MerchantTenderWrapper merchantTender = getMerchantTender();
    String title = "Credit";
    if (merchantTender.isSystemCreditCard()) {
      PaymentRecord.Card card = this.mPaymentRecord.card;
      if ((card != null) && (card.type != null) && (card.maskedPan != null)) {
        String maskedPan = card.maskedPan;
        if (card.maskedPan.length() > 4) {
          maskedPan = maskedPan.substring(maskedPan.length() - 4, maskedPan.length());
        }
        title = "" + getCardTypeString(card.type) + " " + maskedPan;
      }
    }
    else {
      title = merchantTender.getLabel();
    }
    return title;
  }

  private ServiceChargeAmount getServiceChargeAmount()
  {
    return this.mPaymentRecord.serviceChargeAmount;
  }


  // Prorates the payment's service charge by the share of the total being refunded.
  public ServiceChargeAmount calcualteRefundServiceChargeAmount(long amountBeingRefunded, long totalAmount) {
    ServiceChargeAmount serviceChargeAmount = getServiceChargeAmount();
    ServiceChargeAmount chargeAmount = null;
    // Returns null when there is no service charge, when the charge is zero, or when totalAmount
    // is zero, which also keeps the division below from running with a zero divisor.
    if ((serviceChargeAmount == null) || (serviceChargeAmount.amount.longValue() == 0L) || (totalAmount == 0L)) {
      return chargeAmount;
    }
    Decimal serviceChargeInDec = new Decimal(serviceChargeAmount.amount.longValue());

    Decimal subInDec = new Decimal(amountBeingRefunded);
    Decimal totalInDec = new Decimal(totalAmount);
    // The refund ratio is rounded to two decimal places before multiplying, so prorating moves in
    // whole-percent steps. For example, refunding 333 of 1000 gives 0.333, rounded to 0.33; a
    // charge of 150 times 0.33 is 49.5, which rounds HALF_UP to 50. amountBeingRefunded is not
    // limited to totalAmount, so a ratio above 1 scales the charge up.
    Decimal per = subInDec.divide(totalInDec, 2, RoundingMode.HALF_UP);
    long newServiceChargeAmount = serviceChargeInDec.multiply(per).setScale(0, RoundingMode.HALF_UP).longValue();
    chargeAmount = new ServiceChargeAmount();
    // The original charge id is kept so the prorated amount stays tied to the same service charge.
    chargeAmount.id = serviceChargeAmount.id;
    chargeAmount.amount = newServiceChargeAmount;
    return chargeAmount;
  }

  public String getAmountForReceipt(Currency currency)
  {
    // For a system cash tender with a recorded tendered amount, the receipt shows the cash handed
    // over rather than the sale amount. Every other case shows the amount plus tip.
    if ((getMerchantTender().isSystemCash()) && (this.mPaymentRecord.cashTendered != null))
      return CurrencyUtils.longToAmountString(currency, this.mPaymentRecord.cashTendered.longValue());
    else {
      return getAmountWithTipString(currency);
    }
  }

  /**
   * Change is the tendered cash minus the amount, with no tip taken off. For example, 2000
   * tendered on 1750 gives 250. It goes negative if less was tendered, and it is 0 when nothing
   * tendered is recorded.
   */
  public long cashChange() {
    if (this.mPaymentRecord.cashTendered != null) {
      return this.mPaymentRecord.cashTendered.longValue() - this.mPaymentRecord.amount;
    }

    return 0L;
  }

  public String cashChangeString(Currency currency) {
    long change = cashChange();
    return CurrencyUtils.longToAmountString(currency, change);
  }

  /**
   * Returns the enum constant name of txType, or an empty string when the card or txType is null.
   */
  public String getCardTxTypeString() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.txType != null)) {
      return card.txType.name();
    }
    return "";
  }

  /**
   * An authorization code takes priority; statusCode is used only when authCode is null, and an
   * empty string when both are missing.
   */
  public String getAuthCodeString() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.authCode != null)) {
      return card.authCode;
    }

    if ((card != null) && (card.statusCode != null)) {
      return card.statusCode;
    }

    return "";
  }

  public String getReferenceId() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.referenceId != null)) {
      return card.referenceId;
    }
    return "";
  }

  /**
   * Reads the "avs" entry from the card's verification responses, and returns an empty string if
   * there is no card, no map, or no such key.
   */
  public String getAvsResponse() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.verificationResponses != null) && (card.verificationResponses.containsKey("avs"))) {

      return card.verificationResponses.get("avs");
    }
    return "";
  }

  /**
   * Same lookup as getAvsResponse, using the "cvv" key.
   */
  public String getCvvResponse() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.verificationResponses != null) && (card.verificationResponses.containsKey("cvv"))) {

      return card.verificationResponses.get("cvv");
    }
    return "";
  }

  public String getApplicationIdentifier() {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.applicationIdentifier != null)) {
      return card.applicationIdentifier;
    }

    return "";
  }

  /**
   * Maps known CVM values to localized strings; ONLINE_PIN and PIN both give the PIN message. An
   * unrecognised value is returned as stored, and a missing card or result gives an empty string.
   */
  public String getCvmResult(Context context) {
    PaymentRecord.Card card = this.mPaymentRecord.card;
    if ((card != null) && (card.cvmResult != null)) {
      if (card.cvmResult.equals(TransactionData.CvmResult.NO_CVM_REQUIRED.toString()))
        return context.getString(R.string.cvm_no_cardholder_verification);
      if ((card.cvmResult.equals(TransactionData.CvmResult.ONLINE_PIN.toString())) ||
        (card.cvmResult.equals(TransactionData.CvmResult.PIN.toString()))) {
        return context.getString(R.string.cvm_pin_verified);
      }if (card.cvmResult.equals(TransactionData.CvmResult.SIGNATURE.toString())) {
        return context.getString(R.string.cvm_signature_verified);
      }if (card.cvmResult.equals(TransactionData.CvmResult.SIGNATURE_AND_PIN.toString())) {
        return context.getString(R.string.cvm_pin_and_signature_verified);
      }
      return card.cvmResult;
    }
    return "";
  }

  public boolean isFullyRefunded() {
    // Counts as fully refunded once the accumulated refunds reach the amount, tip excluded. It
    // also counts as fully refunded when the state is REFUNDED while the refund total is still
    // zero, for example after clearAmountRefunded or without addRefund having been called.
    return (this.mPaymentRecord.amountRefunded >= this.mPaymentRecord.amount) || ((this.mPaymentRecord.state == Payment.State.REFUNDED) && (this.mPaymentRecord.amountRefunded == 0L));
  }

  public long calcTaxAmount()
  {
    // A null tax amount is treated as zero.
    if (this.mPaymentRecord.taxAmount == null) {
      return 0L;
    }
    return this.mPaymentRecord.taxAmount.longValue();
  }

  public long getAmount() {
    return this.mPaymentRecord.amount;
  }

  public Long getTipAmount()
  {
    return this.mPaymentRecord.tipAmount;
  }

  public void setState(Payment.State state) {
    this.mPaymentRecord.state = state;
  }

  public Payment.State getState()
  {
    return this.mPaymentRecord.state;
  }

  public void addTip(long tipAmount) {
    // Overwrites any previous tip rather than adding to it.
    this.mPaymentRecord.tipAmount = tipAmount;
  }

  /**
   * A null tip counts as zero, so the amount-with-tip sums below never need a null check.
   */
  public long calcTipAmount() {
    if (this.mPaymentRecord.tipAmount == null) {
      return 0L;
    }
    return this.mPaymentRecord.tipAmount.longValue();
  }

  public String getAmountString(Currency currency)
  {
    return CurrencyUtils.longToAmountString(currency, getAmount());
  }

  public String getAmountWithTipString(Currency currency) {
    return CurrencyUtils.longToAmountString(currency, getAmount() + calcTipAmount());
  }

  /**
   * Refund amounts accumulate across calls. Taxable refund entries are appended to a lazily
   * created list, so several refunds for the same rate id stack; a null list leaves the taxable
   * refunds unchanged.
   */
  public void addRefund(long refundAmount, List<TaxableAmountRate> refundTaxableAmounts) {
    this.mPaymentRecord.amountRefunded += refundAmount;
    if (refundTaxableAmounts != null) {
      if (this.mPaymentRecord.taxableAmountRefunds == null) {
        this.mPaymentRecord.taxableAmountRefunds = new ArrayList();
      }
      this.mPaymentRecord.taxableAmountRefunds.addAll(refundTaxableAmounts);
    }
  }

  /**
   * Resets only the money total; taxableAmountRefunds keeps its entries, so
   * remainingTaxableAmounts still subtracts them.
   */
  public void clearAmountRefunded() {
    this.mPaymentRecord.amountRefunded = 0L;
  }

  public long amountWithTip() {
    return this.mPaymentRecord.amount + calcTipAmount();
  }

  /**
   * Leaves out the tip, so refunds come off the base amount alone. For example, 1000 with 400
   * refunded gives 600.
   */
  public long amountAfterRefunds() {
    return this.mPaymentRecord.amount - this.mPaymentRecord.amountRefunded;
  }

  public long amountWithTipAfterRefunds() {
    // Refunds are subtracted from amount plus tip as a whole. For example, 1000 plus a 150 tip
    // minus 400 refunded gives 750.
    return this.mPaymentRecord.amount + calcTipAmount() - this.mPaymentRecord.amountRefunded;
  }

  /**
   * Returns null when there are no taxable amounts. With no refunds it returns the record's own
   * list, not a copy.
   */
  public List<TaxableAmountRate> remainingTaxableAmounts() {
    if (this.mPaymentRecord.taxableAmounts == null) {
      return null;
    }
    if (this.mPaymentRecord.taxableAmountRefunds == null) {
      return this.mPaymentRecord.taxableAmounts;
    }
    // Each rate is copied first so that subtracting refunds never changes the stored taxable
    // amounts.
    List<TaxableAmountRate> newAmounts = new ArrayList<>();
    for (TaxableAmountRate t : this.mPaymentRecord.taxableAmounts) {
      TaxableAmountRate copy = new TaxableAmountRate(t.id, t.name, t.rate, t.taxableAmount);
      copy.isVat = t.isVat;
      newAmounts.add(copy);
    }
    // Every refund entry is subtracted from each copy with a matching id, and the result is
    // clamped at zero. For example, 1000 minus refunds of 300 and 800 gives 700, then minus 100,
    // which is stored as 0. Refunds whose id matches no rate have no effect, and each refund id
    // must be non-null.
    for (TaxableAmountRate r : this.mPaymentRecord.taxableAmountRefunds) {
      for (TaxableAmountRate n : newAmounts) {
        if (r.id.equals(n.id)) {
          n.taxableAmount -= r.taxableAmount;
          if (n.taxableAmount < 0L) {
            n.taxableAmount = 0L;
          }
        }
      }
    }
    return newAmounts;
  }

  public void setOfflineAttribute(boolean hasZeroFloorLimit)
  {
    // Stores the zero-floor-limit flag as the record's offline attribute.
    this.mPaymentRecord.offline = hasZeroFloorLimit;
  }

  public void setOffline(boolean isOfflineManual)
  {
    // Sets the entry type only when a card exists: OFFLINE_KEYED for a manual entry, otherwise
    // OFFLINE_SWIPED. A record without a card is left unchanged.
    if ((this.mPaymentRecord.card != null) && (isOfflineManual))
      this.mPaymentRecord.card.entryType = "OFFLINE_KEYED";
    else if (this.mPaymentRecord.card != null)
      this.mPaymentRecord.card.entryType = "OFFLINE_SWIPED";
  }

  public List<Payment.LineItem> getLineItems()
  {
    // Returns the record's own list, the same one copied from the source payment in newInstance.
    return this.mPaymentRecord.lineItems;
  }
}
