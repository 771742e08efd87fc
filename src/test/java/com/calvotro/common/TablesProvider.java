/*
 * Serves a content provider for tests from an in-memory SQLite database. register() installs it
 * under an authority through Robolectric and runs the given CREATE TABLE statements. Writes also
 * append a line to log, and awaitLog lets a test wait for writes made on other threads.
 */
package com.calvotro.common;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Test stand-in for a platform content provider: each table (the URI's first path segment) is an
 * in-memory SQLite table; query parameters such as the account are ignored. Writes are also logged.
 */
public class TablesProvider extends ContentProvider {
  /**
   * The list is synchronized because writes can arrive on background threads while the test thread
   * reads it.
   */
  public final List<String> log = Collections.synchronizedList(new ArrayList<String>());
  protected SQLiteDatabase db;

  /** Registers a provider of the given class for the authority and creates its tables. */
  public static <P extends TablesProvider> P register(Class<P> type, String authority, String... createTables) {
    // setupContentProvider creates the provider and runs onCreate, so db exists before the tables
    // are created.
    P provider = Robolectric.setupContentProvider(type, authority);
    for (String sql : createTables) {
      provider.db.execSQL(sql);
    }
    return provider;
  }

  public static TablesProvider register(String authority, String... createTables) {
    return register(TablesProvider.class, authority, createTables);
  }

  /**
   * Waits (up to 5 s) until at least count writes are logged, for writes made on other threads, and
   * a millisecond more, so that the rows they stamped are older than now.
   */
  public List<String> awaitLog(int count) throws InterruptedException {
    // The loop waits at most 100 × 50 ms, which is 5 s. It returns early once count entries are
    // present, and it does not fail on a timeout.
    for (int i = 0; i < 100 && log.size() < count; i++) {
      Thread.sleep(50);
    }
    Thread.sleep(1);
    return log;
  }

  @Override
  public boolean onCreate() {
    // Passing null creates an in-memory database, which starts empty for each provider.
    db = SQLiteDatabase.create(null);
    return true;
  }

  protected static String table(Uri uri) {
    return uri.getPathSegments().get(0);
  }

  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
    return db.query(table(uri), projection, selection, args, null, null, sortOrder);
  }

  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // db.insert returns the new row id, or -1 if the insert failed, and that number ends the
    // returned URI.
    Uri row = ContentUris.withAppendedId(uri, db.insert(table(uri), null, values));
    log.add("insert " + table(uri) + " " + values);
    return row;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] args) {
    int rows = db.update(table(uri), values, selection, args);
    log.add("update " + table(uri) + " " + values);
    return rows;
  }

  @Override
  public int delete(Uri uri, String selection, String[] args) {
    // Unlike insert and update, the delete is logged before it runs.
    log.add("delete " + table(uri));
    return db.delete(table(uri), selection, args);
  }

  @Override
  public String getType(Uri uri) {
    return null;
  }
}
