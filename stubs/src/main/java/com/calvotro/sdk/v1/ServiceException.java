// Stand-in for the platform SDK (com.calvotro.sdk): a service failed a request (other failure status).
package com.calvotro.sdk.v1;

public class ServiceException extends Exception {
  public ServiceException(String message) {
    super(message);
  }
}
