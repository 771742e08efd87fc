/*
 * Maps a connector name to a newly constructed connector of the matching type. Every connector
 * gets the same context, account and connection listener.
 */
package com.calvotro.common2;

import android.accounts.Account;
import android.content.Context;

import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.common2.shift.ShiftConnector;
import com.calvotro.sdk.v1.ServiceConnector;
import com.calvotro.sdk.v1.customer.CustomerConnector;
import com.calvotro.sdk.v3.employees.EmployeeConnector;
import com.calvotro.sdk.v3.order.OrderConnector;

/**
 * Makes a new, unconnected connector for a service name (CommonActivity's *_CONNECTOR names); null
 * for a name it does not know.
 */
public final class ServiceConnectorFactory {
    /**
     * Private constructor, so the class has no instances.
     */
    private ServiceConnectorFactory() {}

    /**
     * A null name throws NullPointerException, because a String switch calls hashCode; an unknown
     * name returns null, so callers must check.
     */
    public static ServiceConnector getConnector(Context context, Account account, String name, ServiceConnector.OnServiceConnectedListener listener) {
        // Case labels must be compile-time constants, so CommonActivity's *_CONNECTOR names are
        // constant strings, and two equal values among them would not compile.
        switch (name) {
            case CommonActivity.EMPLOYEE_CONNECTOR:
                return new EmployeeConnector(context, account, listener);
            case CommonActivity.CLOVER_CONNECTOR:
                return new CloverConnector(context, account, listener);
            case CommonActivity.ORDER_CONNECTOR:
                return new OrderConnector(context, account, listener);
            case CommonActivity.CUSTOMER_CONNECTOR:
                return new CustomerConnector(context, account, listener);
            case CommonActivity.SHIFT_CONNECTOR:
                return new ShiftConnector(context, account, listener);
            default:
                return null;
        }
    }
}
