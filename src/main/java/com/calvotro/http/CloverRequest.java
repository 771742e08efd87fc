/*
 * Carries the options for one cloud request. They are public fields set by the caller and read
 * back through getters, with the method and URL fixed by BaseCloverRequest.
 */
package com.calvotro.http;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.json.JSONObject;

/**
 * A request for CloverRequester. A POST or PUT carries one of jsonRequest, body or httpEntity;
 * CloverRequester uses the first that is set, in that order.
 */
public class CloverRequest extends BaseCloverRequest {
    public String accountId;
    public boolean testing;
    public boolean encrypted;
    public JSONObject jsonRequest;
    public String body;
    public HttpEntity httpEntity;
    /** Replaces the JSON Content-Type of a POST or PUT when set. */
    public String contentType;
    public Header[] optionalHeaders;

    /**
     * Every other option starts as null or false until the caller sets it.
     */
    public CloverRequest(Method method, String url) { super(method, url); }

    public String getAccountId() { return accountId; }

    public boolean isTesting() { return testing; }

    public boolean getEncrypted() { return encrypted; }

    public JSONObject getJsonRequest() { return jsonRequest; }

    public String getBody() { return body; }

    public HttpEntity getHttpEntity() { return httpEntity; }

    public String getContentType() { return contentType; }

    public Header[] getOptionalHeaders() { return optionalHeaders; }
}
