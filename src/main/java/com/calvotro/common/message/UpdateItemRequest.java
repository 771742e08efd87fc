/*
 * Wraps one ClientItem in a request. newInstance stores the given item as is, including null,
 * without copying it.
 */
package com.calvotro.common.message;

import com.calvotro.common.base.ClientItem;
import com.calvotro.core.CoreBaseRequest;

public class UpdateItemRequest extends CoreBaseRequest {
    public ClientItem item;

    public static UpdateItemRequest newInstance(ClientItem item) {
        UpdateItemRequest request = new UpdateItemRequest();
        request.item = item;
        return request;
    }
}
