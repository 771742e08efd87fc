package com.calvotro.content;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;

/**
 * Abstract implementation of {@link ContentType}. Provides a framework for writing format-specific
 * converters with translation of a {@link Projection} using your {@link ContentType}'s conversion
 * functions.
 * <p/>
 * For example {@link JsonContentType} extends {@link AbstractContentType} and uses
 * {@code JSONObject} as its native format.
 * <p/>
 * @param <T> the native format type
 */
public abstract class AbstractContentType<T> implements ContentType<T> {
    /**
     * Identity sentinel for SQL NULL, distinct from a Java null. Only this exact instance counts
     * as NULL. toContent skips a property whose read returns null, but writes an explicit null for
     * one that reads as NULL, so the two must not be conflated.
     */
    public static final Object NULL = new Object();
    private Projection mProjection;

    public AbstractContentType(Projection projection) { mProjection = projection; }

    /**
     * Creates an empty instance of the native format.
     * @return empty instance of the native format
     */
    public abstract T newInstance();

    /**
     * Assigns value to a property of an instance using its alias and index.
     * @param instance
     * @param index index of the projection (alias is {@code mProjection.alias(index)})
     * @param alias alias for the projection (equivalent to {@code mProjection.alias(index)})
     * @param value Java object value of the field, or {@link #NULL} for a SQL {@code NULL}
     */
    public abstract void bind(T instance, int index, String alias, Object value);

    /**
     * Given a property of an instance determine the {@code FIELD_TYPE_xxx}. Note that
     * {@link Byte}, {@link Short}, and {@link Integer} are represented as {@link Long}
     * and {@link Float} are represented as {@link Double} Java types corresponding to field
     * types of {@code FIELD_TYPE_INTEGER} and {@code FIELD_TYPE_FLOAT}.
     * <p/>
     * WARNING: To represent {@code NULL} you should return {@code FIELD_TYPE_NULL} <em>AND</em>
     * return the constant object {@link #NULL}. This allows {@link #NULL} to be used to pass through
     * a value for a projection column rather than using a Java {@code null}.
     * @param instance
     * @param index
     * @param alias
     * @return {@code FIELD_TYPE_STRING}, {@code FIELD_TYPE_INTEGER},
     * {@code FIELD_TYPE_FLOAT}, {@code FIELD_TYPE_BLOB}, {@code FIELD_TYPE_NULL}
     */
    public abstract int typeOf(T instance, int index, String alias);

    /**
     * Determines the Java object value of a property of an instance using its alias and index.
     * <p/>
     * WARNING: To represent {@code NULL} you should return {@link #NULL} <em>AND</em> a {@link #typeOf}
     * of `FIELD_TYPE_NULL`. This allows {@link #NULL} to be used to pass through a value for a projection
     * column rather than using a Java {@code null}.
     * @param instance
     * @param index
     * @param alias
     * @return Java object value of the field
     */
    public abstract Object read(T instance, int index, String alias);

