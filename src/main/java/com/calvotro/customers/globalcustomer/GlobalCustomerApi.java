/*
 * Fronts a remote customer service chosen at runtime. create checks which environment the app is
 * configured for and returns either a networked implementation or one that gives empty or null
 * results. The environment comes from a configuration target string and, for one target, from the
 * base URL in the auth result. Most operations are marked for worker threads, because the
 * networked implementation makes blocking HTTP calls.
 */
package com.calvotro.customers.globalcustomer;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.WorkerThread;

import com.calvotro.common2.CommonActivity;
import com.calvotro.config.CloverConfig;
import com.calvotro.customers.model.AudienceStatsData;
import com.calvotro.customers.model.Cohort;
import com.calvotro.sdk.util.CloverAuth;
import com.calvotro.sdk.v1.customer.Customer;

import java.util.List;
import java.util.UUID;

public abstract class GlobalCustomerApi {
  /**
   * @return whether this instance of the global customer api is enabled in the provided context
   */
  public static boolean enabled(Context context, CloverAuth.AuthResult authResult) {
    // Resolves the environment again on every call; nothing here caches it.
    return CloverEnvironment.from(context, authResult).supportsGlobalCustomerService();
  }

  /**
   * Create a GlobalCustomerApi instance
   */
  public static GlobalCustomerApi create(Context context, CloverAuth.AuthResult authResult) {
    // Callers always get a non-null instance, so they need not check enabled first; the disabled
    // variant still searches through the local connector.
    return enabled(context, authResult) ? new GlobalCustomerApiImpl(context, authResult) : new GlobalCustomerApiDisabledImpl();
  }

  /**
   * Gets customers for the given Clover IDs
   *
   * @param cloverCustomerIds a list of Clover Customer Ids to translate
   * @return the new list of customers
   */
  @WorkerThread
  public abstract List<GlobalCustomer> getCustomers(List<String> cloverCustomerIds);

  /**
   * Gets the audience customers of the current merchant for the given cohort
   */
  @WorkerThread
  public abstract List<Customer> getAudienceCustomers(Cohort cohort);

  /**
   * Gets stats for a customer
   */
  @WorkerThread
  public abstract GlobalCustomerStats getCustomerStats(String cloverCustomerId);

  /**
   * Search for customers matching the query
   */
  @WorkerThread
  public abstract List<Customer> searchCustomers(CommonActivity activity, String query);

  /**
   * Get the audience statistics of current merchant
   */
  @Nullable
  @WorkerThread
  public abstract AudienceStatsData getAudienceStats();

  /**
   * Associate customer with a global customer
   *
   * @param globalCustomerUuid global customer UUID
   * @param cloverCustomerId A clover customer ID
   */
  @WorkerThread
  public abstract void associateCustomer(UUID globalCustomerUuid, String cloverCustomerId);

  /**
   * Gets an Uri to the global customer's avatar
   * @param customer GlobalCustomer instance
   * @param size Size (width and height) of the avatar
   */
  @Nullable
  public abstract Uri getAvatarUri(GlobalCustomer customer, int size);

  /**
   * Maps the configured target to a deployment environment. That environment decides whether the
   * remote service is used and whether its base URI may be overridden locally.
   */
  enum CloverEnvironment {
    US, EU, SANDBOX, SANDBOXDEV, STAGING, DEV, DEV2, DEV3, UNKNOWN;

    @NonNull
    public static CloverEnvironment from(Context context, CloverAuth.AuthResult authResult) {
      CloverConfig cloverConfig = CloverConfig.instance(context);
      String target = cloverConfig.getTarget();

      // A missing target is treated as UNKNOWN, which disables the service.
      if (target == null) {
        return UNKNOWN;
      }

      switch (target) {
        case "dev_stg1":
        case "stg1":
          return STAGING;
        case "prod_us":
          return US;
        case "prod_eu":
          return EU;
        // One target covers several environments, so the auth result's base URL is checked against
        // known host names in turn; a URL that matches none of them yields UNKNOWN.
        case "dev1":
          String baseUrl = authResult.baseUrl;
          if (baseUrl.contains("apisandbox.dev.calvotro.com")) {
            return SANDBOX;
          } else if (baseUrl.contains("apisandboxdev.dev.calvotro.com")) {
            return SANDBOXDEV;
          } else if (baseUrl.contains("apidev1.dev.calvotro.com")) {
            return DEV;
          } else if (baseUrl.contains("apidev2.dev.calvotro.com")) {
            return DEV2;
          } else if (baseUrl.contains("apidev3.dev.calvotro.com")) {
            return DEV3;
          } else {
            return UNKNOWN;
          }
      }

      // Any other target string falls through to UNKNOWN.
      return UNKNOWN;
    }

    public boolean supportsGlobalCustomerService() {
      // EU, SANDBOXDEV and UNKNOWN return false, so create hands out the disabled implementation
      // for them.
      return this == US || this == SANDBOX || this == STAGING || this == DEV || this == DEV2 || this == DEV3;
    }

    public boolean supportsLocalServerConfig() {
      // Uses the same set minus US, so the US environment never reads the override file.
      return this == SANDBOX || this == STAGING || this == DEV || this == DEV2 || this == DEV3;
    }
  }
}
