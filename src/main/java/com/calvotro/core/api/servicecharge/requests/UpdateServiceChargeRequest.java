/*
 * Builds the body of an update request around a service charge, on top of the shared request
 * fields; createInstance stores a copy, so a null charge throws NullPointerException there.
 */
package com.calvotro.core.api.servicecharge.requests;

import com.calvotro.core.CoreBaseRequest;
import com.calvotro.core.api.servicecharge.ServiceCharge;

public class UpdateServiceChargeRequest extends CoreBaseRequest {
    public ServiceCharge serviceCharge;

    public static UpdateServiceChargeRequest createInstance(ServiceCharge serviceCharge) {
        UpdateServiceChargeRequest request = new UpdateServiceChargeRequest();
        // Queued requests are serialised later: each keeps the charge as it is now.
        request.serviceCharge = serviceCharge.copy();
        return request;
    }
}
