/*
 * Carries the HTTP status alongside a message, which is either the response body or a parse
 * error's message.
 */
package com.calvotro.common.http;

/**
 * The server answered with an error status or with a body that could not be read.
 */
public class JsonHttpClientException extends Exception {
    private final int statusCode;

    public JsonHttpClientException(int statusCode, String message) {
        super(message);
        this.statusCode = statusCode;
    }

    public int getStatusCode() {
        return statusCode;
    }
}
