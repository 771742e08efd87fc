// Stand-in for the platform SDK (com.calvotro.sdk): a merchant or device setting (v3 JSON).
package com.calvotro.sdk.v3.merchant;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

public class Setting extends JsonRecord {
  public String getName() {
    return str("name");
  }

  public String getValue() {
    return str("value");
  }

  public Reference getDevice() {
    return rec("device", Reference::new);
  }

  public Reference getMerchantRef() {
    return rec("merchantRef", Reference::new);
  }

  public boolean isNotNullDevice() {
    return notNull("device");
  }

  public boolean isNotNullMerchantRef() {
    return notNull("merchantRef");
  }
}
