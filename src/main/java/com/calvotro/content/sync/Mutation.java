/*
 * Records one change to a view item as a row of the mutation directory: Type.build checks the
 * content each type requires and stamps a PENDING mutation, toValues and fromValues copy every
 * field column by column using enum names for type and state, and the static formatDateTime and
 * parseDateTime helpers share one UTC formatter. The content getters hand the stored JSON strings
 * to JsonContent to refill a caller's ContentValues.
 */
package com.calvotro.content.sync;

import android.content.ContentValues;
import android.provider.BaseColumns;

import com.calvotro.content.JsonContent;
import com.calvotro.content.View;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Object representation of a row of {@link #CONTENT_DIRECTORY}. {@link Mutation}s are converted
 * to and from {@link ContentValues} with {@link #toValues} and {@link #fromValues}; the new and old
 * content are held as JSON strings and can be expanded with the {@link JsonContent} helper.
 * <p/>
 * {@link Mutation}s are created with {@link Type#build} in {@link State#PENDING} and all access to
 * fields is via getters.
 */
public final class Mutation implements BaseColumns {
    public static final String CONTENT_DIRECTORY = "_nsync_mutation";

    public static final String TYPE = "type";
    public static final String STATE = "state";
    public static final String VIEW_NAME = "view_name";
    public static final String ITEM_UUID = "item_uuid";
    public static final String DATE_TIME = "date_time";
    public static final String NEW_CONTENT = "new_content";
    public static final String OLD_CONTENT = "old_content";

    /**
     * Looked up once, when the class initialises, from the base schema by the directory name.
     */
    public static final View VIEW = SyncProvider.BASE_SCHEMA.getView(CONTENT_DIRECTORY);
    /**
     * Millisecond-precision timestamps in UTC, with the zone set in the static block below. For
     * example, epoch millisecond 0 formats as "1970-01-01 00:00:00.000". SimpleDateFormat is not
     * thread-safe, so it is used only while holding its lock.
     */
    public static final SimpleDateFormat DATE_TIME_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);

    public static enum Type { INSERT, UPDATE, DELETE, FAULT;
        /**
         * INSERT and UPDATE need new content and INSERT forbids old content, while DELETE and
         * FAULT accept either being null; for example DELETE with only old content passes both
         * checks. A null timestamp is replaced by the current UTC time in DATE_TIME_FORMAT.
         */
        public Mutation build(String viewName, String itemUuid, String iso8601, String newContent, String oldContent) {
            if (newContent == null && (this == INSERT || this == UPDATE)) {
                throw new IllegalArgumentException("new content cannot be null for " + name());
            }
            if (oldContent != null && this == INSERT) {
                throw new IllegalArgumentException("old content must be null for INSERT");
            }

            iso8601 = (iso8601 == null ? Mutation.formatDateTime() : iso8601);
            Mutation mutation = new Mutation();
            mutation.mType = this;
            mutation.mState = State.PENDING;
            mutation.mViewName = viewName;
            mutation.mItemUuid = itemUuid;
            mutation.mDateTime = iso8601;
            mutation.mNewContent = newContent;
            mutation.mOldContent = oldContent;
            return mutation;
        }
    };
    public static enum State { PENDING, APPLIED, ABORTED }

    static { DATE_TIME_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC")); }

    /**
     * Null for every mutation from build; only fromValues sets it, when the values hold _ID, and
     * toValues then writes _ID only if set.
     */
    private Long mId;
    private Type mType;
    private State mState;
    private String mViewName;
    private String mItemUuid;
    private String mDateTime;
    private String mNewContent;
    private String mOldContent;

    private Mutation() { }

    public Long getId() { return mId; }

    public Type getType() { return mType; }

    public State getState() { return mState; }

    public String getViewName() { return mViewName; }

    public String getItemUuid() { return mItemUuid; }

    public String getDateTime() { return mDateTime; }

    public String getNewContent() { return mNewContent; }

    public String getOldContent() { return mOldContent; }

    public void getNewContentValues(ContentValues values) {
        // Clearing first stops keys left in a reused ContentValues from surviving, so null content
        // leaves it empty.
        values.clear();
        if (getNewContent() != null) {
            JsonContent.toValues(getNewContent(), values);
        }
    }

    public void getOldContentValues(ContentValues values) {
        values.clear();
        if (getOldContent() != null) {
            JsonContent.toValues(getOldContent(), values);
        }
    }

    public void toValues(ContentValues values) {
        values.clear();
        if (getId() != null) {
            values.put(_ID, getId());
        }
        // Enum names written here are parsed back by valueOf in fromValues, so renaming a constant
        // makes rows already written unreadable.
        values.put(TYPE, getType().name());
        values.put(STATE, getState().name());
        values.put(VIEW_NAME, getViewName());
        values.put(ITEM_UUID, getItemUuid());
        values.put(DATE_TIME, getDateTime());
        // Null content is put as a null value rather than omitted.
        values.put(NEW_CONTENT, getNewContent());
        values.put(OLD_CONTENT, getOldContent());
    }

    public static Mutation fromValues(ContentValues values) {
        Mutation mutation = new Mutation();
        if (values.containsKey(_ID)) {
            mutation.mId = values.getAsLong(_ID);
        }
        // Throws IllegalArgumentException for a name no constant matches, and NullPointerException
        // when TYPE or STATE is absent.
        mutation.mType = Type.valueOf(values.getAsString(TYPE));
        mutation.mState = State.valueOf(values.getAsString(STATE));
        mutation.mViewName = values.getAsString(VIEW_NAME);
        mutation.mItemUuid = values.getAsString(ITEM_UUID);
        mutation.mDateTime = values.getAsString(DATE_TIME);
        mutation.mNewContent = values.getAsString(NEW_CONTENT);
        mutation.mOldContent = values.getAsString(OLD_CONTENT);
        return mutation;
    }

    public static String formatDateTime() {
        return formatDateTime(new Date());
    }

    public static String formatDateTime(long milliseconds) {
        return formatDateTime(new Date(milliseconds));
    }

    public static String formatDateTime(Date date) {
        // Every format and parse goes through this lock on the shared formatter.
        synchronized (DATE_TIME_FORMAT) {
            return DATE_TIME_FORMAT.format(date);
        }
    }

    /**
     * Any failure, including null input or text not matching the pattern, is caught and yields
     * epoch 0, so callers can't tell a bad timestamp from the epoch itself.
     */
    public static Date parseDateTime(String iso8601) {
        try {
            synchronized (DATE_TIME_FORMAT) {
                return DATE_TIME_FORMAT.parse(iso8601);
            }
        } catch (Exception e) {
            // swallow and return minimum date
        }
        return new Date(0);
    }
}
