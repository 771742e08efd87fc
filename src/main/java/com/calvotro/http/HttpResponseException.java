/*
 * Adds the response body text to Apache's HttpResponseException, which already holds the status
 * code and uses the reason phrase as its message.
 */
package com.calvotro.http;

/**
 * A non-2xx answer: its status code, reason phrase (the message) and body, when it could be read.
 */
public class HttpResponseException extends org.apache.http.client.HttpResponseException {
    private final String mBody;

    public HttpResponseException(int statusCode, String reasonPhrase, String body) {
        super(statusCode, reasonPhrase);
        mBody = body;
    }

    public String getBody() { return mBody; }
}
