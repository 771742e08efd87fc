/*
 * Names the closeout provider's authority, its batch table path, MIME types and columns, and
 * builds batch URIs that carry an account as query parameters.
 */
package com.calvotro.common.providers;

import android.accounts.Account;
import android.net.Uri;
import android.provider.BaseColumns;

public class CloseoutBatchContract {

  public static final String AUTHORITY = "com.calvotro.closeout";
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);

  public static final String ACCOUNT_NAME_PARAM = "account_name";
  public static final String ACCOUNT_TYPE_PARAM = "account_type";

  public interface BatchColumns {

    /**
     * The constant is named UUID but maps to the column "id", which differs from the "_id" that
     * Batch also gets from BaseColumns.
     */
    public static final String UUID = "id";

    /**
     * String encoded batch.
     */
    public static final String BLOB = "blob";

    public static final String CREATED = "created_time";
    public static final String MODIFIED = "modified_time";

    public static final String AMOUNT = "total_batch_amount";

    public static final String STATE = "state";
    public static final String TYPE = "batch_type";
    public static final String TX_COUNT = "tx_count";
  }

  public final static class Batch implements BaseColumns, BatchColumns {

    private Batch() {
    }

    public static final String CONTENT_DIRECTORY = "batch";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/closeout/"
        + CONTENT_DIRECTORY;

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/closeout/"
        + CONTENT_DIRECTORY;

    /**
     * Appends the account's name and type under account_name and account_type, so an account named
     * a of type t gives .../batch?account_name=a&account_type=t. CONTENT_URI stays as it is
     * because a Uri is immutable; a null account throws NullPointerException.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }

  }
}
