/*
 * Builds a resizable ArrayList from varargs, unlike the fixed-size list Arrays.asList returns.
 */
package com.calvotro.core.internal;

import java.util.ArrayList;
import java.util.Arrays;

public final class Lists {
  private Lists() {
  }

  @SafeVarargs
  public static <E> ArrayList<E> newArrayList(E... elements) {
    return new ArrayList<>(Arrays.asList(elements));
  }
}
