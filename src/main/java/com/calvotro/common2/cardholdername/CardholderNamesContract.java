/*
 * Defines the content provider contract for cardholder names. It gives the authority, the table
 * URI, the MIME types, and the columns that link a payment ID to a cardholder name.
 */
package com.calvotro.common2.cardholdername;

import android.net.Uri;
import android.provider.BaseColumns;

public final class CardholderNamesContract {
    public static final String AUTHORITY = "com.calvotro.cardholder_name";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface CardholderNameColumns {
        public static final String PAYMENT_ID = "payment_id";
        public static final String CARDHOLDER_NAME = "cardholder_name";
    }

    /**
     * Also inherits the _ID and _COUNT column names from BaseColumns.
     */
    public static final class CardholderNames implements CardholderNameColumns, BaseColumns {

        private CardholderNames() {
        }

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI, "cardholder_names");
        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/cardholder_names";
        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/cardholder_names";

        public static final String CONTENT_DIRECTORY = "cardholder_names";
    }
}
