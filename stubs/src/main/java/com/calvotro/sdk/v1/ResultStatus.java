// Stand-in for the platform SDK (com.calvotro.sdk): the status a device service reports for a call.
package com.calvotro.sdk.v1;

public class ResultStatus {
  public static final int OK = 200;

  private int statusCode = OK;
  private String statusMessage = "OK";

  public ResultStatus() {
  }

  /** Set by a service; 4xx codes reach callers as ClientException, other failures as ServiceException. */
  public void setStatus(int statusCode, String statusMessage) {
    this.statusCode = statusCode;
    this.statusMessage = statusMessage;
  }

  public int getStatusCode() {
    return statusCode;
  }

  public String getStatusMessage() {
    return statusMessage;
  }

  public boolean isSuccess() {
    return statusCode >= 200 && statusCode < 300;
  }

  @Override
  public String toString() {
    return "ResultStatus{" + statusCode + " " + statusMessage + "}";
  }
}
