/*
 * Wraps a Payment record and builds new ones. The constructor taking an existing Payment adopts
 * it. Every other constructor creates a fresh Payment with a new base-32 id and the current
 * wall-clock time in milliseconds as its timestamp, then copies in whichever of card, cash
 * tendered, vaulted card, external id, transaction settings and line items that overload accepts.
 * Most overloads that take a line-item list delegate to a shorter overload and set lineItems
 * afterwards. Getters and setters read and write the wrapped Payment directly, so changes show up
 * in the object returned by getPayment.
 */
package com.calvotro.common.base;

import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.payments.Payment;
import com.calvotro.core.api.payments.PaymentCard;
import com.calvotro.core.api.payments.TransactionSettings;
import com.calvotro.core.api.payments.VaultedCard;
import com.calvotro.core.api.servicecharge.ServiceChargeAmount;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.sdk.Ids;

import java.util.List;

public class PaymentWrapper {
  /**
   * The single Payment this object reads and writes; it is never reassigned after construction, so
   * getPayment returns the same instance that the setters modify.
   */
  private Payment mPayment;

  /**
   * Adopts the given Payment rather than copying it and replaces a non-null card on it with a new
   * PaymentCardWrapper, so the caller's Payment object changes too; a null payment throws
   * NullPointerException at the card access.
   */
  public PaymentWrapper(Payment mPayment){
    this.mPayment = mPayment;
    mPayment.card = mPayment.card == null ? null : new PaymentCardWrapper(mPayment.card);
  }
  public Payment getPayment(){
    return mPayment;
  }

