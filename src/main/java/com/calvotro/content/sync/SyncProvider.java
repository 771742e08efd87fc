/*
 * Defines the sync provider's schema: BASE_SCHEMA builds one View per name at class load, and
 * getView looks views up by name, always returning the same instance.
 */
package com.calvotro.content.sync;

import com.calvotro.content.View;

import java.util.HashMap;
import java.util.Map;

/**
 * The sync provider's schema: the views it serves.
 */
public final class SyncProvider {
    public static final Schema BASE_SCHEMA = new Schema(Mutation.CONTENT_DIRECTORY);

    private SyncProvider() { }

    public static final class Schema {
        private final Map<String, View> mViews = new HashMap<String, View>();

        Schema(String... names) {
            for (String name : names) {
                // A repeated name keeps one View, the last one built.
                mViews.put(name, new View(name));
            }
        }

        public View getView(String name) {
            View view = mViews.get(name);
            // Unknown names throw instead of returning null, so callers never see null.
            if (view == null) {
                throw new IllegalArgumentException("unknown view: " + name);
            }
            return view;
        }
    }
}
