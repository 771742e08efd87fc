/*
 * A Properties map of crash-report entries whose store overload passes a null comment, so only the
 * timestamp line that Properties.store always writes comes before the entries.
 */
package com.calvotro.common2.crash;

import java.io.IOException;
import java.io.Writer;
import java.util.Properties;

/** The entries of a crash report, stored and loaded in the properties text format. */
public class DataMap extends Properties {
  public void store(Writer writer) throws IOException {
    store(writer, null);
  }
}
