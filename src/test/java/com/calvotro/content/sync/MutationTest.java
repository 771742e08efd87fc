/*
 * Tests Mutation, the record of one pending change to a view row. A mutation is built from a type
 * and JSON contents, stored as ContentValues, and read back. Its timestamps are formatted and
 * parsed as UTC text with millisecond precision. The last test runs format-then-parse from four
 * threads at once and counts any result that does not match.
 */
package com.calvotro.content.sync;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import android.content.ContentValues;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Test;

public class MutationTest {

  @Test
  public void mutationRowsRoundTrip() {
    // The arguments are the view name, the item uuid, a third value left null here, then the new
    // and the old content as JSON text.
    Mutation built = Mutation.Type.UPDATE.build("items", "U1", null,
        "{\"name\":\"Tea\",\"price\":250,\"tax\":1.5,\"sold\":true,\"note\":null}", "{\"name\":\"Te\"}");
    ContentValues values = new ContentValues();
    built.toValues(values);
    // A newly built mutation has no _ID. One is added by hand to imitate a stored row.
    assertFalse(values.containsKey(BaseColumns._ID));
    values.put(BaseColumns._ID, 5L);

    Mutation row = Mutation.fromValues(values);
    assertEquals(Long.valueOf(5), row.getId());
    assertEquals(Mutation.Type.UPDATE, row.getType());
    assertEquals(Mutation.State.PENDING, row.getState());
    assertEquals("items", row.getViewName());
    assertEquals("U1", row.getItemUuid());
    long age = System.currentTimeMillis() - Mutation.parseDateTime(row.getDateTime()).getTime();
    // The stored time is the build time, so less than a whole minute has passed by the time it is
    // read.
    assertEquals(0, age / 60000);

    ContentValues content = new ContentValues();
    row.getNewContentValues(content);
    assertEquals("Tea", content.get("name"));
    // Whole JSON numbers come back as Long, and fractional ones as Double.
    assertEquals(250L, content.get("price"));
    assertEquals(1.5, content.get("tax"));
    assertEquals(true, content.get("sold"));
    assertNull(content.get("note"));
    // All five keys are present, including the explicit null for note.
    assertEquals(5, content.size());
    row.getOldContentValues(content);
    // Filling the same ContentValues with the old content leaves only its one key, so the earlier
    // five are not kept.
    assertEquals(1, content.size());
  }

  @Test
  public void buildChecksContentPerType() {
    // A DELETE build returns a mutation with no new content.
    assertNull(Mutation.Type.DELETE.build("items", "U1", "x", null, "{}").getNewContent());
    try {
      // An INSERT built with these two "{}" contents is rejected with IllegalArgumentException.
      Mutation.Type.INSERT.build("items", "U1", null, "{}", "{}");
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // An UPDATE with no content at all is rejected.
      Mutation.Type.UPDATE.build("items", "U1", null, null, null);
      fail();
    } catch (IllegalArgumentException expected) {
    }
    try {
      // Empty values are missing the required columns, and reading them fails with a
      // NullPointerException.
      Mutation.fromValues(new ContentValues());
      fail();
    } catch (NullPointerException expected) {
    }
  }

  @Test
  public void timesAreUtcMilliseconds() {
    assertEquals("1970-01-01 00:00:00.000", Mutation.formatDateTime(0));
    assertEquals(1709294400250L, Mutation.parseDateTime("2024-03-01 12:00:00.250").getTime());
    // Text that cannot be parsed gives the epoch, time 0, rather than an exception.
    assertEquals(0L, Mutation.parseDateTime("yesterday").getTime());
  }

  @Test
  public void timesFormatAndParseOnManyThreadsAtOnce() throws Exception {
    ExecutorService pool = Executors.newFixedThreadPool(4);
    List<Future<Integer>> wrong = new ArrayList<>();
    for (int t = 0; t < 4; t++) {
      // Each thread starts a day and 123 ms apart, and steps by 1001 ms, so the seconds and
      // milliseconds keep changing across round trips.
      long base = 1709294400250L + t * 86_400_123L;
      wrong.add(pool.submit(() -> {
        int count = 0;
        for (int i = 0; i < 2000; i++) {
          // Each round trip must return exactly the input time. Any mismatch is counted, and all
          // four counts must be zero.
          if (Mutation.parseDateTime(Mutation.formatDateTime(base + i * 1001L)).getTime() != base + i * 1001L) count++;
        }
        return count;
      }));
    }
    for (Future<Integer> f : wrong) {
      assertEquals(0, (int) f.get());
    }
    pool.shutdown();
  }
}
