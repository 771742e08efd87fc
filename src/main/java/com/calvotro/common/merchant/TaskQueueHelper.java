/*
 * Records outgoing HTTP-style requests as rows in a per-account task-queue content provider and
 * answers questions about rows that are still pending. A row counts as pending while its state is
 * -1, 0 or 1 (FAILURE, UNPROCESSED or PROCESSING); the selection strings below all build on that
 * rule. Writers either serialize a request and insert it on one shared background thread (queue,
 * addAsyncV3) or insert on the caller's thread (addBlocking and its wrappers); both then start the
 * scheduled-task service so the new row gets picked up. Readers count, check for, cancel or total
 * pending rows, with payment rows found by their endpoint URI and their amounts read from the JSON
 * in the obj_extra column.
 */
package com.calvotro.common.merchant;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Binder;
import android.text.TextUtils;

import com.calvotro.common.analytics.ALog;
import com.calvotro.core.CoreBaseRequest;
import com.calvotro.provider.MerchantsContract;
import com.calvotro.sdk.Ids;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.Json;
import com.calvotro.sdk.util.CloverAccount;
import com.calvotro.sdk.v3.order.Order;
import com.calvotro.sdk.v3.order.OrderConnector;
import com.calvotro.sdk.v3.payments.Payment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Helper for the task queue held by the "com.calvotro.requests" provider. Every row belongs to one
 * account, which is passed as query parameters on the content URI. Inserts are made either on a
 * single background thread or on the calling thread.
 */
