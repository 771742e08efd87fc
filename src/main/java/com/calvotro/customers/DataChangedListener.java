/*
 * Single-method callback for telling a listener that its data has changed.
 */
package com.calvotro.customers;

public interface DataChangedListener {
  void notifyOnDataChanged();
}