    /**
     * Creates a new instance from the current row of the given {@link Cursor}. Each column is
     * bound according to {@link Cursor#getType} as a {@link Long}, {@link Double}, {@link String},
     * {@code byte[]} or {@link #NULL}.
     * @param cursor
     *
     * @see Cursor#getType
     * @see Cursor#getLong
     * @see Cursor#getDouble
     * @see Cursor#getString
     * @see Cursor#getBlob
     */
    @Override
    public T fromCursor(Cursor cursor) {
        // Cursor column i is taken to be projection index i. The cursor must already sit on a row
        // and have at least size() columns.
        T instance = newInstance();
        for (int i=0; i<mProjection.size(); i++) {
            String alias = mProjection.alias(i);
            // A type outside the five FIELD_TYPE constants binds nothing, which leaves the
            // property absent from the instance.
            int type = cursor.getType(i);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    bind(instance, i, alias, NULL);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    // Integer columns always arrive as Long and float columns as Double, whatever
                    // their SQL width, so bind only has to handle those two numeric types.
                    bind(instance, i, alias, cursor.getLong(i));
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    bind(instance, i, alias, cursor.getDouble(i));
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    bind(instance, i, alias, cursor.getString(i));
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    bind(instance, i, alias, cursor.getBlob(i));
                    break;
            }
        }
        return instance;
    }

    /**
     * Creates a new instance from the given {@link ContentValues}. Only columns present in
     * the values are bound:<ul>
     * <li>{@code null} is bound as {@link #NULL}
     * <li>{@code byte[]} is passed through as such
     * <li>any other value is passed through as stored
     * </ul>
     * @param values
     *
     * @see ContentValues#getAsByteArray
     * @see ContentValues#get
     */
    @Override
    public T fromContent(ContentValues values) {
        T instance = newInstance();
        for (int i=0; i<mProjection.size(); i++) {
            // The value is looked up by source column but bound under the alias. For example,
            // column "COUNT(id)" with alias "n" reads key "COUNT(id)" and binds "n".
            String column = mProjection.column(i);
            if (!values.containsKey(column)) {
                // skip columns not present in the values
                continue;
            }
            String alias = mProjection.alias(i);
            // getAsByteArray yields null for anything that is not a byte[], so a non-null result
            // means the stored value is a blob.
            byte[] data = values.getAsByteArray(column);
            if (data != null) {
                bind(instance, i, alias, data);
            } else {
                Object value = values.get(column);
                // containsKey was true, so a null here is an explicit null entry rather than a
                // missing column.
                if (value == null) {
                    bind(instance, i, alias, NULL);
                } else {
                    bind(instance, i, alias, value);
                }
            }
        }
        return instance;
    }

    /**
     * Populates a {@link MatrixCursor.RowBuilder} for the given object instance:<ul>
     * <li>{@code null} passed through as such
     * <li>{@link String} as passed as such
     * <li>{@link Long} from all integer types of {@link #typeOf}
     * <li>{@link Double} from float and double of {@link #typeOf}
     * <li>{@code byte[]}
     * </ul>
     * @param instance
     * @param cursor
     *
     * @see MatrixCursor.RowBuilder#add
     */
    @Override
    public void toCursor(T instance, MatrixCursor cursor) {
        // RowBuilder.add fills columns left to right, so the projection order must match the
        // cursor's column order.
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (int i=0; i<mProjection.size(); i++) {
            String alias = mProjection.alias(i);
            // JsonContentType derives typeOf from the value read, so read and typeOf must describe
            // the same property.
            Object value = read(instance, i, alias);
            int type = typeOf(instance, i, alias);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    // Only the reported type decides NULL here. Whatever read returned is ignored,
                    // so the sentinel itself never reaches the cursor.
                    row.add(null);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    // The cast through Number accepts any boxed integer, e.g. Integer 7 is added
                    // as 7L. A non-Number value reported as INTEGER throws ClassCastException.
                    row.add(((Number)value).longValue());
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    row.add(((Number)value).doubleValue());
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    row.add(value.toString());  // to support a char[] or StringBuilder
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    row.add((byte[])value);
                    break;
            }
        }
    }

    /**
     * Populates {@link ContentValues} keyed by column for the given object instance; properties
     * that read as {@code null} are skipped:<ul>
     * <li>{@code FIELD_TYPE_NULL} put as null
     * <li>{@code FIELD_TYPE_STRING} put as the value's {@code toString()}
     * <li>{@link Long} from all integer types
     * <li>{@link Double} from float and double
     * <li>{@code byte[]}
     * </ul>
     * @param instance
     * @param values
     *
     * @see ContentValues#putNull
     * @see ContentValues#put
     */
    @Override
    public void toContent(T instance, ContentValues values) {
        for (int i=0; i<mProjection.size(); i++) {
            String field = mProjection.column(i);
            String alias = mProjection.alias(i);
            // Only properties the instance actually holds produce keys in the values.
            Object obj = read(instance, i, alias);
            if (obj == null) {
                // no field captured
                continue;
            }
            int type = typeOf(instance, i, alias);
            switch (type) {
                case Cursor.FIELD_TYPE_NULL:
                    // The NULL sentinel becomes an explicit null key, whereas a property that
                    // reads as Java null leaves no key at all.
                    values.putNull(field);
                    break;
                case Cursor.FIELD_TYPE_INTEGER:
                    values.put(field, ((Number) obj).longValue());
                    break;
                case Cursor.FIELD_TYPE_FLOAT:
                    values.put(field, ((Number) obj).doubleValue());
                    break;
                case Cursor.FIELD_TYPE_STRING:
                    values.put(field, obj.toString());  // to support a char[] or StringBuilder
                    break;
                case Cursor.FIELD_TYPE_BLOB:
                    values.put(field, (byte[])obj);
                    break;
            }
        }
    }

    /**
     * Looks at the Java type of the given object and determines the
     * {@code FIELD_TYPE_...} of it. This suitable for trivially detecting the type of
     * values returned as objects, for instance {@link ContentValues}:
     * <ul>
     * <li>{@code null} returns {@code FIELD_TYPE_NULL}</li>
     * <li>{@link #NULL} returns {@code FIELD_TYPE_NULL}</li>
     * <li>{@link Byte}, {@link Short}, {@link Integer}, and {@link Long} return
     * {@code FIELD_TYPE_INTEGER}</li>
     * <li>{@link Float} and {@link Double} return {@code FIELD_TYPE_FLOAT}</li>
     * <li>{@link String} returns {@code FIELD_TYPE_STRING}</li>
     * <li>{@code byte[]} return {@code FIELD_TYPE_BLOB}</li>
     * <li>any other type returns {@code FIELD_TYPE_NULL}</li>
     * </ul>
     * @param obj
     * @return {@code FIELD_TYPE_NULL}, {@code FIELD_TYPE_INTEGER}, {@code FIELD_TYPE_FLOAT},
     * {@code FIELD_TYPE_STRING}, or {@code FIELD_TYPE_BLOB}
     */
    public static int fieldTypeOf(Object obj) {
        // A Java null and the NULL sentinel both map to FIELD_TYPE_NULL.
        if (obj == null || obj == NULL) {
            return Cursor.FIELD_TYPE_NULL;
        } else if (obj instanceof String) {
            return Cursor.FIELD_TYPE_STRING;
        } else if (obj instanceof Double || obj instanceof Float) {
            return Cursor.FIELD_TYPE_FLOAT;
        } else if (obj instanceof Long || obj instanceof Integer
                || obj instanceof Short || obj instanceof Byte) {
            return Cursor.FIELD_TYPE_INTEGER;
        } else if (obj instanceof byte[]) {
            return Cursor.FIELD_TYPE_BLOB;
        } else {
            // Unrecognised types such as Boolean also report NULL, so toCursor and toContent write
            // them as SQL NULL and their values are lost.
            return Cursor.FIELD_TYPE_NULL;
        }
    }
}
