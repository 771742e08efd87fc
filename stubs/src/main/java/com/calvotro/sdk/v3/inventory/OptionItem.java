// Stand-in for the platform SDK (com.calvotro.sdk): the link of an option to an item (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.sdk.v3.base.Reference;
import com.calvotro.stubs.sdk.JsonRecord;

public class OptionItem extends JsonRecord {
  public Reference getOption() {
    return rec("option", Reference::new);
  }

  public Reference getItem() {
    return rec("item", Reference::new);
  }

  public OptionItem setOption(Reference option) {
    return set("option", option);
  }

  public OptionItem setItem(Reference item) {
    return set("item", item);
  }
}
