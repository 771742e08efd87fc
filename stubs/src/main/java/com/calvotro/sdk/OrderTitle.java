// Stand-in for the platform SDK (com.calvotro.sdk): how orders are titled.
package com.calvotro.sdk;

public enum OrderTitle {
  NONE
}
