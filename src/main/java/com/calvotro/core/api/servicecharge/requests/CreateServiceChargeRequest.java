/*
 * Builds the body of a create request around a service charge, on top of the shared request
 * fields; createInstance stores a copy, so a null charge throws NullPointerException there.
 */
package com.calvotro.core.api.servicecharge.requests;

import com.calvotro.core.CoreBaseRequest;
import com.calvotro.core.api.servicecharge.ServiceCharge;

public class CreateServiceChargeRequest extends CoreBaseRequest {
    public ServiceCharge serviceCharge;

    public static CreateServiceChargeRequest createInstance(ServiceCharge serviceCharge) {
        CreateServiceChargeRequest request = new CreateServiceChargeRequest();
        // Queued requests are serialised later: each keeps the charge as it is now.
        request.serviceCharge = serviceCharge.copy();
        return request;
    }
}
