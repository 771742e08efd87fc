// Stand-in for the platform SDK (com.calvotro.sdk): the service-plan modules a merchant can have.
package com.calvotro.sdk.v1.merchant;

public enum Module {
  ORDERS,
  ORDER_TYPES,
  BAR_TAB_MANAGEMENT,
  ITEM_MODIFIERS,
  ITEM_VARIANTS,
  ORDER_PRINTERS,
  SERVICE_CHARGES,
  WEIGH_PER_UNIT_ITEMS,
  COMBINE_ASSIGN_ORDERS,
  ITEM_EXCHANGES
}
