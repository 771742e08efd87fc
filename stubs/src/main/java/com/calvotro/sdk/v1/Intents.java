// Stand-in for the platform SDK (com.calvotro.sdk): intent values shared with the platform.
package com.calvotro.sdk.v1;

public final class Intents {
  private Intents() {
  }

  /** Sizes a remote view can be asked for (the code names none; common.views.RemoteViewsGroup sends one by name). */
  public enum RemoteViewSize {
    SMALL, LARGE
  }
}
