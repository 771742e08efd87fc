/*
 * Maps cache keys to files in one configured directory, optionally naming each file by the hex
 * SHA-1 of its key. Subclasses read and write entries only through fileFor, and a null from it
 * means no disk cache, which callers treat as "no entry".
 */
package com.calvotro.common2;

import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** A keyed cache whose entries are files in a directory (disk cache only). */
public abstract class Cache {
  public static class CacheParams {
    public File diskCacheDir;
    public boolean diskCacheEnabled;
    public boolean memoryCacheEnabled;
    /** Names files by the SHA-1 of the key, so that any key (e.g. a URL) is a valid name. */
    public boolean hashDiskFileNames;
  }

  protected final CacheParams params;

  protected Cache(CacheParams params) {
    this.params = params;
  }

  /** The file of key's entry, or null when there is no disk cache. */
  protected File fileFor(String key) {
    // Either switch being off, or a missing directory, disables every disk entry.
    if (!params.diskCacheEnabled || params.diskCacheDir == null) {
      return null;
    }
    return new File(params.diskCacheDir, params.hashDiskFileNames ? sha1(key) : key);
  }

  /** @return true if an entry was deleted. */
  public boolean remove(String key) {
    File file = fileFor(key);
    // False both when there is no disk cache and when no file existed to delete.
    return file != null && file.delete();
  }

  private static String sha1(String key) {
    try {
      byte[] digest = MessageDigest.getInstance("SHA-1").digest(key.getBytes(StandardCharsets.UTF_8));
      // Signum 1 reads the 20 digest bytes as a non-negative number. %040x pads it to 40 hex
      // digits, so leading zero bytes survive; for example, a digest starting 0x00 0x0a gives a
      // name starting "000a".
      return String.format("%040x", new BigInteger(1, digest));
    } catch (NoSuchAlgorithmException e) {
      // Every Java platform is required to provide SHA-1, so this branch is not expected to be
      // reached.
      throw new IllegalStateException(e);
    }
  }
}
