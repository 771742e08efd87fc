/*
 * Holds parallel arrays of column expressions and optional aliases that the content types walk by
 * index, with a null alias falling back to its column. The Builder appends one entry per select,
 * apply or count call, and as renames only the latest entry, so it must follow one of them.
 */
package com.calvotro.content;

import java.util.ArrayList;
import java.util.Arrays;

public class Projection {
    private final String[] mColumns;
    private final String[] mAliases;

    public Projection(String[] columns, String[] aliases) {
        if (columns.length != aliases.length) {
            throw new IllegalArgumentException("projection columns and aliases have different lengths");
        }
        mColumns = columns;
        mAliases = aliases;
    }

    /**
     * Returns a copy, so edits to it leave this projection unchanged.
     */
    public String[] columns() { return Arrays.copyOf(mColumns, mColumns.length); }

    public String[] aliases() { return Arrays.copyOf(mAliases, mAliases.length); }

    public String column(int i) { return mColumns[i]; }

    public String alias(int i) {
        String alias = mAliases[i];
        if (alias == null) {
            alias = mColumns[i];
        }
        return alias;
    }

    public int size() { return mColumns.length; }

    public static Projection of(String ...projection) {
        // Every alias starts null, so each column is its own alias.
        return new Projection(projection, new String[projection.length]);
    }

    public static Builder builder() {
        return new Builder();
    }

    public static class Builder {
        private static final String[] EMPTY = new String[0];

        private ArrayList<String> mColumnsList;
        private ArrayList<String> mAliasesList;

        public Builder() {
            mColumnsList = new ArrayList<String>();
            mAliasesList = new ArrayList<String>();
        }

        public Builder select(String column) {
            mColumnsList.add(column);
            mAliasesList.add(null);  // set to null = use column for alias
            return this;
        }

        /**
         * Joins the arguments into a call expression with no spaces, for example apply("SUM",
         * "price", "tax") selects "SUM(price,tax)", and count("_id") gives "COUNT(_id)".
         */
        public Builder apply(String func, String p, String...ps) {
            StringBuilder sb = new StringBuilder(func);
            sb.append('(').append(p);
            for (String p1 : ps) {
                sb.append(',').append(p1);
            }
            sb.append(')');
            return select(sb.toString());
        }

        public Builder count(String column) {
            return apply("COUNT", column);
        }

        public Builder as(String alias) {
            // With no prior entry last is -1 and set throws.
            int last = mAliasesList.size()-1;
            mAliasesList.set(last, alias);
            return this;
        }

        public Projection build() {
            // EMPTY has length zero, so toArray allocates new arrays sized to the lists.
            return new Projection(mColumnsList.toArray(EMPTY), mAliasesList.toArray(EMPTY));
        }
    }
}
