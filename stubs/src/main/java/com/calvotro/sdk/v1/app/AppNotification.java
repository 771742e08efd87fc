// Stand-in for the platform SDK (com.calvotro.sdk): a notification the platform sends to an app.
package com.calvotro.sdk.v1.app;

public class AppNotification {
  public final String appEvent;
  public final String payload;

  public AppNotification(String appEvent, String payload) {
    this.appEvent = appEvent;
    this.payload = payload;
  }
}
