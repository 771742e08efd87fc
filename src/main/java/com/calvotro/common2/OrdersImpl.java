/*
 * Implements Orders over a CloverConnector supplied by the caller; the connector is kept for this
 * object's whole life.
 */
package com.calvotro.common2;

import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.sdk.Orders;

/**
 * The merchant's orders, reached through the clover connector's service binding.
 */
public class OrdersImpl implements Orders {
    private final CloverConnector connector;

    public OrdersImpl(CloverConnector connector) {
        this.connector = connector;
    }
}
