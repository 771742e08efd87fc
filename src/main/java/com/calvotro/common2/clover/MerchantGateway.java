/*
 * Wraps a gateway JSON object and reads single fields from it with fallbacks instead of
 * exceptions; the object is kept by reference.
 */
package com.calvotro.common2.clover;

import org.json.JSONObject;

/**
 * The merchant's payment gateway as stored in the Clover data bundle (JSON, the fields of
 * clover.v3.Gateway).
 */
public class MerchantGateway {
    private final JSONObject json;

    public MerchantGateway(JSONObject json) {
        this.json = json;
    }

    /**
     * Null when the gateway has no key info object.
     */
    public JSONObject getKeyInfo() {
        return json.optJSONObject("keyInfo");
    }

    public boolean isSupportsTipAdjust() {
        // A missing field reads as false rather than throwing.
        return json.optBoolean("supportsTipAdjust", false);
    }
}
