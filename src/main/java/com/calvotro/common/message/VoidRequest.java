/*
 * Request to void a payment by its id, optionally with an EMV ICC container string. Any field a
 * constructor does not take stays null.
 */
package com.calvotro.common.message;

import com.calvotro.core.CoreBaseRequest;

public class VoidRequest extends CoreBaseRequest {
    public String paymentId;

    public String emvIccContainer;

    public VoidRequest() {
    }

    public VoidRequest(String paymentId) {
        this.paymentId = paymentId;
    }

    public VoidRequest(String paymentId, String emvIccContainer) {
        this.paymentId = paymentId;
        this.emvIccContainer = emvIccContainer;
    }
}
