/*
 * Enumerates analytics timing names, with ACTIVITY_VISIBLE as its only constant.
 */
package com.calvotro.common2.ga;

/**
 * Names of the timings sent to analytics.
 */
public enum TimingName {
    ACTIVITY_VISIBLE
}
