/*
 * Names the two analytic event kinds, errors and traces.
 */
package com.calvotro.common.analytics;

/** Kind of an analytic event; stored by name in AnalyticMessage. */
public enum AnalyticType {
  ERROR, TRACE
}
