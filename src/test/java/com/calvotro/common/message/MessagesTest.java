/*
 * Checks that the message request factories serialise through the shared Json mapper into the
 * expected JSON fields. It also checks that an Employee's role and card lists are read from, and
 * written back to, an "elements" wrapper object. Every object goes through the json helper, so
 * assertions look up fields by their serialised names rather than through getters.
 */
package com.calvotro.common.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.calvotro.common.base.ClientItem;
import com.calvotro.common.base.PaymentWrapper;
import com.calvotro.core.api.taxrates.TaxableAmountRate;
import com.calvotro.core.api.tenders.MerchantTender;
import com.calvotro.sdk.Json;

import java.util.Collections;

import org.json.JSONObject;
import org.junit.Test;

public class MessagesTest {
  /**
   * Writes the object to a string with the Jackson mapper and re-parses it as an org.json object,
   * so the assertions see exactly the field names and values that would go over the wire.
   */
  private static JSONObject json(Object request) throws Exception {
    return new JSONObject(Json.mapper.writeValueAsString(request));
  }

  @Test
  public void requestsSerialiseWithTheirBaseFields() throws Exception {
    MerchantTender cash = new MerchantTender();
    cash.labelKey = MerchantTender.CASH;
    // The amount 1250 given here is what the serialised payment must report under "amount" in the
    // pay request.
    PaymentWrapper payment = new PaymentWrapper(1250, 100,
        Collections.singletonList(new TaxableAmountRate("T1", "Sales", 1000000L, 1150L)), 2000L, cash, null);
    JSONObject pay = json(PayRequest.createRequest("O1", payment.getPayment()));
    assertEquals("O1", pay.getString("orderId"));
    assertEquals(1250, pay.getJSONObject("payment").getLong("amount"));
    // Only the presence of these base request fields is asserted, not their values, because they
    // are not passed in by the test.
    assertTrue(pay.has("requestUuid") && pay.has("testing") && pay.has("async"));

    JSONObject receipt = json(SendReceipt.createRequest("O1", "a@b.c", null, true));
    assertEquals("a@b.c", receipt.getString("email"));
    // org.json's isNull is true both for an absent key and for an explicit JSON null, so this
    // accepts either form for the missing payment id.
    assertTrue(receipt.isNull("paymentId") && receipt.getBoolean("marketingAllowed"));
    // The longer overload carries a refund id; here a phone number is given instead of an email,
    // with marketing disallowed.
    assertEquals("R1", json(SendReceipt.createRequest("O1", null, "555", false, null, "R1", null)).getString("refundId"));

    assertEquals(300, json(TipAdjust.createRequest("P1", 300)).getLong("tip"));
    // A negative tip does not reach the JSON as a number; the "tip" field reads as null.
    assertTrue(json(TipAdjust.createRequest("P1", -5)).isNull("tip"));
    assertEquals("ICC", json(new VoidRequest("P1", "ICC")).getString("emvIccContainer"));
    ClientItem item = new ClientItem();
    item.name = "Tea";
    assertEquals("Tea", json(UpdateItemRequest.newInstance(item)).getJSONObject("item").getString("name"));
  }

  @Test
  public void employeeRolesAndCardsTravelWrappedInElements() throws Exception {
    // On the wire the roles and cards lists are each wrapped as {"elements":[...]}, but after
    // reading they are plain lists indexed directly on the Employee.
    Employee e = Json.mapper.readValue("{\"id\":\"E1\",\"name\":\"Ann\",\"roles\":{\"elements\":[{\"id\":\"R1\"}]},"
        + "\"employeeCards\":{\"elements\":[{\"id\":\"C1\",\"number\":\"6011\"}]}}", Employee.class);
    assertEquals("R1", e.roles.get(0).id);
    assertEquals("6011", e.employeeCards.get(0).number);
    // Serialising the Employee again must restore the wrapper shape, so the card id is found under
    // employeeCards.elements[0].
    JSONObject back = json(e);
    assertEquals("C1", back.getJSONObject("employeeCards").getJSONArray("elements").getJSONObject(0).getString("id"));
    assertFalse(back.getJSONObject("roles").isNull("elements"));
  }
}
