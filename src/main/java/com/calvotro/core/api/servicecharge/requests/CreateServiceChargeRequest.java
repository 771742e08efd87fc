package com.calvotro.core.api.servicecharge.requests;

import com.calvotro.core.CoreBaseRequest;
import com.calvotro.core.api.servicecharge.ServiceCharge;

public class CreateServiceChargeRequest extends CoreBaseRequest {
    public ServiceCharge serviceCharge;

    public static CreateServiceChargeRequest createInstance(ServiceCharge serviceCharge) {
        CreateServiceChargeRequest request = new CreateServiceChargeRequest();
        request.serviceCharge = serviceCharge;
        return request;
    }
}
