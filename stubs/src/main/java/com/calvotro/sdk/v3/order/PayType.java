// Stand-in for the platform SDK (com.calvotro.sdk): how an order is being paid when it is split.
package com.calvotro.sdk.v3.order;

public enum PayType {
  SPLIT_GUEST, SPLIT_ITEM
}
