/*
 * Runs one POST through the CloverConnector on a background thread, then turns the outcome into a
 * single callback call on the UI thread. doInBackground either returns the callback's parsed
 * value, or records a code in failureCode and returns the exception message. onSafePostExecute
 * reads failureCode to tell which, so the Object result's real type depends on that field. The
 * base class drops delivery once the activity is finishing or destroyed.
 */
package com.calvotro.common2;

import android.os.AsyncTask;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common.http.Callback;
import com.calvotro.common2.clover.CloverConnector;
import com.calvotro.sdk.v1.ClientException;
import com.calvotro.sdk.v3.employees.Employee;

import java.net.HttpURLConnection;

/**
 * Posts to a platform REST endpoint through the clover connector in the background and reports the
 * answer, read as T, to the callback on the UI thread while the activity is usable. A refused call
 * reports 400, any other failure 500.
 */
public class AsyncTaskAdapter<T> extends ConnectorSafeAsyncTask<Void, Void, Object> {
    private final CloverConnector connector;
    private final String path;
    private final String body;
    private final Callback<T> callback;
    /**
     * Zero means success. It is written only in doInBackground and read in onSafePostExecute,
     * which AsyncTask runs after the background work has finished.
     */
    private int failureCode;

    public AsyncTaskAdapter(CommonActivity activity, CloverConnector connector, Employee employee, String path, String body, Callback<T> callback) {
        super(activity);
        this.connector = connector;
        this.path = path;
        this.body = body;
        this.callback = callback;
    }

    /**
     * The parsed answer, or the message of the failure (failureCode set).
     */
    @Override
    protected Object doInBackground(Void... params) {
        try {
            // A null body is sent as an empty string. Parsing also runs here on the background
            // thread, so an exception from parse is reported as a failure like a failed post.
            return callback.parse(connector.post(path, body == null ? "" : body));
        } catch (Exception e) {
            ALog.w(this, e, "post %s failed", path);
            // ClientException maps to 400; every other exception, including a parse error, maps to
            // 500.
            failureCode = e instanceof ClientException ? HttpURLConnection.HTTP_BAD_REQUEST : HttpURLConnection.HTTP_INTERNAL_ERROR;
            return e.getMessage();
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void onSafePostExecute(Object result) {
        if (failureCode != 0) {
            // When failureCode is set the result is the message string; getMessage may be null, so
            // onFailure can receive a null message.
            callback.onFailure(failureCode, (String) result);
        } else {
            callback.onSuccess((T) result);
        }
    }
}
