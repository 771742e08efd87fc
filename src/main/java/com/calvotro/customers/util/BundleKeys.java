/*
 * Shared names of intent extras for an audience customer's first name, last name and UUID,
 * customer edits and customer metadata. Sender and reader must use the same constant.
 */
package com.calvotro.customers.util;

public class BundleKeys {
  public static final String EXTRA_AUDIENCE_CUSTOMER_FIRST_NAME =
      "com.calvotro.intent.extra.AUDIENCE_CUSTOMER_FIRST_NAME";

  public static final String EXTRA_AUDIENCE_CUSTOMER_LAST_NAME =
      "com.calvotro.intent.extra.AUDIENCE_CUSTOMER_LAST_NAME";

  public static final String EXTRA_AUDIENCE_CUSTOMER_UUID =
      "com.calvotro.intent.extra.AUDIENCE_CUSTOMER_UUID";

  public static final String EXTRA_CUSTOMER_EDITED =
      "com.calvotro.intent.extra.CUSTOMER_EDITED";

  public static final String EXTRA_CUSTOMER_METADATA =
      "com.calvotro.intent.extra.CUSTOMER_METADATA";
}
