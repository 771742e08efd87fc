/*
 * The customer groupings a CohortListing is tagged with.
 */
package com.calvotro.customers.model;

public enum Cohort {
  ALL,
  AUDIENCE,
  REGULAR,
  VIP
}
