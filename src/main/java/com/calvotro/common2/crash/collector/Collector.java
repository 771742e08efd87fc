/*
 * One source of crash-report entries: collect returns name-to-string pairs and may throw any
 * exception.
 */
package com.calvotro.common2.crash.collector;

import android.content.Context;

import java.util.Map;

/** Gathers one kind of crash-report data, as named entries. */
public interface Collector {
  Map<String, String> collect(Context context) throws Exception;
}
