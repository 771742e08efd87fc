/*
 * Builds card, payment and record wrappers from swipes, typed tracks, manual entry and raw
 * payments, then checks the figures a receipt reads from them. Each test runs card, then
 * PaymentWrapper, then PaymentRecordWrapper.newInstance with an employee id, so every record comes
 * from a wrapped payment. Refunds act only on the record. All amounts are cents, formatted as US
 * dollars.
 */
package com.calvotro.common.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotro.common.cardreader.ReadCardResult;
import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.payments.Payment;
import com.calvotro.core.api.servicecharge.ServiceChargeAmount;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.terminal.fd40.TransactionData;
import com.calvotro.core.api.tenders.MerchantTender;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Currency;
import java.util.List;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaymentWrappersTest {
  private static final Currency USD = Currency.getInstance("USD");
  /**
   * The masked tracks keep the first six and last four digits, the name field DOE/JANE and the
   * YYMM expiry 2512, and every card figure asserted below comes from them.
   */
  private static final String MASKED1 = "%B411111******1111^DOE/JANE^2512101?";
  private static final String MASKED2 = ";411111******1111=2512101?";

  @Before
  public void usLocale() {
    // Currency formatting follows the default locale, so the dollar strings below depend on this
    // running before each test.
    Locale.setDefault(Locale.US);
  }

  private static MerchantTender tender(String labelKey, String label) {
    MerchantTender t = new MerchantTender();
    t.labelKey = labelKey;
    t.label = label;
    return t;
  }

  private static ReadCardResult swipe() {
    return new ReadCardResult.Builder().maskedTrack1(MASKED1).maskedTrack2(MASKED2)
        .track1("8F3A").track2("C0FFEE00").token("tok").dukpt("ksn").serial("S1").build();
  }

  private static List<TaxableAmountRate> rates() {
    List<TaxableAmountRate> rates = new ArrayList<TaxableAmountRate>();
    // One rate with a taxable amount of 10000 cents, which the refund test measures against.
    rates.add(new TaxableAmountRate("T1", "Sales", 1000000L, 10000L));
    return rates;
  }

  @Test
  public void swipedCardPaymentBecomesARecordWithReceiptFigures() {
    PaymentCardWrapper card = PaymentCardWrapper.createFromEncryptedSwipeResult(swipe());
    PaymentWrapper payment = new PaymentWrapper(1250, 100, rates(), card, tender(MerchantTender.CREDIT_CARD, "Credit"), null);
    payment.getPayment().tipAmount = 200L;
    PaymentRecordWrapper record = PaymentRecordWrapper.newInstance(payment, "E1");

    // The name is turned round to "JANE DOE", expiry 2512 (YYMM) becomes MMYY "1225", and the PAN
    // shows twelve X before the last four.
    assertEquals("JANE DOE", card.getFullName());
    assertEquals("1225", card.getExp());
    assertEquals("XXXXXXXXXXXX1111", card.getFullMaskedPan());
    assertEquals("VISA 1111", record.getTypeAndLastFour());
    // The 1250 amount plus the 200 tip is 1450 cents, "$14.50", and the 100 tax is not added
    // again. The tip was set after wrapping and the record still sees it.
    assertEquals("$14.50", record.getAmountForReceipt(USD));
    assertEquals("E1", record.getPaymentRecord().employeeId);
    assertEquals(payment.getId(), record.getId());
  }

  @Test
  public void anySwipeResultGivesTheSameCardAsTheReaderResult() {
    // Only track 2 is given, so the expiry, first six and last four must all come from it.
    ReadCardResult track2Only = new ReadCardResult.Builder().maskedTrack2(MASKED2).track2("C0FFEE00").build();
    SwipeResultInterface asInterface = track2Only;
    PaymentCardWrapper viaInterface = PaymentCardWrapper.createFromEncryptedSwipeResult(asInterface);
    assertEquals("1225", PaymentCardWrapper.createFromEncryptedSwipeResult(track2Only).getExp());
    assertEquals("1225", viaInterface.getExp());
    assertEquals("1111", viaInterface.getLast4());
    assertEquals("411111", viaInterface.getFirst6());
    assertTrue(PaymentCardWrapper.createFromEncryptedSwipeResultQRMode(swipe()).qrCode);
  }

  @Test
  public void plainTracksAndManualEntry() {
    PaymentCardWrapper tracks = PaymentCardWrapper.createFromTrackData("%B4111111111111111^DOE/JANE^2512101?", ";4111111111111111=2512101?", null);
    assertEquals("4111111111111111", tracks.getPan());
    assertEquals("1225", tracks.getExp());
    // Text that cannot be parsed as a track gives null rather than a card.
    assertNull(PaymentCardWrapper.createFromTrackData("short", null, null));
    // A manual "12/25" expiry is stored as "1225", the same form as a swiped card.
    PaymentCardWrapper manual = PaymentCardWrapper.createFromManual("ENC", "K1", "1111", "411111", "123", "62701", "12/25");
    assertEquals("1225", manual.getExp());
    assertTrue(manual.isManualEntered() && manual.isEncrypted());
  }

  @Test
  public void cashReceiptShowsTheTenderAndTheChange() {
    PaymentWrapper cash = new PaymentWrapper(1550, 0, null, 2000L, tender(MerchantTender.CASH, "Cash"), null);
    PaymentRecordWrapper record = PaymentRecordWrapper.newInstance(cash, "E1");
    // A cash receipt shows the 2000 handed over, not the 1550 due, and the change is 2000 − 1550 =
    // 450, "$4.50".
    assertEquals("$20.00", record.getAmountForReceipt(USD));
    assertEquals("$4.50", record.cashChangeString(USD));
    assertEquals("Cash", record.getTypeAndLastFour());
  }

  @Test
  public void refundsReduceTheRemainingFiguresWithoutTouchingTheRecord() {
    ServiceChargeAmount charge = new ServiceChargeAmount();
    charge.id = "SC";
    charge.amount = 500L;
    // The cast picks the constructor that takes a card over the one that takes a cash amount.
    PaymentWrapper payment = new PaymentWrapper(10000, 1000, rates(), (com.calvotro.core.api.payments.PaymentCard) null,
        tender(MerchantTender.CREDIT_CARD, "Credit"), charge);
    PaymentRecordWrapper record = PaymentRecordWrapper.newInstance(payment, "E1");

    record.addRefund(3000, Collections.singletonList(new TaxableAmountRate("T1", "Sales", 1000000L, 3000L)));
    assertEquals(7000, record.amountAfterRefunds());
    assertEquals(7000L, (long) record.remainingTaxableAmounts().get(0).taxableAmount);
    // Asked twice, the result is still 7000, so the remaining amount is worked out on each call
    // and not subtracted again. The record's own list keeps 10000.
    assertEquals(7000L, (long) record.remainingTaxableAmounts().get(0).taxableAmount);
    assertEquals(10000L, (long) record.getPaymentRecord().taxableAmounts.get(0).taxableAmount);
    // The 500 service charge is refunded pro rata: 500 × 3000 / 10000 = 150. A zero base gives
    // null instead.
    assertEquals(150L, (long) record.calcualteRefundServiceChargeAmount(3000, 10000).amount);
    assertNull(record.calcualteRefundServiceChargeAmount(3000, 0));
    // The other 7000 completes the 10000, and a null rate list is accepted.
    record.addRefund(7000, null);
    assertTrue(record.isFullyRefunded());
  }

  @Test
  public void dccAndCardDetailsSurviveWrapping() {
    DCCInfo dcc = new DCCInfo();
    dcc.dccApplied = true;
    dcc.exchangeRate = 1.1;
    dcc.foreignCurrencyCode = "EUR";
    dcc.foreignAmount = 1100L;
    dcc.exchangeRateSourceName = "ECB";
    dcc.exchangeRateSourceTimeStamp = "2024-01-01T00:00:00Z";
    dcc.marginRatePercentage = "3";
    Payment raw = new Payment();
    raw.amount = 1000;
    raw.merchantTender = tender(MerchantTender.CREDIT_CARD, "Credit");
    raw.dccInfo = dcc;
    raw.card = PaymentCardWrapper.createFromEncryptedSwipeResult(swipe());
    // The same DCC data sits on both the payment and its card, and the wrapper must keep the
    // card's DCC data and promo code.
    raw.card.dccInfo = dcc;
    raw.card.promoCode = "PROMO";

    PaymentWrapper wrapped = new PaymentWrapper(raw);
    assertEquals(dcc, wrapped.getPaymentCard().dccInfo);
    assertEquals("PROMO", wrapped.getPaymentCard().promoCode);
    assertTrue(DCCInfo.isValidDcc(PaymentRecordWrapper.newInstance(wrapped, "E1").getPaymentRecord().dccInfo));

    Payment.LineItem li = new Payment.LineItem();
    li.id = "L1";
    // Line items passed to this constructor must come back unchanged by id.
    PaymentWrapper vaulted = new PaymentWrapper(500, 0, null, tender(MerchantTender.CREDIT_CARD, "Credit"), null, null,
        Collections.singletonList(li), null);
    assertEquals("L1", vaulted.getLineItems().get(0).id);
  }

  @Test
  public void cvmResultReadsAsReceiptText() {
    TransactionData td = new TransactionData();
    td.cvmResult = TransactionData.CvmResult.PIN;
    PaymentCardWrapper card = PaymentCardWrapper.createFromEncryptedSwipeResult(swipe());
    card.transactionData = td;
    PaymentRecordWrapper record = PaymentRecordWrapper.newInstance(
        new PaymentWrapper(100, 0, null, card, tender(MerchantTender.CREDIT_CARD, "Credit"), null), "E1");
    // The PIN result becomes receipt text through the application's resources.
    assertEquals("PIN verified", record.getCvmResult(RuntimeEnvironment.getApplication()));
  }
}
