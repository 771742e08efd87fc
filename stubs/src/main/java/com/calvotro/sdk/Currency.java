// Stand-in for the platform SDK (com.calvotro.sdk): merchant currencies; each name is its ISO 4217 code.
package com.calvotro.sdk;

public enum Currency {
  USD
}
