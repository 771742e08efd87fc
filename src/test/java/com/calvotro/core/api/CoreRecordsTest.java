/*
 * Checks small value and constant classes of the core API: tender typing by label key, conversion
 * of a refund's override tender, value equality of closeout results, completeness of DCC info,
 * entitlement name lookups, a reporting row's toString and a service-code digit mapping. Each test
 * builds its objects directly and shares no state with the others.
 */
package com.calvotro.core.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calvotro.core.CardType;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.core.api.dcc.DCCInfo;
import com.calvotro.core.api.entitlements.MerchantGatewayEntitlementConstants;
import com.calvotro.core.api.eod.ClearingElement;
import com.calvotro.core.api.eod.CloseoutResponse;
import com.calvotro.core.api.refunds.Refund;
import com.calvotro.core.api.reporting.PaymentOrderIdRow;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.core.api.terminal.fd40.TransactionData.ServiceCode2;

import java.util.Arrays;

import org.junit.Test;

public class CoreRecordsTest {

  @Test
  public void tendersAreTypedByLabelKey() {
    // The third constructor argument is the label key. CREDIT_CARD there makes both
    // isCreditOrDebit and the wrapper's isSystemCreditCard true, while a default-constructed
    // tender has no key and is not a gift card.
    MerchantTender credit = new MerchantTender("T1", false, MerchantTender.CREDIT_CARD, "Credit", false, true, true, null);
    assertTrue(credit.isCreditOrDebit());
    assertTrue(credit.isSupportsTipOnTenderSelect());
    assertFalse(new MerchantTender().isGiftCard());
    assertTrue(new MerchantTenderWrapper(credit).isSystemCreditCard());
    assertFalse(new MerchantTenderWrapper(credit).isSystemCash());

    Refund refund = new Refund();
    assertNull(refund.getOverrideTender());
    // Refund exposes the override only through getOverrideTender, which is null until
    // overrideMerchantTender is set and then returns a legacy Tender carrying the same id and
    // labelKey.
    refund.overrideMerchantTender = credit;
    Tender legacy = refund.getOverrideTender();
    assertEquals("T1", legacy.id);
    assertEquals(MerchantTender.CREDIT_CARD, legacy.labelKey);
  }

  @Test
  public void closeoutResultsCompareByValue() {
    // Two responses built from equal arguments, each with a fresh list holding an equal
    // ClearingElement, must be equal and share a hash code. Changing only the element's last count
    // from 2 to 3 breaks equality, so the element fields take part in the comparison.
    CloseoutResponse a = new CloseoutResponse(true, Arrays.asList(new ClearingElement("VISA", 500, 2)), "t", "1", "9", "x");
    CloseoutResponse b = new CloseoutResponse(true, Arrays.asList(new ClearingElement("VISA", 500, 2)), "t", "1", "9", "x");
    assertEquals(a, b);
    assertEquals(a.hashCode(), b.hashCode());
    assertNotEquals(a, new CloseoutResponse(true, Arrays.asList(new ClearingElement("VISA", 500, 3)), "t", "1", "9", "x"));
  }

  @Test
  public void dccNeedsEveryRateField() {
    DCCInfo dcc = new DCCInfo();
    dcc.dccApplied = true;
    dcc.exchangeRate = 1.1;
    dcc.foreignCurrencyCode = "EUR";
    dcc.foreignAmount = 900L;
    dcc.exchangeRateSourceName = "ECB";
    dcc.exchangeRateSourceTimeStamp = "2024-01-01";
    // With every field set except marginRatePercentage, isValidDcc is false; setting it makes the
    // info valid, and a null info gives false rather than throwing.
    assertFalse(DCCInfo.isValidDcc(dcc));
    dcc.marginRatePercentage = "3";
    assertTrue(DCCInfo.isValidDcc(dcc));
    assertFalse(DCCInfo.isValidDcc(null));
  }

  @Test
  public void entitlementNames() {
    // Names are matched as written, with spaces; an unknown name and null both give false.
    assertTrue(MerchantGatewayEntitlementConstants.isValidEntitlement("DINERS CLUB"));
    assertFalse(MerchantGatewayEntitlementConstants.isValidEntitlement("SNAP"));
    assertFalse(MerchantGatewayEntitlementConstants.isValidEntitlement(null));
    assertTrue(MerchantGatewayEntitlementConstants.isPINDebit("EDS"));
    assertTrue(MerchantGatewayEntitlementConstants.isFDGiftCard("UNFUNDED STORED VALUE"));
  }

  @Test
  public void reportingRowPrintsItsFields() {
    PaymentOrderIdRow row = new PaymentOrderIdRow();
    row.paymentId = 7;
    row.cardType = CardType.MC;
    row.paymentResult = PaymentOrderIdRow.SUCCESS_RESULT;
    String text = row.toString();
    // The whole text is the failure message, so a failure shows exactly what toString produced;
    // the result string is quoted while the number and the enum are not.
    assertTrue(text, text.contains("paymentId=7") && text.contains("cardType=MC") && text.contains("paymentResult='success'"));
  }

  @Test
  public void serviceCodeSecondDigitZeroIsNormalAuthorization() {
    // valueOf maps the digit itself: 0 gives NORMAL and 1 gives UNDEFINED.
    assertEquals(ServiceCode2.NORMAL, ServiceCode2.valueOf(0));
    assertEquals(ServiceCode2.UNDEFINED, ServiceCode2.valueOf(1));
  }
}
