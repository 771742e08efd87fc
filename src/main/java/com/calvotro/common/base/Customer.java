/*
 * Plain data holder for one customer: names, an id, a marketing-consent flag and lists of phone
 * numbers, email addresses, postal addresses and orders, each list element being one of the nested
 * types. All fields are public and unvalidated, so any field or list may be null. Address is the
 * only nested type with behavior, turning its parts into a multi-line display string.
 * CustomerResponse wraps one Customer, and CustomerCard keeps an id and last four digits.
 */
package com.calvotro.common.base;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.List;

/**
 * A customer of a given merchant account.
 */
public class Customer {

    public String firstName;
    public String lastName;
    public String id;
    public boolean marketingAllowed;

    public List<PhoneNumber> phoneNumbers;
    public List<EmailAddress> emailAddresses;
    public List<Address> addresses;
    public List<CustomerOrder> orders;

    public static class PhoneNumber implements Serializable {
        public String id;
        public String phoneNumber;
    }

    public static class CustomerOrder {
        public Timestamp createdTime;
        public Timestamp deletedTimestamp;
        public String uuid;
        public Timestamp modifiedTime;
        /**
         * Boxed, so an order total can be null as well as zero.
         */
        public Long total;
    }

    public static class CustomerCard{
        public String id;
        public String last4;
    }

    public static class CustomerResponse {
        public Customer customer;
    }

    public static class EmailAddress implements Serializable {
        public String id;
        public String emailAddress;
    }

    public static class Address implements Serializable {
        public String id;
        public String name;
        public String address1;
        public String address2;
        public String address3;
        public String city;
        public String state;
        public String zip;
        public String country;

        @Override
        public String toString() {
            // Worked trace: address1 "1 Main St", blank address2 and address3, city "Springfield",
            // state "IL", zip "62701" gives "1 Main St\nSpringfield, IL 62701"; if every street
            // line is blank, the result starts with the newline.
            String addressString = "";
            // The ", " is added only when a later address line is non-blank, so no trailing
            // separator is left after the last line.
            if (address1 != null && !address1.trim().equals(""))
                addressString = addressString.concat(address1)
                        + ((address2 == null || address2.trim().equals(""))
                                && (address3 == null || address3.trim().equals("")) ? "" : ", ");
            if (address2 != null && !address2.trim().equals(""))
                addressString = addressString.concat(address2)
                        + ((address3 == null || address3.trim().equals("")) ? "" : ", ");
            if (address3 != null && !address3.trim().equals(""))
                addressString = addressString.concat(address3);
            // A present city always gets ", " after it and a present state always gets a space,
            // whether or not state or zip follow.
            if (city != null && !city.trim().equals(""))
                addressString = addressString.concat("\n" + city) + ", ";
            if (state != null && !state.trim().equals(""))
                addressString = addressString.concat(state) + " ";
            if (zip != null && !zip.trim().equals(""))
                addressString = addressString.concat(zip);

            return addressString;
        }
    }

}
