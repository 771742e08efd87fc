/*
 * Parses track 1 in the constructor; null or non-matching input throws IllegalArgumentException.
 */
package com.calvotro.common.cardreader;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Magnetic track 1, "%BPAN^NAME^YYMM...?": the expiry read from it. */
public class Track1 {
  /**
   * The PAN may hold digits, '*' masks and spaces. The two digit pairs after the second caret
   * become year and month without range checks, so digits "9913" give year 99 and month 13.
   */
  private static final Pattern PATTERN = Pattern.compile("%?B[0-9* ]{1,19}\\^[^^]*\\^(\\d\\d)(\\d\\d).*");
  private final int year, month;

  public Track1(String track) {
    Matcher m = PATTERN.matcher(track == null ? "" : track);
    if (!m.matches()) {
      throw new IllegalArgumentException("not a track 1");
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
