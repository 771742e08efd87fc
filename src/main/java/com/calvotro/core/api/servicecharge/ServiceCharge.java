/*
 * Holds a service charge's id, name, enabled flag and scaled percentage; copy duplicates all four,
 * and since each is a String, boolean or Long, the copy shares nothing mutable.
 */
package com.calvotro.core.api.servicecharge;

public class ServiceCharge {
    public String id;
    public String name;
    public boolean enabled;
    /**
     * Percent scaled by 10000: 125000 is 12.5%.
     */
    public Long percentageDecimal;

    /**
     * A copy that later changes to this charge do not reach, for a request queued now.
     */
    public ServiceCharge copy() {
        ServiceCharge copy = new ServiceCharge();
        copy.id = id;
        copy.name = name;
        copy.enabled = enabled;
        copy.percentageDecimal = percentageDecimal;
        return copy;
    }
}