  /**
   * Same as the card overload below with no external payment id; the (String) cast is needed
   * because a bare null would match both the String and the line-item List seven-argument
   * overloads.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, PaymentCard card, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount){
    this(amount, taxAmount, lstTaxableAmountRates, card, merchantTender, serviceChargeAmount, (String)null);
  }

  /**
   * Card payment: the card is stored as passed, and getPaymentCard wraps it on first access.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, PaymentCard card, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, String externalPaymentId){
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.card = card;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.serviceChargeAmount = serviceChargeAmount;
    mPayment.externalPaymentId = externalPaymentId;
    mPayment.timestamp = System.currentTimeMillis();
  }

  /**
   * Chains to the card constructor, so the id and timestamp are assigned there, then attaches the
   * transaction settings.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, PaymentCard card, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, String externalPaymentId, TransactionSettings transactionSettings){
    this(amount, taxAmount, lstTaxableAmountRates, card, merchantTender, serviceChargeAmount,  externalPaymentId);
    mPayment.transactionSettings = transactionSettings;
  }

  /**
   * Vaulted-card payment: no PaymentCard is set, so getPaymentCard returns null unless a card is
   * assigned later; the line-item list is stored by reference.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, String externalPaymentId, List<Payment.LineItem> lineItemIdPayments, VaultedCard vaultedCard) {
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.serviceChargeAmount = serviceChargeAmount;
    mPayment.externalPaymentId = externalPaymentId;
    mPayment.timestamp = System.currentTimeMillis();
    mPayment.lineItems = lineItemIdPayments;
    mPayment.vaultedCard = vaultedCard;
  }

  /**
   * Chains through the six-argument card constructor, so no external payment id is set before the
   * line items are attached.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, PaymentCard card, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, List<Payment.LineItem> lineItemIdPayments) {
    this(amount, taxAmount, lstTaxableAmountRates, card, merchantTender, serviceChargeAmount);
    mPayment.lineItems = lineItemIdPayments;
  }

  /**
   * Cash payment: records cashTendered and sets no card or external id.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, long cashTendered, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount){
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.cashTendered = cashTendered;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.serviceChargeAmount = serviceChargeAmount;
    mPayment.timestamp = System.currentTimeMillis();
  }

  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, long cashTendered, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, List<Payment.LineItem> lineItemIdPayments){
    this(amount, taxAmount, lstTaxableAmountRates, cashTendered, merchantTender, serviceChargeAmount);
    mPayment.lineItems = lineItemIdPayments;
  }

  /**
   * Tender-only payment with no card, cash tendered or external id.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount){
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.serviceChargeAmount = serviceChargeAmount;
    mPayment.timestamp = System.currentTimeMillis();
  }

  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, List<Payment.LineItem> lineItemIdPayments) {
    this(amount, taxAmount, lstTaxableAmountRates, merchantTender, serviceChargeAmount);
    mPayment.lineItems = lineItemIdPayments;
  }

  /**
   * Like the tender-only constructor but also records an external payment id; here
   * externalPaymentId comes before the service charge, the reverse of the card overload's order.
   */
  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, MerchantTender merchantTender, String externalPaymentId, ServiceChargeAmount serviceChargeAmount){
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.timestamp = System.currentTimeMillis();
    mPayment.externalPaymentId = externalPaymentId;
    mPayment.serviceChargeAmount = serviceChargeAmount;
  }

  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, MerchantTender merchantTender, String externalPaymentId, ServiceChargeAmount serviceChargeAmount, List<Payment.LineItem> lineItemIdPayments) {
    this(amount, taxAmount, lstTaxableAmountRates, merchantTender, externalPaymentId, serviceChargeAmount);
    mPayment.lineItems = lineItemIdPayments;
  }

  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, String additionalData, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount){
    mPayment = new Payment();
    mPayment.id = Ids.nextBase32Id();
    mPayment.amount = amount;
    mPayment.taxAmount = taxAmount;
    mPayment.merchantTender = merchantTender;
    mPayment.taxableAmounts = lstTaxableAmountRates;
    mPayment.serviceChargeAmount = serviceChargeAmount;
    mPayment.timestamp = System.currentTimeMillis();
  }

  public PaymentWrapper(long amount, long taxAmount, List<TaxableAmountRate> lstTaxableAmountRates, String additionalData, MerchantTender merchantTender, ServiceChargeAmount serviceChargeAmount, List<Payment.LineItem> lineItemIdPayments){
    this(amount, taxAmount, lstTaxableAmountRates, additionalData, merchantTender, serviceChargeAmount);
    mPayment.lineItems = lineItemIdPayments;
  }

  public String getId(){
    return mPayment.id;
  }

  public String getCustomerId() {
    return mPayment.customerId;
  }

  public long getAmount(){
    return mPayment.amount;
  }

  public long getTimestamp(){
    return mPayment.timestamp;
  }

  /**
   * Builds a new MerchantTenderWrapper around the stored tender on every call, so two calls never
   * return the same wrapper object.
   */
  public MerchantTenderWrapper getMerchantTender(){
    return new MerchantTenderWrapper(mPayment.merchantTender);
  }

  public PaymentCardWrapper getPaymentCard(){
    if (mPayment.card == null) {
      return null;
    }
    // Wrap the card once and keep the wrapper on the payment
    if (!(mPayment.card instanceof PaymentCardWrapper)) {
      mPayment.card = new PaymentCardWrapper(mPayment.card);
    }
    // The cast cannot fail, because the branch above leaves a PaymentCardWrapper in mPayment.card.
    return (PaymentCardWrapper) mPayment.card;
  }

  public DCCInfo getDCCInfo() {
    return mPayment.dccInfo == null ? null : mPayment.dccInfo;
  }

  public String getAuthorizationCode() {
    return mPayment.authorizationCode;
  }

  public void setAuthorizationCode(String code) {
    mPayment.authorizationCode = code;
  }

  public Long getCashTendered(){
    return mPayment.cashTendered;
  }

  /**
   * Returns the attached service charge's amount, or 0 when no service charge amount is attached.
   */
  public Long getServiceChangeAmount() {
    return mPayment.serviceChargeAmount != null ? mPayment.serviceChargeAmount.amount : 0;
  }
  public void setExternalId(String externalPaymentId) {
    this.mPayment.externalPaymentId = externalPaymentId;
  }
  public String getExternalId() {
    return mPayment.externalPaymentId;
  }


  /**
   * Replaces only the id with a fresh base-32 id; the timestamp and all other fields stay as they
   * were, and any id read earlier through getId no longer matches.
   */
  public void generateNewId() {
    mPayment.id = Ids.nextBase32Id();
  }

  public List<Payment.LineItem> getLineItems(){
    return this.mPayment.lineItems;
  }

}
