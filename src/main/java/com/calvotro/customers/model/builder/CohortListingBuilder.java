/*
 * Fluent builder for CohortListing. The cohort is fixed at construction, and each with method sets
 * one field and returns the builder for chaining. create hands the builder to the CohortListing
 * constructor, which copies its current values.
 */
package com.calvotro.customers.model.builder;

import android.support.annotation.NonNull;

import com.calvotro.customers.model.Cohort;
import com.calvotro.customers.model.CohortListing;

public class CohortListingBuilder {
  private Cohort cohortType;
  private long count = 0;
  private String description = "";
  private String name = "";

  public CohortListingBuilder(@NonNull Cohort cohortType) {
    this.cohortType = cohortType;
  }

  /**
   * Each call makes a new listing, so one builder can produce several listings with different
   * values.
   */
  public CohortListing create() {
    return new CohortListing(this);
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

  public CohortListingBuilder withCount(long count) {
    this.count = count;
    return this;
  }

  public CohortListingBuilder withDescription(@NonNull String description) {
    this.description = description;
    return this;
  }

  public CohortListingBuilder withName(@NonNull String name) {
    this.name = name;
    return this;
  }
}
