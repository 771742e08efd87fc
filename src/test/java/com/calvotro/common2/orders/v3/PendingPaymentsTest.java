/*
 * Tests the v3 pending payment types against one JSON order: tea at 1000 with 10% tax, and cake at
 * 800 with no tax. For each type, getAmount and getTaxAmount give what the payment should charge,
 * getPayment builds the PaymentWrapper for a tender, and update applies a finished Payment back
 * onto the order. After update, the order's line items show as paid and the order's payType is
 * set. One test also checks that a bin payment keeps its state through a Parcel round trip.
 */
package com.calvotro.common2.orders.v3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import com.calvotro.common.base.PaymentCardWrapper;
import com.calvotro.common.base.PaymentWrapper;
import com.calvotro.core.MerchantTenderWrapper;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.sdk.v3.order.LineItem;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.Arrays;
import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PendingPaymentsTest {
  /** Tea 10.00 with 10% tax and cake 8.00 untaxed: 19.00 in all. */
  private static final String ORDER = "{'id':'O1','total':1900,'lineItems':{'elements':["
      + "{'id':'L1','name':'Tea','price':1000,'taxRates':{'elements':[{'id':'T1','name':'Sales','rate':100000}]}},"
      + "{'id':'L2','name':'Cake','price':800}]}";

  /**
   * The JSON is written with single quotes to keep it readable, and they are swapped for double
   * quotes before parsing.
   */
  private static Order order(String json) throws Exception {
    return JsonRecord.of(Order::new, new JSONObject(json.replace('\'', '"')));
  }

  /**
   * Throws an AssertionError carrying the id when no item matches, so a wrong fixture fails at
   * once.
   */
  private static LineItem item(Order order, String id) {
    for (LineItem li : order.getLineItems()) {
      if (li.getId().equals(id)) {
        return li;
      }
    }
    throw new AssertionError(id);
  }

  private static MerchantTenderWrapper cash() {
    MerchantTender t = new MerchantTender();
    t.labelKey = MerchantTender.CASH;
    return new MerchantTenderWrapper(t);
  }

  private static Payment payment(String id, long amount) {
    return new Payment().setId(id).setAmount(amount);
  }

  @Test
  public void splitByItemsPaysTheItemsWithTheirTaxThenTheRestOfTheOrder() throws Exception {
    // ORDER leaves its closing brace off so that tests can append payments or a service charge. A
    // bare "}" closes it.
    Order order = order(ORDER + "}");
    SplitPendingPayment tea = new SplitPendingPayment();
    tea.addLineItemPayments(Collections.singletonList(item(order, "L1")));
    // Tea's 1000 plus its 10% tax of 100 gives 1100.
    assertEquals(1100, tea.getAmount(order));
    assertEquals(100, tea.getTaxAmount(order));
    PaymentWrapper wrapper = tea.getPayment(order, cash());
    assertEquals(1100, wrapper.getAmount());
    assertEquals(1000L, (long) wrapper.getPayment().taxableAmounts.get(0).taxableAmount);
    assertEquals("L1", wrapper.getLineItems().get(0).id);
    // 1000000 is the percentage value for the whole line item. Half of it, 500000, appears below
    // for a shared item.
    assertEquals(1000000L, wrapper.getLineItems().get(0).percentage);

    // Applying the payment marks only L1 as paid and records SPLIT_ITEM as the order's pay type.
    assertEquals(1, tea.update(order, payment("P1", 1100)).size());
    assertTrue(LineItemUtils.isPaid(item(order, "L1")));
    assertFalse(LineItemUtils.isPaid(item(order, "L2")));
    assertEquals("SPLIT_ITEM", JsonRecord.jsonOf(order).getString("payType"));

    // paidTea already lists P1 among its payments, so the amount left on this order is 1900 - 1100
    // = 800.
    Order paidTea = order(ORDER + ",'payments':{'elements':[{'id':'P1','amount':1100}]}}");
    tea.update(paidTea, payment("P1", 1100));
    SplitPendingPayment cake = new SplitPendingPayment();
    cake.addLineItemPayments(Collections.singletonList(item(paidTea, "L2")));
    // A line item that update has marked as paid is not added again, so the list keeps only the
    // cake.
    cake.addLineItemPayments(Collections.singletonList(item(paidTea, "L1"))); // already paid: skipped
    assertEquals(1, cake.getLineItems().size());
    // The cake payment charges what is left of the order, 800, which matches
    // OrderUtils.getAmountLeftToPay.
    assertEquals(800, cake.getAmount(paidTea)); // the rest of the order
    assertEquals(800, OrderUtils.getAmountLeftToPay(paidTea));
  }

  @Test
  public void guestBinsShareTheUnbinnedItemsAndSurviveParcelling() throws Exception {
    Order order = order(ORDER + "}");
    // The order is split between 2 guests, and this bin belongs to guest "A".
    BinItemsPendingPayment guestA = new BinItemsPendingPayment(order, 2, "A");
    guestA.addBinPayments(Collections.singletonList(new BinItems(Collections.singletonList(item(order, "L1")))),
        new BinItems(Collections.singletonList(item(order, "L2"))));
    // Guest A pays for its binned tea in full (1100) plus half of the unbinned cake (800 / 2 =
    // 400).
    assertEquals(1100 + 400, guestA.getAmount(order));

    Parcel p = Parcel.obtain();
    guestA.writeToParcel(p, 0);
    p.setDataPosition(0);
    // Only the data written by writeToParcel comes back, so the amount and bin list must survive
    // without the original object.
    BinItemsPendingPayment back = BinItemsPendingPayment.CREATOR.createFromParcel(p);
    p.recycle();
    assertEquals(1500, back.getAmount(order));
    assertEquals(1, back.getBinItems().size());

    back.update(order, payment("P2", 1500));
    assertTrue(LineItemUtils.isPaid(item(order, "L1")));
    // The shared cake ends half paid overall, and all of that half is credited to guest A, none to
    // B.
    assertEquals(500000L, LineItemUtils.percentPaid(item(order, "L2")).longValue());
    assertEquals(500000L, LineItemUtils.percentPaid(item(order, "L2"), "A").longValue());
    assertEquals(0L, LineItemUtils.percentPaid(item(order, "L2"), "B").longValue());
    assertEquals("SPLIT_GUEST", JsonRecord.jsonOf(order).getString("payType"));
  }

  @Test
  public void preAuthPaysACustomAmountOrWhatIsLeftWithItsShareOfTheServiceCharge() throws Exception {
    // A service charge on the same scale as the tax rate is added, and 400 has already been paid,
    // so 1900 - 400 = 1500 is left.
    Order order = order(ORDER + ",'serviceCharge':{'id':'SC','percentageDecimal':100000},"
        + "'payments':{'elements':[{'id':'P1','amount':400}]}}");
    PreAuthPendingPayment custom = new PreAuthPendingPayment(1100);
    assertEquals(1100, custom.getAmount(order));
    // An amount of 0 means the payment takes whatever is left to pay, here 1500.
    assertEquals(1500, new PreAuthPendingPayment(0).getAmount(order));
    assertEquals(0, custom.getTaxAmount(order));
    PaymentWrapper wrapper = custom.getPayment(order, cash(), PaymentCardWrapper.createFromManual("ENC", "K", "1111", "411111", "1", "2", "12/30"));
    // Of the 1100 custom amount, 100 is this payment's share of the service charge, and the
    // wrapper records the charge's id.
    assertEquals(100L, (long) wrapper.getServiceChangeAmount());
    assertEquals("SC", wrapper.getPayment().serviceChargeAmount.id);
    assertEquals("1111", wrapper.getPaymentCard().getLast4());
    assertTrue(wrapper.getPayment().taxableAmounts.isEmpty());
    // A pre-auth update returns null, where the split payments return the affected items.
    assertNull(custom.update(order, payment("P2", 1100)));
    assertNull(ObjectConverter.getV2ServiceChargeAmountFromV3(null));
    // When the order has no service charge, the share is 0.
    assertEquals(0L, (long) new PreAuthPendingPayment(50).getPayment(order(ORDER + "}"), cash()).getServiceChangeAmount());
  }
}
