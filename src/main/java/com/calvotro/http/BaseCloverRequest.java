/*
 * Holds the HTTP method and URL common to request types. Both are fixed when the request is
 * constructed.
 */
package com.calvotro.http;

public abstract class BaseCloverRequest {
    public enum Method { GET, POST, PUT, DELETE, HEAD }

    private final Method mMethod;
    private final String mUrl;

    protected BaseCloverRequest(Method method, String url) {
        mMethod = method;
        mUrl = url;
    }

    public Method getMethod() { return mMethod; }

    /** Absolute, or relative to the cloud base URI. */
    public String getUrl() { return mUrl; }
}
