package com.calvotro.common.metrics;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * Inside this class, the name Metric refers to the nested table class, not
 * com.calvotro.common.metrics.Metric.
 */
public class MetricsContract {

    /**
     * DelayedMetrics also uses this string as the metrics app's package name when it checks that
     * the app is installed.
     */
    public static final String AUTHORITY = "com.calvotro.metrics";
    /**
     * The base {@link Uri} for this provider.
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * Mime-type used when a set of metrics is requested.
     */
    public static final String DIR_BASE_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE;
    /**
     * Mime-type used when accessing a single metric.
     */
    public static final String ITEM_BASE_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE;
    public static final String ACTION_COLLECT_METRICS = "com.calvotro.intent.action.COLLECT_METRICS";
    public static final String ACTION_CLEAR_COUNTERS = "com.calvotro.intent.action.CLEAR_COUNTERS";
    /**
     * Name of the URL query parameter for applying the default tags.
     */
    public static final String PARAM_APPLY_TAGS = "apply_tags";

    /**
     * Columns of the event metric table. Unlike counters, its rows carry a time and a host.
     */
    public interface MetricColumns extends BaseColumns {
        /**
         * The unique ID for a row.
         */
        static final String UUID = "uuid";
        /**
         * Name of metric
         */
        String NAME = "name";
        /**
         * Value of metric
         */
        String VALUE = "value";
        /**
         * timestamp in milliseconds
         */
        String TIME = "time";
        /**
         * host of the metric
         */
        String HOST = "host";

        /**
         * A JSON array of tags for the metric.
         */
        String TAGS = "tags";
    }

    /**
     * Counter rows have no time or host column, only a name, a value and tags.
     */
    public interface CounterColumns extends BaseColumns {
        /**
         * Name of metric
         */
        String NAME = "name";

        /**
         * Value of metric
         */
        String VALUE = "value";
        /**
         * A JSON array of tags for the counter.
         */
        String TAGS = "tags";

    }

    /**
     * Table of standard event metrics.
     */
    public static final class Metric implements MetricColumns {
        /**
         * This utility class cannot be instantiated
         */
        private Metric() {
        }

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "metric");
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of metrics.
         */
        public static final String CONTENT_DIR_TYPE = DIR_BASE_TYPE + "/vnd.com.clover.metrics.metric";
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single metric.
         */
        public static final String CONTENT_ITEM_TYPE = ITEM_BASE_TYPE + "/vnd.com.clover.metrics.metric";
        public static final String CONTENT_DIRECTORY = "metric";
        /**
         * Shared base of the public builds. TIME is stamped when the values are built, not when
         * they are inserted.
         */
        private static ContentValues build(String name, String tagsJson){
          ContentValues values = new ContentValues();
          values.put(NAME, name);
          values.put(TIME, System.currentTimeMillis());
          values.put(TAGS, tagsJson);
          return values;
        }
        /**
         * There is one overload per boxed type so that ContentValues stores the value with its own
         * type. A null value is stored as null.
         */
        public static ContentValues build(String name, Integer value, String tagsJson) {
          ContentValues values = build(name, tagsJson);
          values.put(VALUE,value);
          return values;
        }
        public static ContentValues build(String name, Long value, String tagsJson) {
          ContentValues values = build(name,tagsJson);
          values.put(VALUE,value);
          return values;
        }
        public static ContentValues build(String name, Float value, String tagsJson) {
          ContentValues values = build(name,tagsJson);
          values.put(VALUE,value);
          return values;
        }
        public static ContentValues build(String name, Double value, String tagsJson) {
          ContentValues values = build(name,tagsJson);
          values.put(VALUE,value);
          return values;
        }

        /**
         * These forms add only the romVersion tag, not the standard tags that DelayedMetrics adds.
         */
        public static ContentValues build(String name, Integer value) {
            return build(name, value, getTagsJson());
        }
        public static ContentValues build(String name, Long value) {
          return build(name, value, getTagsJson());
        }
        public static ContentValues build(String name, Float value) {
          return build(name, value, getTagsJson());
        }
        public static ContentValues build(String name, Double value) {
          return build(name, value, getTagsJson());
        }

      /**
       * Builds a JSON array that holds the single romVersion tag.
       */
      private static final String getTagsJson() {
        List<Tag> tags = new ArrayList<Tag>();
        tags.add(new Tag().setKey("romVersion").setValue(Build.VERSION.INCREMENTAL));
        JSONArray arr = new JSONArray();
        for (Tag tag : tags) {
          arr.put(tag.getJSONObject());
        }
        return arr.toString();
      }

    }

    public static final class Counter implements CounterColumns {
        /**
         * This utility class cannot be instantiated
         */
        private Counter() {
        }

        /**
         * The content:// style URL for this table
         */
        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "counter");
        /**
         * The MIME type of {@link #CONTENT_URI} providing a directory of counters.
         */
        public static final String CONTENT_DIR_TYPE =
                DIR_BASE_TYPE + "/vnd.com.clover.metrics.counter";
        /**
         * The MIME type of a {@link #CONTENT_URI} sub-directory of a single counter.
         */
        public static final String CONTENT_ITEM_TYPE =
                ITEM_BASE_TYPE + "/vnd.com.clover.metrics.counter";
        public static final String CONTENT_DIRECTORY = "counter";

    }
}
