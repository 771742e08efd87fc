/*
 * Lists the two report kinds, TAMPER and PIN_DISABLED.
 */
package com.calvotro.common.metrics;

/** Kind of a SecureReport, read by name from its "type" field. */
public enum SecureReportType {
  TAMPER, PIN_DISABLED
}
