package com.calvotro.core.api.servicecharge;

public class ServiceCharge {
    public String id;
    public String name;
    public boolean enabled;
    /**
     * Percent scaled by 10000: 125000 is 12.5%.
     */
    public Long percentageDecimal;
}
