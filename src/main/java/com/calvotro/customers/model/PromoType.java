/*
 * The kinds of promotion whose name PromosUtil.startPromos sends as an intent extra.
 */
package com.calvotro.customers.model;

public enum PromoType {
  REAL_TIME
}
