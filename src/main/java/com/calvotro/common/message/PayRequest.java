/*
 * Request naming a payment and the order it belongs to. createRequest fills those two fields and
 * leaves gatewayInfo null.
 */
package com.calvotro.common.message;

import com.calvotro.core.CoreBaseRequest;
import com.calvotro.core.api.payments.Payment;

import java.util.Map;

public class PayRequest extends CoreBaseRequest {
    public Payment payment;
    public String orderId;
    public Map<String, String> gatewayInfo;

    public static PayRequest createRequest(String orderId, Payment payment) {
        PayRequest request = new PayRequest();
        request.orderId = orderId;
        request.payment = payment;
        return request;
    }
}