public class TaskQueueHelper {
    /**
     * Column names of the task table; insertTaskQueue writes them, and the queries and PROJECTION
     * below read them.
     */
    public static final String TQ_MODIFIED_TIME = "modified_time";
    public static final String TQ_STATE_COLUMN = "state";
    public static final String TQ_METHOD_COLUMN = "method";
    public static final String TQ_POST_DATA_COLUMN = "post_data";
    public static final String TQ_URI_COLUMN = "uri";
    public static final String TQ_NUM_TRIES = "num_tries";
    public static final String KEY_ID = "_id";
    public static final String TQ_PARENT_ID_COLUMN = "parent";
    public static final String TQ_REQUESTOR_COLUMN = "requestor";
    public static final String TQ_OBJECT_TYPE = "obj_type";
    public static final String TQ_OBJECT_KEY = "obj_key";
    public static final String TQ_OBJECT_EXTRA = "obj_extra";
    public static final String TQ_ENCRYPT_KEY = "encrypt";
    public static final String TQ_REQUEST_TIME = "request_time";
    public static final String TQ_REQUEST_ID = "request_id";
    public static final String TQ_ACCOUNT_ID = "account_id";
    /**
     * Pending rows for one object: obj_type and obj_key are bound as arguments, and the state list
     * matches FAILURE, UNPROCESSED and PROCESSING.
     */
    static final String OBJECT_KEY_QUERY = TQ_OBJECT_TYPE + "=? AND " + TQ_OBJECT_KEY + "=? AND (state=-1 OR state=0 OR state=1)";
    /**
     * Like OBJECT_KEY_QUERY, but a row in any state also matches if modified_time is at or after
     * the third argument. Finished rows therefore still count for a short window.
     */
    static final String OBJECT_KEY_RECENT_QUERY = TQ_OBJECT_TYPE + "=? AND " + TQ_OBJECT_KEY + "=? AND (state=-1 OR state=0 OR state=1 OR (modified_time>=?))";
    /**
     * Pending rows whose uri equals the single argument. Each pay lookup runs it once with
     * COS_PAY_QUERY_ARGS and once with AUTH_PAY_QUERY_ARGS and combines the results.
     */
    static final String PAY_QUERY = TQ_URI_COLUMN + "=? AND (state=-1 OR state=0 OR state=1)";
    static final String[] COS_PAY_QUERY_ARGS = new String[]{"/cos/v1/pay"};
    static final String[] AUTH_PAY_QUERY_ARGS = new String[]{"/auth/v1/pay"};
    /**
     * Pending rows last modified strictly before the bound cutoff, given in epoch milliseconds as
     * a string.
     */
    static final String OLDER_THAN_QUERY = "(state=-1 OR state=0 OR state=1) AND modified_time< ?";
    /**
     * Adds a LIKE match on the raw obj_extra JSON text; cancelPayTask binds a %-wrapped fragment
     * to it.
     */
    static final String OBJECT_KEY_EXTRA_QUERY = TQ_OBJECT_TYPE + "=? AND " + TQ_OBJECT_KEY + "=? AND " + TQ_OBJECT_EXTRA + " LIKE ? AND (state=-1 OR state=0 OR state=1)";
    /**
     * Pending rows of one object type, whatever their key.
     */
    static final String OBJECT_TYPE_QUERY = TQ_OBJECT_TYPE + "=? AND (state=-1 OR state=0 OR state=1)";
    public static final String AUTHORITY = "com.calvotro.requests";
    /**
     * Base URI of the task table. Every query and insert here adds the account parameters to it,
     * so the provider can scope rows by account.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/tasks");
    public static final String ACCOUNT_NAME_PARAM = "account_name";
    public static final String ACCOUNT_TYPE_PARAM = "account_type";
    public static final String AUTH_TOKEN_PARAM = "token";
    /**
     * _id must stay first, because cancelPayTask reads the row id with getInt(0).
     */
    public static final String[] PROJECTION = {KEY_ID, TQ_MODIFIED_TIME,
            TQ_PARENT_ID_COLUMN, TQ_STATE_COLUMN, TQ_METHOD_COLUMN, TQ_POST_DATA_COLUMN,
            TQ_URI_COLUMN, TQ_NUM_TRIES, TQ_OBJECT_TYPE, TQ_OBJECT_KEY, TQ_OBJECT_EXTRA};
    /**
     * A single aggregate column, so queueCount reads its answer from column 0 of the first row.
     */
    public static final String[] COUNT_PROJECTION = {"count (*) as count"};
    /**
     * Task states. The pending queries treat FAILURE, UNPROCESSED and PROCESSING as still in the
     * queue; SUCCESS, ABANDONED and CANCELED drop out, except within OBJECT_KEY_RECENT_QUERY's
     * time window.
     */
    public static final int UNPROCESSED = 0;
    public static final int PROCESSING = 1;
    public static final int SUCCESS = 2;
    public static final int CANCELED = -3;
    public static final int ABANDONED = -2;
    public static final int FAILURE = -1;
    /**
     * Values written to obj_type. insertTaskQueue stores the type only when it is above zero and a
     * key is given.
     */
    public static final int ORDER_ID_TYPE = 1;
    public static final int ITEM_ID_TYPE = 2;
    public static final int ITEM_LAYOUT_ID_TYPE = 3;
    public static final int MODIFIER_ID_TYPE = 4;
    public static final int MODIFIER_GROUP_ID_TYPE = 5;
    public static final int ITEM_MODIFIER_ID_TYPE = 6;
    public static final int TABLES_ID_TYPE = 7;
    public static final int CUSTOMERS_ID_TYPE = 8;
    public static final int SHIFTS_ID_TYPE = 9;
    public static final int TAG_ID_TYPE = 10;
    public static final int ATTRIBUTE_ID_TYPE = 11;
    public static final int OPTION_ID_TYPE = 12;
    public static final int ITEM_GROUP_ID_TYPE = 13;
    public static final int MODIFIER_GROUP_ARRAY_ID_TYPE = 14;
    /**
     * Looks up the local property row named isTesting; isTesting reads its value column.
     */
    private static final String TESTING_SELECTION = String.format("%s=?", "name");
    private static final String[] TESTING_SELECTION_ARGS = new String[]{"isTesting"};
    private static final String[] TESTING_PROJECTION = {"value"};
    /**
     * Selects employees with active = 1; getActiveEmployeeId takes the id of the first row
     * returned.
     */
    private static final String ACTIVE_EMPLOYEE_SELECTION = String.format("%s=?", "active");
    private static final String[] ACTIVE_EMPLOYEE_SELECTION_ARGS = new String[]{"1"};
    private static final String[] ACTIVE_EMPLOYEE_PROJECTION = {"id"};
    /**
     * One worker thread, so inserts handed to queue and addAsyncV3 are written one at a time and
     * in submission order.
     */
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor();

    /**
     * Produces CONTENT_URI with account_name and account_type appended as query parameters. A null
     * account throws here, which is why the readers check for null first.
     */
    public static Uri contentUriWithAccount(Account account) {
        Uri.Builder builder = CONTENT_URI.buildUpon();
        builder.appendQueryParameter(ACCOUNT_NAME_PARAM, account.name);
        builder.appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type);

