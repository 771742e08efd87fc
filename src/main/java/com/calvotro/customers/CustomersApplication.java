/*
 * Application class that adds nothing beyond the common base application.
 */
package com.calvotro.customers;

import com.calvotro.common2.CommonApplication;

public class CustomersApplication extends CommonApplication {
}
