// Stand-in for the platform SDK (com.calvotro.sdk): a host that holds the legacy Merchant.
package com.calvotro.sdk;

public interface MerchantSource {
  Merchant getMerchant();
}
