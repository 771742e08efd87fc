// Stand-in for the platform SDK (com.calvotro.sdk): receives the answer of an asynchronous REST call.
package com.calvotro.sdk;

public interface EndpointCallback {
  void onSuccess(String body);

  void onFailure(int errorCode, String errorMessage, String exception);
}
