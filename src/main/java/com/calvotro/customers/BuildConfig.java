package com.calvotro.customers;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calvotro.customers";
  public static final String BUILD_TYPE = "releaseSigned";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 1154;
  public static final String VERSION_NAME = "1.0-1154";
}
