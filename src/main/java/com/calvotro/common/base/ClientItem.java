/*
 * Three public fields, each left null when not set.
 */
package com.calvotro.common.base;

/** Inventory item as sent in an UpdateItemRequest (Jackson POJO). */
public class ClientItem {
  public String id;
  public String name;
  public Long price;
}
