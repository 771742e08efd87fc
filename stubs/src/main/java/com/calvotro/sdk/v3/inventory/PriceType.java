// Stand-in for the platform SDK (com.calvotro.sdk): how an item is priced; stored by ordinal.
package com.calvotro.sdk.v3.inventory;

public enum PriceType {
  FIXED
}
