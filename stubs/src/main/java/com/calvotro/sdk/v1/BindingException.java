// Stand-in for the platform SDK (com.calvotro.sdk): nothing serves a connector's service action.
package com.calvotro.sdk.v1;

public class BindingException extends Exception {
  public BindingException(String message) {
    super(message);
  }
}
