/*
 * Parses track 2 in the constructor; null or non-matching input throws IllegalArgumentException.
 */
package com.calvotro.common.cardreader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Magnetic track 2, ";PAN=YYMM...?": the expiry read from it. */
public class Track2 {
  /**
   * The PAN allows digits and '*' masks but no spaces. The first four digits after '=' become year
   * and month, so "=0207" gives year 2 and month 7.
   */
  private static final Pattern PATTERN = Pattern.compile(";?[0-9*]{1,19}=(\\d\\d)(\\d\\d).*");
  private final int year, month;

  public Track2(String track) {
    Matcher m = PATTERN.matcher(track == null ? "" : track);
    if (!m.matches()) {
      throw new IllegalArgumentException("not a track 2");
    }
    year = Integer.parseInt(m.group(1));
    month = Integer.parseInt(m.group(2));
  }

  public int getMonth() {
    return month;
  }

  public int getYear() {
    return year;
  }
}
