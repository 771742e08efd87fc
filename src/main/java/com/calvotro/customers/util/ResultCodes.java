/*
 * Custom activity result code; 1 does not clash with RESULT_OK or RESULT_CANCELED.
 */
package com.calvotro.customers.util;

public class ResultCodes {
  public static final int RESULT_DELETED = 1;
}
