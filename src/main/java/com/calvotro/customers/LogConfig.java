package com.calvotro.customers;

/**
 * DEBUG is a compile-time constant, so code guarded by it is kept or dropped when compiled.
 */
public final class LogConfig {

  /**
   * Whether debug mode is enabled.
   */
  public static final boolean DEBUG = true;
}
