/*
 * Holds an order type's id and a flag, false by default, marking the default type.
 */
package com.calvotro.core.api.order_types;

public class OrderType {
    public String id;
    public boolean isDefault;
}
