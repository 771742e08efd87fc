/*
 * Holds an immutable summary of one customer group: its Cohort, count, description and name. The
 * values are copied from a CohortListingBuilder, which supplies 0 and empty strings for anything
 * not set.
 */
package com.calvotro.customers.model;

import com.calvotro.customers.model.builder.CohortListingBuilder;

public class CohortListing {
  private final Cohort cohortType;
  private final long count;
  private final String description;
  private final String name;

  public CohortListing(CohortListingBuilder builder) {
    this.cohortType = builder.getCohortType();
    this.count = builder.getCount();
    this.description = builder.getDescription();
    this.name = builder.getName();
  }

  public Cohort getCohortType() {
    return cohortType;
  }

  public long getCount() {
    return count;
  }

  public String getDescription() {
    return description;
  }

  public String getName() {
    return name;
  }
}
