/*
 * Stores raw bytes per key as files located through Cache.fileFor, writing each entry to a
 * temporary sibling file and then renaming it into place. When fileFor gives no file (disk cache
 * off or no directory), put does nothing and getFileInputStream returns null.
 */
package com.calvotro.common2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/** Cache of raw bytes, each entry drained from a stream into its own file. */
public class ByteArrayCache extends Cache {
  public static class ByteArrayCacheParams extends CacheParams {
  }

  public ByteArrayCache(CacheParams params) {
    super(params);
  }

  /**
   * Replaces key's entry with everything read from in. If reading fails, the key is left without
   * an entry. The stream is not closed.
   */
  public void put(String key, InputStream in) {
    File file = fileFor(key);
    if (file == null) {
      return;
    }
    // The old entry is removed before writing, so a failed copy or rename leaves no entry rather
    // than the old one.
    file.delete();
    file.getParentFile().mkdirs();
    // Copying into a ".tmp" sibling means the key's own file name appears only after the whole
    // stream has been copied, so getFileInputStream does not open a partly written entry.
    File tmp = new File(file.getPath() + ".tmp");
    try (OutputStream out = new FileOutputStream(tmp)) {
      byte[] buf = new byte[8192];
      // Copies in 8192-byte chunks until read returns -1; only the end of the stream ends the
      // loop.
      for (int n; (n = in.read(buf)) != -1; ) {
        out.write(buf, 0, n);
      }
    } catch (IOException e) {
      tmp.delete();
      return;
    }
    // If the rename fails, the temporary copy is dropped and the key has no entry.
    if (!tmp.renameTo(file)) {
      tmp.delete();
    }
  }

  /** @return a stream over key's entry, or null when there is none. */
  public FileInputStream getFileInputStream(String key) {
    File file = fileFor(key);
    try {
      // isFile rules out both a missing path and a directory; the caller owns the returned stream
      // and must close it.
      return file != null && file.isFile() ? new FileInputStream(file) : null;
    } catch (FileNotFoundException e) {
      return null;
    }
  }
}
