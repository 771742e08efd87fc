/*
 * Counts bytes as they pass through read and skip, and throws once the running total exceeds
 * maxBytes; getTotalRead reports the count so far.
 */
package com.calvotro.common2.printer;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/** Passes a stream through, failing with an IOException once more than maxBytes are read. */
public class LimitedSizeInputStream extends FilterInputStream {
  private final long maxBytes;
  private long totalRead;

  public LimitedSizeInputStream(InputStream in, long maxBytes) {
    super(in);
    this.maxBytes = maxBytes;
  }

  @Override
  public int read() throws IOException {
    int b = super.read();
    // A byte read counts as one, end of stream as nothing.
    count(b < 0 ? -1 : 1);
    return b;
  }

  @Override
  public int read(byte[] buf, int off, int len) throws IOException {
    int n = super.read(buf, off, len);
    // FilterInputStream's read(byte[]) calls this method, so whole-buffer reads are counted here
    // too.
    count(n);
    return n;
  }

  @Override
  public long skip(long n) throws IOException {
    long skipped = super.skip(n);
    count(skipped);
    return skipped;
  }

  private void count(long n) throws IOException {
    if (n > 0) {
      // Reaching exactly maxBytes is allowed, and the throw comes after the bytes are already in
      // the caller's buffer.
      totalRead += n;
      if (totalRead > maxBytes) {
        throw new IOException("more than " + maxBytes + " bytes");
      }
    }
  }

  public long getTotalRead() {
    return totalRead;
  }
}
