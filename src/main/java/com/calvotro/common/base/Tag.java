/*
 * Plain data holder for a tag's uuid, name, deleted flag and reporting visibility.
 */
package com.calvotro.common.base;

public class Tag {
  public String uuid;
  public String name;
  public boolean deleted;
  public boolean showInReporting;
}
