/*
 * Defines the transactions provider's authority and, for each of five tables (transactions, credit
 * refunds, credits, refunds and payments), a column interface plus a final class holding the table
 * path, MIME types and an account-scoped URI builder. Each builder adds the same two query
 * parameters to its own table's CONTENT_URI, so a caller picks a table class and an Account and
 * gets one URI back. Several column names, such as created_time, employee_id, device_id and blob,
 * recur across the tables.
 */
package com.calvotro.common.providers;

import android.accounts.Account;
import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Contract for the com.calvotro.transactions provider. Its account_name and account_type query
 * parameters match those of CloseoutBatchContract.
 */
public class TransactionContract {

  public static final String AUTHORITY = "com.calvotro.transactions";
  public static final Uri AUTHORITY_URI = Uri.parse("content://" + AUTHORITY);
  /**
   * Every contentUriWithAccount below writes account.name and account.type under these two keys.
   */
  public static final String ACCOUNT_NAME_PARAM = "account_name";
  public static final String ACCOUNT_TYPE_PARAM = "account_type";

  /**
   * Only this column interface itself extends BaseColumns. It has no UUID column; instead it holds
   * one id column for each of the four record kinds below, plus six columns whose names also
   * appear in PaymentColumns.
   */
  public interface TransactionsColumns extends BaseColumns {
    public static final String CLOSED_STATE = "closed_state";

    public static final String PAYMENT_ID = "transaction_payment_id";

    public static final String REFUND_ID = "transaction_refund_id";

    public static final String CREDIT_ID = "transaction_credit_id";

    public static final String CREDIT_REFUND_ID = "transaction_credit_refund_id";

    public static final String TENDER_ID = "tender_id";

    public static final String EMPLOYEE_ID = "employee_id";

    public static final String DEVICE_ID = "device_id";

    public static final String CREATED = "created_time";

    public static final String CASH_ADVANCE_SERIAL_NO = "cash_adv_no";

    public static final String OFFLINE = "offline";

    public static final String RESULT = "result";

    public static final String TRANSACTION_NO = "transaction_no";

    public static final String CARD_TRANSACTION_TYPE = "card_transaction_type";

    public static final String BLOB = "blob";

  }

  public final static class Transactions implements BaseColumns, TransactionsColumns {

    private Transactions() {
    }

    public static final String CONTENT_DIRECTORY = "transactions";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    /**
     * Each table's dir type names a set of rows and its item type a single row, both nested under
     * transactions/ with a singular subtype such as transaction.
     */
    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transactions/"
        + "transaction";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transactions/"
        + "transaction";

    /**
     * Gives content URIs of the form .../transactions?account_name=a&account_type=t for an account
     * named a of type t.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }
  }

  /**
   * As in each record interface below, UUID maps to the column "id", which differs from the
   * BaseColumns "_id" that the table class also inherits.
   */
  public interface CreditRefundColumns {
    /**
     * UUID column
     */
    public static final String UUID = "id";

    /**
     * Links a credit refund to an order; CREDIT_ID below names the credit it reverses by column
     * only.
     */
    public static final String ORDER_ID = "order_id";

    public static final String CREDIT_ID = "credit_id";
    public static final String EMPLOYEE_ID = "employee_id";
    public static final String DEVICE_ID = "device_id";

    public static final String CREATED = "created_time";
    public static final String MODIFIED = "modified_time";

    /**
     * String encoded CreditRefund.
     */
    public static final String BLOB = "blob";
  }

  public final static class CreditRefunds implements BaseColumns, CreditRefundColumns {

    private CreditRefunds() {
    }

    public static final String CONTENT_DIRECTORY = "credit_refunds";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transactions/"
        + "credit_refund";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transactions/"
        + "credit_refund";

    /**
     * Uses the same query parameters as every other builder here, applied to the credit_refunds
     * path.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }
  }

  public interface CreditColumns {
    /**
     * UUID column
     */
    public static final String UUID = "id";

    public static final String ORDER_ID = "order_id";

    public static final String EMPLOYEE_ID = "employee_id";
    public static final String DEVICE_ID = "device_id";

    public static final String AMOUNT = "amount";
    public static final String TENDER_ID = "tender_id";

    public static final String CREATED = "created_time";
    public static final String MODIFIED = "modified_time";

    /**
     * String encoded Credit.
     */
    public static final String BLOB = "blob";
  }

  /**
   * Only this table class and Payments pair an amount column with a tender_id column among the
   * tables' own column sets; Refunds has them too.
   */
  public final static class Credits implements BaseColumns, CreditColumns {

    private Credits() {
    }

    public static final String CONTENT_DIRECTORY = "credits";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transactions/"
        + "credit";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transactions/"
        + "credit";

    /**
     * Gives a credits URI with the account's name and type as query parameters; a null account
     * throws NullPointerException.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }
  }

  public interface RefundColumns {
    /**
     * UUID column
     */
    public static final String UUID = "id";

    public static final String ORDER_ID = "order_id";

    /**
     * Named payment_id here, while TransactionsColumns names its payment column
     * transaction_payment_id, so the two must not be swapped in projections.
     */
    public static final String PAYMENT_ID = "payment_id";

    public static final String TENDER_ID = "tender_id";
    public static final String EMPLOYEE_ID = "employee_id";
    public static final String DEVICE_ID = "device_id";

    public static final String AMOUNT = "amount";
    public static final String CREATED = "created_time";
    public static final String MODIFIED = "modified_time";

    /**
     * String encoded Refund.
     */
    public static final String BLOB = "blob";
  }

  public final static class Refunds implements BaseColumns, RefundColumns {

    private Refunds() {
    }

    public static final String CONTENT_DIRECTORY = "refunds";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transactions/"
        + "refund";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transactions/"
        + "refund";

    /**
     * Builds the refunds URI with account_name and account_type appended.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }
  }

  /**
   * The widest of the record interfaces: it shares closed_state, cash_adv_no, offline, result,
   * transaction_no and card_transaction_type with TransactionsColumns and adds tip_amount.
   */
  public interface PaymentColumns {
    /**
     * UUID column
     */
    public static final String UUID = "id";

    public static final String ORDER_ID = "order_id";

    public static final String TENDER_ID = "tender_id";

    public static final String EMPLOYEE_ID = "employee_id";
    public static final String DEVICE_ID = "device_id";

    public static final String CLOSED_STATE = "closed_state";
    public static final String AMOUNT = "amount";
    public static final String CREATED = "created_time";
    public static final String MODIFIED = "modified_time";

    public static final String CASH_ADVANCE_SERIAL_NO = "cash_adv_no";
    public static final String OFFLINE = "offline";
    public static final String RESULT = "result";
    public static final String TRANSACTION_NO = "transaction_no";
    public static final String CARD_TRANSACTION_TYPE = "card_transaction_type";

    /**
     * String encoded Payment.
     */
    public static final String BLOB = "blob";

    /**
     * Present only in this interface; no other table here declares a tip column.
     */
    public static final String TIP_AMOUNT = "tip_amount";
  }

  public final static class Payments implements BaseColumns, PaymentColumns {

    private Payments() {
    }

    public static final String CONTENT_DIRECTORY = "payments";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(AUTHORITY_URI,
        CONTENT_DIRECTORY);

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/transactions/"
        + "payment";

    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/transactions/"
        + "payment";

    /**
     * Builds the payments URI with the account's name and type appended; CONTENT_URI itself stays
     * unchanged.
     */
    public static Uri contentUriWithAccount(Account account) {
      Uri.Builder builder = CONTENT_URI.buildUpon();
      builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
      builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);
      return builder.build();
    }
  }
}
