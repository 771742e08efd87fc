/*
 * Holds the request for sending a receipt for an order, by email or phone, and its two factory
 * methods.
 */
package com.calvotro.common.message;

import com.calvotro.core.CoreBaseRequest;

public class SendReceipt {

    public static class SendReceiptRequest extends CoreBaseRequest {

        public String orderId;
        public String paymentId;
        public String refundId;
        public String creditId;
        public String email;
        public String phone;
        public boolean marketingAllowed;
    }

    /**
     * Delegates to the full factory, leaving paymentId, refundId and creditId null.
     */
    public static SendReceiptRequest createRequest(String orderId, String email, String phone, boolean marketingAllowed) {
        return createRequest(orderId, email, phone, marketingAllowed, null, null, null);
    }

    /**
     * Copies each argument into its matching field, with nulls passed through unchanged.
     */
    public static SendReceiptRequest createRequest(String orderId, String email, String phone, boolean marketingAllowed, String paymentId, String refundId, String creditId) {
        SendReceiptRequest request = new SendReceiptRequest();
        request.orderId = orderId;
        request.email = email;
        request.phone = phone;
        request.marketingAllowed = marketingAllowed;
        request.paymentId = paymentId;
        request.refundId = refundId;
        request.creditId = creditId;
        return request;
    }

}
