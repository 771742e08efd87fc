/*
 * Holds the fields every request body shares; the boolean flags start false and the others start
 * null.
 */
package com.calvotro.core;

/**
 * Common part of the request bodies; the JSON names of these fields are read back by
 * CloverRequester.post(url, JSONObject).
 */
public class CoreBaseRequest {
  public String requestUuid;
  public Long requestTime;
  public String accountId;
  public boolean testing;
  public boolean async;
  public boolean encrypted;
}