        return builder.build();
    }

    /**
     * Counts pending rows modified before the current time, which in practice is every pending
     * row.
     */
    public static int getQueueSize(Context context, Account account) {
        String[] selectionArgs = {String.valueOf(System.currentTimeMillis())};
        return queueCount(context, account, OLDER_THAN_QUERY, selectionArgs);
    }

    /**
     * True when some pending row was last modified more than millis ago. For example, millis =
     * 60000 sets the cutoff to now minus one minute.
     */
    public static boolean queueContainsOlderThan(Context context, Account account, long millis) {
        String[] selectionArgs = {String.valueOf(System.currentTimeMillis() - millis)};
        return queueCount(context, account, OLDER_THAN_QUERY, selectionArgs) > 0;
    }

    /**
     * Total pending rows across both pay endpoints, found with two separate count queries.
     */
    public static int getPayTaskQueueSize(Context context, Account account) {
        return queueCount(context, account, PAY_QUERY, COS_PAY_QUERY_ARGS) +
                queueCount(context, account, PAY_QUERY, AUTH_PAY_QUERY_ARGS);
    }


    /**
     * True if the object has a pending row, or a row in any state touched within the last
     * numberOfSeconds.
     */
    public static boolean queueContainsAnyRecent(Context context, Account account, int objectType, String objectKey, int numberOfSeconds) {
        // The seconds are converted to milliseconds for the cutoff, so numberOfSeconds = 30 gives
        // now - 30000.
        String[] selectionArgs = {String.valueOf(objectType), objectKey, String.valueOf(System.currentTimeMillis() - (numberOfSeconds * 1000))};
        return queueContains(context, account, OBJECT_KEY_RECENT_QUERY, selectionArgs);
    }

    /**
     * Shared by every count and contains check. It returns 0 without querying when account is
     * null, and 0 when the cursor is null or empty.
     */
    private static int queueCount(Context context, Account account, String selection, String[] selectionArgs) {
        ContentResolver resolver = context.getContentResolver();
        int rtn = 0;
        if (account != null) {
            Uri uri = contentUriWithAccount(account);
            Cursor cursor = resolver.query(uri, COUNT_PROJECTION, selection, selectionArgs, null);
            try {
                if (cursor != null) {
                    // A count query yields one row, so only the first row is read.
                    if (cursor.moveToFirst()) {
                        rtn = cursor.getInt(0);
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rtn;
    }

    /**
     * Marks every pending order task whose extra JSON holds this payment id as CANCELED. It
     * returns true if at least one update changed a row, and false for a null account or when
     * nothing matched.
     */
    public static boolean cancelPayTask(Context context, Account account, String orderId, String paymentId) {
        boolean canceled = false;
        if (account == null) {
            return canceled;
        }

        ContentResolver resolver = context.getContentResolver();
        Uri uri = contentUriWithAccount(account);
        String[] projection = PROJECTION;
        // The LIKE pattern finds the text "payment.uuid":"<id>" anywhere in obj_extra. This works
        // because insertTaskQueue stores the extra with JSONObject.toString, which writes no
        // spaces around the colon.
        String[] selectionArgs = {String.valueOf(ORDER_ID_TYPE), orderId, "%payment.uuid\":\"" + paymentId + "\"%"};

        // Ids are collected first and the cursor is closed before any update is issued.
        Cursor cursor = resolver.query(uri, projection, OBJECT_KEY_EXTRA_QUERY, selectionArgs, null);

        // We can have more than one task in the queue with the same extra payment object, so find them all
        List<Integer> tqIds = new LinkedList<>();
        try {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    // Column 0 is _id, following the order of PROJECTION.
                    int tqId = cursor.getInt(0);
                    tqIds.add(tqId);
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        // Mark them all as canceled
        if (!tqIds.isEmpty()) {
            for (int tqId : tqIds) {
                ALog.d(TaskQueueHelper.class, "Cancelling task %d", tqId);
                ContentValues values = new ContentValues();
                values.put(TQ_STATE_COLUMN, CANCELED);
                // Each row is updated by its own _id, so a row that changed state since the query
                // is still set to CANCELED.
                int updated = resolver.update(uri, values, KEY_ID + " = ?", new String[]{String.valueOf(tqId)});

                // If we were able to cancel it, consider ourselves successful
                if (updated > 0) {
                    // One successful update is enough for success; rows that update nothing do not
                    // reset the flag.
                    canceled = true;
                }
            }
        }

        return canceled;
    }

    /**
     * True if any pending row has this object type.
     */
    public static boolean queueContains(Context context, Account account, int objectType) {
        String[] selectionArgs = {String.valueOf(objectType)};
        return queueContains(context, account, OBJECT_TYPE_QUERY, selectionArgs);
    }

    /**
     * Generic check that runs any selection through queueCount; a null account yields false.
     */
    public static boolean queueContains(Context context, Account account, String selection, String[] selectionArgs) {
        return queueCount(context, account, selection, selectionArgs) > 0;
    }

    /**
     * True if a pending row exists for this exact object type and key.
     */
    public static boolean queueContains(Context context, Account account, int objectType, String objectKey) {
        String[] selectionArgs = {String.valueOf(objectType), objectKey};
        return queueCount(context, account, OBJECT_KEY_QUERY, selectionArgs) > 0;
    }

    /**
     * Checks the first pay endpoint and queries the second only when the first finds nothing.
     */
    public static boolean queueContainsPay(Context context, Account account) {
        boolean rtn = queueContains(context, account, PAY_QUERY, COS_PAY_QUERY_ARGS);
        if (!rtn) {
            rtn = queueContains(context, account, PAY_QUERY, AUTH_PAY_QUERY_ARGS);
        }
        return rtn;
    }

    /**
     * Sums the amounts of pending payment tasks in both pay endpoints. Rows without a usable
     * amount fall back to the payments of their order. It returns 0 for a null account.
     */
    public static long queuePayTotal(Context context, Account account) {
        long rtn = 0;
        if (account != null) {
            ContentResolver resolver = context.getContentResolver();
            Uri uri = contentUriWithAccount(account);
            String[] projection = PROJECTION;

            // Order ids of pay rows whose extra has no readable payment.amount; they may repeat.
            List<String> pendingOrders = new ArrayList<>();
            Cursor cursor = resolver.query(uri, projection, PAY_QUERY, COS_PAY_QUERY_ARGS, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        // For example, an extra of {"payment.amount":"1250"} adds 1250 to the
                        // total.
                        Long amt = getExtraAmount(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        if (amt != null) {
                            rtn += amt;
                        } else {
                            // The row's obj_key is taken as the order id to look up later.
                            pendingOrders.add(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_KEY)));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // The same scan for the second pay endpoint, which adds to the same total and list.
            cursor = resolver.query(uri, projection, PAY_QUERY, AUTH_PAY_QUERY_ARGS, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Long amt = getExtraAmount(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        if (amt != null) {
                            rtn += amt;
                        } else {
                            pendingOrders.add(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_KEY)));
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            // Tasks without an amount in their extra: sum the payments of their orders, each order once
            if (pendingOrders != null && pendingOrders.size() > 0) {
                // The connector is only opened when some row lacked an amount. It is always
                // disconnected in the finally block, even after a failed lookup.
                OrderConnector orderConnector = null;
                try {
                    orderConnector = new OrderConnector(context, account, null);
                    if (orderConnector != null) {
                        orderConnector.connect();
                        List<String> checked = new ArrayList<>();
                        for (String orderId : pendingOrders) {
                            // Each order is fetched once, even when several tasks point to it. For
                            // example, tasks of 500 and 700 plus two amount-less tasks for an
                            // order holding payments of 300 and 200 give 1700.
                            if (!checked.contains(orderId)) {
                                checked.add(orderId);
                                Order order = orderConnector.getOrder(orderId);
                                // Every payment with a non-null amount on the order is added, not
                                // only the one tied to the task.
                                if (order != null && order.isNotNullPayments()) {
                                    for (Payment payment : order.getPayments()) {
                                        Long amt = payment.getAmount();
                                        if (amt != null) {
                                            rtn += amt;
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // On any lookup failure the total summed so far is returned instead of an
                    // error.
                    ALog.e(TaskQueueHelper.class, e, "get pending payments total failed");
                } finally {
                    if (orderConnector != null) {
                        orderConnector.disconnect();
                    }
                }
            }
        }
        return rtn;
    }

    /**
     * Reads the flat key "payment.amount" from the extra JSON and parses it as a long. The result
     * is null for an empty extra, a missing key, invalid JSON or a non-numeric value.
     */
    private static Long getExtraAmount(String extra) {
        Long rtn = null;
        try {
            if (!TextUtils.isEmpty(extra)) {
                JSONObject jsonObject = new JSONObject(extra);

                if (jsonObject != null && jsonObject.has("payment.amount")) {
                    // getString also accepts a numeric JSON value, turning it to text before
                    // Long.parseLong.
                    String amtStr = jsonObject.getString("payment.amount");
                    rtn = Long.parseLong(amtStr);
                }
            }
        } catch (NumberFormatException | JSONException ignored) {}
        return rtn;
    }

    /**
     * Reads the flat key "payment.uuid" from the extra JSON. The result is null for an empty
     * extra, a missing key or invalid JSON.
     */
    private static String getExtraPaymentId(String data) {
        String rtn = null;
        try {
            if (!TextUtils.isEmpty(data)) {
                JSONObject obj = new JSONObject(data);
                if (obj != null && obj.has("payment.uuid")) {
                    rtn = obj.getString("payment.uuid");
                }
            }
        } catch (JSONException ignored) {}
        return rtn;
    }

    /**
     * Serializes a CoreBaseRequest and inserts it on the shared worker thread. The call returns at
     * once, and the caller never sees the outcome because the Future from submit is discarded.
     */
    public static void queue(final Context context, final Account account, final String endpoint, final CoreBaseRequest req, final int objType, final String objKey, final Method method, final boolean encryptData) {
        // Read on the calling thread because Binder.getCallingUid only reports the remote caller
        // while the incoming binder call is on this thread; on the worker it would report this
        // process.
        final String requestor = getCallerPackageNameAndVersion(context);
        sExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                try {
                    // Must run before serialization so the stored JSON carries the new
                    // requestUuid, accountId, time and testing flag. These same values also fill
                    // the row's request columns.
                    updateRequest(context, account, req, encryptData);
                    // The request is read on the worker thread, so changes the caller makes after
                    // queue returns may end up in the stored data.
                    String data = Json.mapper.writeValueAsString(req);

                    insertTaskQueue(context, account, endpoint, data, objType, objKey, method.name(), encryptData, System.currentTimeMillis(), req.requestUuid, req.accountId, requestor);
                } catch (Exception e) {
                    ALog.e(this, e, "insert Task Queue %s failed: ", endpoint);
                    // Rethrowing only records the failure in the discarded Future, and it skips
                    // starting the service for this task.
                    throw e;
                }

                // If the executor can't be inspected as a ThreadPoolExecutor, the service is
                // started after every insert.
                if (sExecutorService == null || !(sExecutorService instanceof ThreadPoolExecutor)) {
                    Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
                    context.startService(intent);
                } else {
                    ThreadPoolExecutor tpe = (ThreadPoolExecutor) sExecutorService;
                    BlockingQueue q = tpe.getQueue();
                    int qSize = q != null ? q.size() : 0;
                    // Otherwise the service is started only when no further submissions wait in
                    // the queue, so a burst of inserts starts it once, after the last one.
                    if (qSize == 0) {
                        Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
                        context.startService(intent);
                    }
                }

                return null;
            }
        });
    }

    /**
     * Posts asynchronously for the default account found by CloverAccount.getAccount, without
     * encryption.
     */
    public static void addPostAsync(Context context, String endpoint, CoreBaseRequest req, int objType, String objKey) {
        queue(context, CloverAccount.getAccount(context), endpoint, req, objType, objKey, Method.POST, false);
    }

    public static void addPostAsync(Context context, String endpoint, CoreBaseRequest req, int objType, String objKey, boolean encryptData) {
        queue(context, CloverAccount.getAccount(context), endpoint, req, objType, objKey, Method.POST, encryptData);
    }

    /**
     * Inserts pre-built JSON on the worker thread, unlike queue, which does not pass the data
     * through updateRequest. The time, text and requestor are fixed here on the calling thread, so
     * they reflect the moment of the call.
     */
    public static void addAsyncV3(final Context context, final Account account, final JSONObject reqJsonObj,
                                  final String endpoint, final int objType, final String objKey, final Method method,
                                  final boolean encryptData, final JSONObject objectExtra) {
        // Grab all of the request-specific stuff up front so it's tied to the original request info
        final Long requestTime = System.currentTimeMillis();
        final String data = (reqJsonObj != null) ? reqJsonObj.toString() : null;
        final String requestor = getCallerPackageNameAndVersion(context);

        // Then hand off the write to another thread
        sExecutorService.submit(new Callable<Void>() {
            @Override
            public Void call() throws Exception {
                JSONObject modReqJsonObj = new JSONObject();

                // A fresh request id and the active employee are resolved on the worker thread, at
                // insert time.
                String requestId = Ids.toUUID(Ids.uuid128());
                // May be null when no active employee row exists; the account_id column is then
                // left out.
                String accountId = getActiveEmployeeId(context, account);
                try {
                    insertTaskQueue(context, account, endpoint, data, objType, objKey,
                            method.name(), encryptData, requestTime, requestId, accountId, requestor, objectExtra);
                } catch (Exception e) {
                    ALog.e(this, e, "addAsyncV3 - insert Task Queue %s failed: ", endpoint);
                    throw e;
                }

                if (sExecutorService == null || !(sExecutorService instanceof ThreadPoolExecutor)) {
                    Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
                    context.startService(intent);
                } else {
                    ThreadPoolExecutor tpe = (ThreadPoolExecutor) sExecutorService;
                    BlockingQueue q = tpe.getQueue();
                    int qSize = q != null ? q.size() : 0;
                    if (qSize == 0) {
                        Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
                        context.startService(intent);
                    }
                }
                return null;
            }
        });
    }

    /**
     * Same as the full overload, with no obj_extra.
     */
    public static void addBlocking(Context context, Account account, CoreBaseRequest req, String endpoint,
                                   int objType, String objKey, Method method, boolean encryptData) {
        addBlocking(context, account, req, endpoint, objType, objKey, method, encryptData, null);
    }

    /**
     * Prepares, serializes and inserts on the calling thread. Any failure, including a null
     * account, is logged and swallowed.
     */
    public static void addBlocking(Context context, Account account, CoreBaseRequest req, String endpoint,
                                   int objType, String objKey, Method method, boolean encryptData, JSONObject objExtra) {
        try {
            // Writes the new requestUuid and accountId into req before it is serialized, so the
            // JSON and the row columns agree.
            updateRequest(context, account, req, encryptData);
            String data = Json.mapper.writeValueAsString(req);
            String requestor = getCallerPackageNameAndVersion(context);

            // requestTime is now rather than req.requestTime, so the row's time column is the
            // insert time.
            insertTaskQueue(context, account, endpoint, data, objType, objKey, method.name(), encryptData, System.currentTimeMillis(), req.requestUuid, req.accountId, requestor, objExtra);
        } catch (Exception e) {
            ALog.e(TaskQueueHelper.class, e, "insert Task Queue %s failed: ", endpoint);
        }

        // Started even when the insert failed, so pending rows left from earlier calls still get
        // processed.
        Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
        context.startService(intent);
    }

    /**
     * Same as the full overload, with no obj_extra.
     */
    public static void addBlocking(Context context, Account account, String data, String endpoint, int objType, String objKey, Method method, boolean encryptData) {
        addBlocking(context, account, data, endpoint, objType, objKey, method, encryptData, null);
    }

    /**
     * Inserts an already-serialized body on the calling thread. A null data, as addDeleteBlocking
     * passes, leaves post_data unset.
     */
    public static void addBlocking(Context context, Account account, String data, String endpoint, int objType, String objKey, Method method, boolean encryptData, JSONObject objExtra) {
        try {
            String requestor  = getCallerPackageNameAndVersion(context);
            // Resolved per call because, unlike the CoreBaseRequest overload, there is no request
            // object to read an account id from.
            String accountId = getActiveEmployeeId(context, account);
            String requestId = Ids.toUUID(Ids.uuid128());
            insertTaskQueue(context, account, endpoint, data, objType, objKey, method.name(), encryptData, System.currentTimeMillis(), requestId, accountId, requestor, objExtra);
        } catch (Exception e) {
            ALog.e(TaskQueueHelper.class, e, "insert Task Queue %s failed: ", endpoint);
        }

        Intent intent = new Intent("com.calvotro.intent.action.SCHEDULED_TASK").setPackage("com.calvotro.engine");
        context.startService(intent);
    }

    /**
     * POST for the default account with no encryption and no extra.
     */
    public static void addPostBlocking(Context context, CoreBaseRequest req, String endpoint, int objType, String objKey) {
        addBlocking(context, CloverAccount.getAccount(context), req, endpoint, objType, objKey, Method.POST, false);
    }

    public static void addPostBlocking(Context context, CoreBaseRequest req, String endpoint, int objType, String objKey, boolean encryptData) {
        addPostBlocking(context, req, endpoint, objType, objKey, encryptData, null);
    }

    public static void addPostBlocking(Context context, CoreBaseRequest req, String endpoint, int objType, String objKey, boolean encryptData, JSONObject objExtra) {
        addBlocking(context, CloverAccount.getAccount(context), req, endpoint, objType, objKey, Method.POST, encryptData, objExtra);
    }

    public static void addPostBlocking(Context context, JSONifiable req, String endpoint, int objType, String objKey) {
        addPostBlocking(context, req, endpoint, objType, objKey, false);
    }

    public static void addPostBlocking(Context context, JSONifiable req, String endpoint, int objType, String objKey, boolean encryptData) {
        addPostBlocking(context, req, endpoint, objType, objKey, encryptData, null);
    }

    /**
     * Serializes with getJSONObject().toString() on the calling thread and posts for the default
     * account.
     */
    public static void addPostBlocking(Context context, JSONifiable req, String endpoint, int objType, String objKey, boolean encryptData, JSONObject objExtra) {
        addBlocking(context, CloverAccount.getAccount(context), req.getJSONObject().toString(), endpoint, objType, objKey, Method.POST, encryptData, objExtra);
    }

    /**
     * Posts a list wrapped as {"elements":[...]}. An error while building the JSON is logged here,
     * and no service start happens in that case.
     */
    public static <T extends JSONifiable> void addPostBlocking(Context context, List<T> req, String endpoint, int objType, String objKey) {
        try {
            // An empty list still produces {"elements":[]} and is queued.
            JSONObject jsonObj = getWrappedInElements(req);
            addBlocking(context, CloverAccount.getAccount(context), jsonObj.toString(), endpoint, objType, objKey, Method.POST, false);
        } catch (Exception e) {
            ALog.e(TaskQueueHelper.class, e, "insert Task Queue %s failed: ", endpoint);
        }
    }

    /**
     * DELETE carries no body; the cast picks the String overload of addBlocking over the
     * CoreBaseRequest one.
     */
    public static void addDeleteBlocking(Context context, String endpoint, int objType, String objKey) {
        addBlocking(context, CloverAccount.getAccount(context), (String) null, endpoint, objType, objKey, Method.DELETE, false);
    }

    /**
     * Overload that inserts without obj_extra.
     */
    private static long insertTaskQueue(Context context, Account account, String uri, String data, int objectType, String objectKey, String method, boolean encrypt, Long requestTime, String requestId, String accountId, String requestor) {
        return insertTaskQueue(context, account, uri, data, objectType, objectKey, method, encrypt, requestTime, requestId, accountId, requestor, null);
    }

    /**
     * Builds one new row in state UNPROCESSED and inserts it under the account-scoped URI. It
     * returns the new row id parsed from the URI the provider returns, and it throws if account is
     * null.
     */
    private static long insertTaskQueue(Context context, Account account, String uri, String data, int objectType, String objectKey, String method, boolean encrypt, Long requestTime, String requestId, String accountId, String requestor, JSONObject objectExtra) {
        ContentValues values = new ContentValues();
        values.put(TaskQueueHelper.TQ_URI_COLUMN, uri);
        values.put(TaskQueueHelper.TQ_METHOD_COLUMN, method);
        values.put(TaskQueueHelper.TQ_MODIFIED_TIME, System.currentTimeMillis());

        values.put(TaskQueueHelper.TQ_STATE_COLUMN, UNPROCESSED);

        if (data != null) {
            values.put(TaskQueueHelper.TQ_POST_DATA_COLUMN, data);
        }

        // Type and key are stored together or not at all. A type of 0 or a null key leaves both
        // columns empty, so the object-key queries cannot find the row.
        if (objectType > 0 && objectKey != null) {
            values.put(TaskQueueHelper.TQ_OBJECT_TYPE, objectType);
            values.put(TaskQueueHelper.TQ_OBJECT_KEY, objectKey);
        }

        // Stored as a boolean flag; the body itself is written as given, whatever the flag says.
        values.put(TaskQueueHelper.TQ_ENCRYPT_KEY, encrypt);
        if (requestTime != null) {
            values.put(TaskQueueHelper.TQ_REQUEST_TIME, requestTime);
        }
        // Every row gets a request id; when the caller passes none, a fresh UUID is made here.
        if (requestId != null) {
            values.put(TaskQueueHelper.TQ_REQUEST_ID, requestId);
        } else {
            values.put(TaskQueueHelper.TQ_REQUEST_ID, Ids.toUUID(Ids.uuid128()));
        }

        if (accountId != null) {
            values.put(TaskQueueHelper.TQ_ACCOUNT_ID, accountId);
        }

        // Written even when null, which happens when the calling uid maps to no package.
        values.put(TaskQueueHelper.TQ_REQUESTOR_COLUMN, requestor);

        if (objectExtra != null) {
            try {
                values.put(TaskQueueHelper.TQ_OBJECT_EXTRA, objectExtra.toString());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Built the same way as contentUriWithAccount, but without its helper.
        Uri taskqUri = CONTENT_URI.buildUpon()
                .appendQueryParameter(ACCOUNT_NAME_PARAM, account.name)
                .appendQueryParameter(ACCOUNT_TYPE_PARAM, account.type)
                .build();

        // The provider decides the row id; the returned URI ends with it.
        Uri resultTQ = context.getContentResolver().insert(taskqUri, values);
        // For example, a returned URI ending in /tasks/42 yields 42.
        return ContentUris.parseId(resultTQ);
    }

    /**
     * Same two-endpoint count as getPayTaskQueueSize.
     */
    public static int getPendingPaymentCount(Context context, Account account) {
        return queueCount(context, account, PAY_QUERY, COS_PAY_QUERY_ARGS) +
                queueCount(context, account, PAY_QUERY, AUTH_PAY_QUERY_ARGS);
    }


    /**
     * Builds Payment objects from pending pay rows whose extra holds both payment.amount and
     * payment.uuid. Rows missing either are skipped, and unlike queuePayTotal no orders are looked
     * up.
     */
    public static List<Payment> getPendingPayments(Context context, Account account) {
        List<Payment> rtnPayments = null;
        if (context != null && account != null) {
            // Null means the context or account was missing; a valid account with no matches gives
            // an empty list.
            rtnPayments = new ArrayList<Payment>(0);
            ContentResolver resolver = context.getContentResolver();
            Uri uri = contentUriWithAccount(account);
            String[] projection = PROJECTION;

            Cursor cursor = resolver.query(uri, projection, PAY_QUERY, COS_PAY_QUERY_ARGS, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Long amt = getExtraAmount(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        String extraPayId = getExtraPaymentId(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        // Both values come from the same obj_extra text, each parsed on its own.
                        if (amt != null && extraPayId != null) {
                            Payment tempPayment = new Payment();
                            tempPayment.setAmount(amt);
                            tempPayment.setId(extraPayId);
                            rtnPayments.add(tempPayment);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            cursor = resolver.query(uri, projection, PAY_QUERY, AUTH_PAY_QUERY_ARGS, null);
            try {
                if (cursor != null) {
                    while (cursor.moveToNext()) {
                        Long amt = getExtraAmount(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        String extraPayId = getExtraPaymentId(cursor.getString(cursor.getColumnIndex(TQ_OBJECT_EXTRA)));
                        if (amt != null && extraPayId != null) {
                            Payment tempPayment = new Payment();
                            tempPayment.setAmount(amt);
                            tempPayment.setId(extraPayId);
                            rtnPayments.add(tempPayment);
                        }
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        return rtnPayments;
    }

    /**
     * PUT for the default account, serialized on the calling thread.
     */
    public static void addPutBlocking(Context context, JSONifiable req, String endpoint, int objType, String objKey, boolean encryptData) {
        addBlocking(context, CloverAccount.getAccount(context), req.getJSONObject().toString(), endpoint, objType, objKey, Method.PUT, encryptData);
    }

    /**
     * Fills in the request fields that the task runner reads. A new requestUuid replaces any
     * existing one on each call, while requestTime and accountId are only filled when still null.
     */
    private static void updateRequest(Context context, Account account, CoreBaseRequest request, boolean encrypted) {
        request.async = true;
        request.encrypted = encrypted;
        // A new UUID on every call, so the same request object queued twice gets two distinct ids.
        request.requestUuid = Ids.toUUID(Ids.uuid128());

        // A caller-set time is kept, so it records when the request was made rather than when it
        // was queued.
        if (request.requestTime == null) {
            request.requestTime = System.currentTimeMillis();
        }

        // A null lookup leaves accountId null rather than setting it.
        if (request.accountId == null) {
            String id = getActiveEmployeeId(context, account);
            if (id != null) {
                request.accountId = id;
            }
        }

        // Always overwritten from the local properties, so any value set by the caller is lost.
        request.testing = isTesting(context, account);
    }

    /**
     * Reads the isTesting local property for the account. Only text that Boolean.parseBoolean
     * accepts as true, in any case, gives true; a missing row or null value gives false.
     */
    private static boolean isTesting(Context context, Account account) {
        Uri contentUri = MerchantsContract.LocalProperties.contentUriWithAccount(account);
        String[] projection = TESTING_PROJECTION;
        String selection = TESTING_SELECTION;
        String[] selectionArgs = TESTING_SELECTION_ARGS;
        boolean testing = false;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection,
                                                        selection, selectionArgs, null);
            // Only the first matching row is read.
            if (cursor != null && cursor.moveToFirst()) {
                String test = cursor.getString(cursor.getColumnIndex("value"));
                // For example, "TRUE" gives true, while "1" or "yes" give false.
                testing = Boolean.parseBoolean(test);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return testing;
    }

    /**
     * Returns the id of the first active employee the provider returns, or null if there is none.
     * No sort order is given, so with several active employees the choice depends on the provider.
     */
    private static String getActiveEmployeeId(Context context, Account account) {
        Uri contentUri = MerchantsContract.Employees.contentUriWithAccount(account);
        String[] projection = ACTIVE_EMPLOYEE_PROJECTION;
        String selection = ACTIVE_EMPLOYEE_SELECTION;
        String[] selectionArgs = ACTIVE_EMPLOYEE_SELECTION_ARGS;
        String id = null;

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(contentUri, projection,
                                                        selection, selectionArgs, null);
            // A null cursor and an empty result both leave id null.
            if (cursor != null && cursor.moveToFirst()) {
                id = cursor.getString(cursor.getColumnIndex("id"));
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return id;
    }

    /**
     * Wraps each item's JSON in an array under the key "elements". A null list throws a
     * NullPointerException.
     */
    private static <T extends JSONifiable> JSONObject getWrappedInElements(List<T> req) throws JSONException {
        JSONObject jsonObj = new JSONObject();
        JSONArray jarr = new JSONArray();
        for (T next: req) {
            jarr.put(next.getJSONObject());
        }
        // For example, two items give {"elements":[{...},{...}]}.
        jsonObj.put("elements", jarr);
        return jsonObj;
    }

    /**
     * Names the binder caller as "<package>-<versionCode>", for example pkg-42. It returns just
     * the package when its info is not found, and null when the uid has no packages.
     */
    private static String getCallerPackageNameAndVersion(Context context) {
        String callerPackageName = null;
        PackageManager pm = context.getPackageManager();

        // Outside an incoming binder call this is the uid of the current process.
        int callerUid = Binder.getCallingUid();
        String packages[] = pm.getPackagesForUid(callerUid);

        if (packages != null && packages.length > 0) {
            // A uid shared by several packages reports only the first one listed.
            callerPackageName = packages[0];
            try {
                PackageInfo packageInfo = pm.getPackageInfo(callerPackageName, 0);
                // The version is appended only when the package info is found.
                callerPackageName += "-" + packageInfo.versionCode;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }

        return callerPackageName;
    }

    /**
     * Stored in the method column through name(), for example "POST".
     */
    public enum Method {POST, PUT, DELETE, SYNC, BACKFILL_SYNC}
}
