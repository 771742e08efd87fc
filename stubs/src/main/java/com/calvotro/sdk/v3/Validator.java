// Stand-in for the platform SDK (com.calvotro.sdk): a record that checks its own constraints.
package com.calvotro.sdk.v3;

public interface Validator {
  void validate();
}
