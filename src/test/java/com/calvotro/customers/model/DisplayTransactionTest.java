/*
 * Checks the display models built over one order fixture. DisplayOrder groups line items by name
 * and formats the total, and DisplayTransaction shows a payment's amount plus tip, or a refund's
 * amount, in US dollars. A payment taken from a DisplayTransaction must also survive an Intent
 * round trip through a Parcel. setUp fixes the default locale before building the order, so money
 * formats as "$12.50".
 */
package com.calvotro.customers.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.content.Intent;
import android.os.Parcel;

import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.payments.Payment;
import com.calvotro.sdk.v3.payments.Refund;
import com.calvotro.sdk.v3.payments.Transaction;
import com.calvotro.stubs.sdk.JsonRecord;

import java.util.Currency;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DisplayTransactionTest {
  private static final Currency USD = Currency.getInstance("USD");
  private Order order;

  @Before
  public void setUp() throws Exception {
    // Money formatting follows the default locale, so without this the expected dollar strings
    // could differ from machine to machine.
    Locale.setDefault(Locale.US);
    // Single quotes keep the JSON readable in Java and are swapped for double quotes before
    // parsing; amounts are in cents, so a total of 1250 reads $12.50.
    order = JsonRecord.of(Order::new, new JSONObject(("{'id':'O1','total':1250,'createdTime':1715000000000,"
        + "'lineItems':{'elements':[{'id':'L1','name':'Coffee','price':450},{'id':'L2','name':'Coffee','price':450},"
        + "{'id':'L3','name':'Coffee','price':350}]},"
        + "'payments':{'elements':[{'id':'P1','amount':1000,'tipAmount':150,'createdTime':1715000001000},"
        + "{'id':'P2','amount':250,'createdTime':1715000002000}]},"
        + "'refunds':{'elements':[{'id':'R1','amount':300,'createdTime':1715000003000}]}}").replace('\'', '"')));
  }

  private static DisplayTransaction display(Transaction transaction) {
    return new DisplayTransaction(transaction, USD);
  }

  @Test
  public void orderShowsItsItemsGroupedByNameAndItsTotal() {
    DisplayOrder shown = new DisplayOrder(order, USD);
    assertEquals("O1", shown.getId());
    // All three items are named Coffee, so they collapse into one entry with a count of 3,
    // whatever their prices (450, 450 and 350).
    assertEquals("3 x Coffee", shown.getDisplayDetails());
    assertEquals("$12.50", shown.getDisplayTotal());
  }

  @Test
  public void paymentShowsAmountWithTipAndRefundShowsItsAmount() {
    Payment tipped = order.getPayments().get(0);
    DisplayTransaction shown = display(new Transaction().setPayment(tipped).setCreatedTime(tipped.getCreatedTime()));
    assertEquals("P1", shown.getDisplayDetails());
    // The amount of 1000 plus the tip of 150 gives 1150 cents, which shows as $11.50.
    assertEquals("$11.50", shown.getDisplayTotal());

    Payment untipped = order.getPayments().get(1);
    // P2 has no tip, so its 250 cents show as $2.50.
    assertEquals("$2.50", display(new Transaction().setPayment(untipped).setCreatedTime(untipped.getCreatedTime())).getDisplayTotal());

    Refund refund = order.getRefunds().get(0);
    DisplayTransaction refunded = display(new Transaction().setRefund(refund).setCreatedTime(refund.getCreatedTime()));
    assertEquals("R1", refunded.getId());
    // The refund's 300 cents show as $3.00, and a refund transaction carries no payment.
    assertEquals("$3.00", refunded.getDisplayTotal());
    assertNull(refunded.getPayment());
  }

  @Test
  public void paymentPassedInAnIntentKeepsItsFields() {
    Intent intent = new Intent().putExtra("clover.intent.extra.PAYMENT",
        display(new Transaction().setPayment(order.getPayments().get(0)).setCreatedTime(1L)).getPayment());
    Parcel parcel = Parcel.obtain();
    intent.writeToParcel(parcel, 0);
    parcel.setDataPosition(0);
    Intent copy = Intent.CREATOR.createFromParcel(parcel);
    parcel.recycle();
    // The extras must use a class loader that knows Payment, set before the first extra is read.
    copy.setExtrasClassLoader(Payment.class.getClassLoader());

    Payment payment = copy.getParcelableExtra("clover.intent.extra.PAYMENT");
    assertEquals("P1", payment.getId());
    assertEquals(Long.valueOf(1000), payment.getAmount());
    assertEquals(Long.valueOf(150), payment.getTipAmount());
    // The transaction's createdTime of 1L does not touch the payment, which keeps its own fixture
    // time.
    assertEquals(Long.valueOf(1715000001000L), payment.getCreatedTime());
  }
}
