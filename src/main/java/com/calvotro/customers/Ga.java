/*
 * Holds string names for analytics actions, labels and the promos category, plus integer indexes
 * for custom dimensions attached to tracked events.
 */
package com.calvotro.customers;

public class Ga {

  /**
   * Shared placeholder text for a dimension whose value isn't available.
   */
  public static final String DIMENSION_VALUE_UNKNOWN = "Unknown";

  // Put more actions here as needed.
  public static final String ACTION_TAP_SEND_PROMO = "tapSendPromo";
  public static final String ACTION_TAP_INSTALL_OR_LAUNCH_PROMOS = "tapToInstallOrLaunchPromos";
  public static final String ACTION_TAP_CLOSE_INSTALL_DIALOG_X = "tapCloseInstallDialogX";

  // Labels.
  public static final String LABEL_TAP_INSTALL_OR_LAUNCH_PROMOS = "Tap to Install or Launch Promos";
  public static final String LABEL_TAP_X_TO_CLOSE_PROMOS_DIALOG = "Tap X to Close Promos Dialog";
  public static final String LABEL_TAP_SEND_PROMO = "Tap Send Promo";

  // Categories.
  public static final String CATEGORY_PROMOS = "promos";

  // Custom Dimensions.
  public static final int DIMENSION_MERCHANT_ID            = 1;
  /**
   * Dimension indexes run from 1 to 10 with no gap or repeat, so each slot carries one kind of
   * value.
   */
  public static final int DIMENSION_EMPLOYEE_ID            = 2;
  public static final int DIMENSION_DEVICE_SERIAL          = 3;
  public static final int DIMENSION_SEARCH_TERMS           = 4;
  public static final int DIMENSION_APP_ID                 = 5;
  public static final int DIMENSION_CURRENT_SUBSCRIPTION_ID = 6;
  public static final int DIMENSION_TARGET_SUBSCRIPTION_ID = 7;
  public static final int DIMENSION_POSITION               = 8;
  public static final int DIMENSION_MERCHANT_PLAN_ID       = 9;
  public static final int DIMENSION_APP_NAME = 10;

}
