/*
 * Holds a service charge's id and an amount, either of which may be null.
 */
package com.calvotro.core.api.servicecharge;

public class ServiceChargeAmount {
    public String id;
    public Long amount;
}
