/*
 * Request to change the tip on a payment, where a tip that is not positive means no tip.
 */
package com.calvotro.common.message;

import com.calvotro.core.CoreBaseRequest;

public class TipAdjust {

    public static class TipAdjustResponse {}

    public static class TipAdjustRequest extends CoreBaseRequest {
        public String paymentId;
        public Long tip;
    }

    public static TipAdjustRequest createRequest(String paymentId, long tip) {
        TipAdjustRequest request = new TipAdjustRequest();
        request.paymentId = paymentId;
        // A tip of 250 is stored as Long 250, while 0 or a negative value such as -5 is stored as
        // null.
        if(tip > 0) {
            request.tip = tip;
        } else {
            //tip equal zero will remove the tip
            request.tip = null;
        }
        return request;
    }
}
