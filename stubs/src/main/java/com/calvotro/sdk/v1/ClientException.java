// Stand-in for the platform SDK (com.calvotro.sdk): a service refused a request (4xx status).
package com.calvotro.sdk.v1;

public class ClientException extends Exception {
  public ClientException(String message) {
    super(message);
  }
}
