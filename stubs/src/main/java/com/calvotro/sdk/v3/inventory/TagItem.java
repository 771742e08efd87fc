// Stand-in for the platform SDK (com.calvotro.sdk): the link of a tag to an item (v3 record).
package com.calvotro.sdk.v3.inventory;

import com.calvotro.stubs.sdk.JsonRecord;

public class TagItem extends JsonRecord {
  public Item getItem() {
    return rec("item", Item::new);
  }

  public Tag getTag() {
    return rec("tag", Tag::new);
  }

  public TagItem setItem(Item item) {
    return set("item", item);
  }

  public TagItem setTag(Tag tag) {
    return set("tag", tag);
  }
}
