package com.calvotro.common.printers.status;

import android.net.Uri;
import android.provider.BaseColumns;

import com.calvotro.sdk.v1.printer.Printer;

/**
 * Contract for the com.calvotro.printers.status provider: its authority, table path, MIME types and
 * column names.
 */
public final class PrinterStatusContract {

    public static final String AUTHORITY = "com.calvotro.printers.status";
    public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

    public interface PrinterStatusColumns {
        /**
         * The global temp/paperout status of every printer attached. This is a json blob.
         * <P>Type: TEXT</P>
         * 
         */
        String STATUSES = "statuses";

        /**
         * The mac address of the printer/"USB"
         * <P>Type: String</P>
         */
        String PRINTER_ID = "printer_id";

        /**
         * The timetamp of when <code>STATUSES</code> was updated
         * <P>Type: Long</P>
         */
        String UPDATED = "updated";
    }

    public static final class PrinterStatus implements BaseColumns, PrinterStatusColumns {

        public static final String CONTENT_DIRECTORY = "statuses";

        public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
                CONTENT_DIRECTORY);

        public static final String CONTENT_TYPE = "vnd.android.cursor.dir/"
                + CONTENT_DIRECTORY;

        public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/"
                + CONTENT_DIRECTORY;
        private PrinterStatus() {
        }

    }

    /**
     * Printers without a MAC address all map to the single id "USB", so their rows in the statuses
     * table share one PRINTER_ID. A null printer throws NullPointerException.
     */
    public static String getPrinterId(final Printer printer) {
        return printer.getMac() != null ? printer.getMac() : "USB";
    }
}
