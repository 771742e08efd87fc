/*
 * Builds a GET or POST through the static factories, and execute hands run() to a shared cached
 * thread pool. run reads the base URL and token from the CommonActivity, sends the request with
 * HttpURLConnection and reads the whole answer. It then sorts the answer by status into a
 * transport error, a failure or a parsed success, each delivered through post() to the main-thread
 * Handler. post drops every step when the callback is null, so a task with a null callback still
 * performs the request.
 */
package com.calvotro.common.http;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.calvotro.common.analytics.ALog;
import com.calvotro.common2.CommonActivity;
import com.calvotro.sdk.JSONifiable;
import com.calvotro.sdk.Json;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A REST call to the platform server on behalf of an employee, with the activity's auth token
 * against its base API URL. Bodies and results are JSON. It runs on a background thread whichever
 * thread calls execute(), and the callback (which may be null) hears of the outcome on the main
 * thread.
 */
public class HttpRequestTask<T> {
    /**
     * Threads are created as needed and reused, so concurrent tasks never wait for one another.
     */
    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final int TIMEOUT_MS = 30000;

    private final Activity activity;
    private final String method;
    private final String path;
    private final Object body;
    private final String employeeId;
    private final Callback<T> callback;

    private HttpRequestTask(Activity activity, String method, String path, Object body, String employeeId, Callback<T> callback) {
        this.activity = activity;
        this.method = method;
        this.path = path;
        this.body = body;
        this.employeeId = employeeId;
        this.callback = callback;
    }

    public static <T> HttpRequestTask<T> newGetRequest(Activity activity, String path, String employeeId, Callback<T> callback) {
        return new HttpRequestTask<>(activity, "GET", path, null, employeeId, callback);
    }

    public static <T> HttpRequestTask<T> newPostRequest(Activity activity, String path, Object body, String employeeId, Callback<T> callback) {
        return new HttpRequestTask<>(activity, "POST", path, body, employeeId, callback);
    }

    public void execute() {
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                HttpRequestTask.this.run();
            }
        });
    }

    private void run() {
        // The activity must be a CommonActivity. The token may be null, in which case no
        // Authorization header is sent.
        CommonActivity commonActivity = (CommonActivity) activity;
        String baseUrl = commonActivity.getBaseApiUrl();
        String token = commonActivity.getToken();
        // Without a base URL no connection is attempted, and the callback receives a
        // NetworkErrorException.
        if (baseUrl == null) {
            transportError(new NetworkErrorException("Not signed in to the server", null));
            return;
        }
        int status;
        String answer;
        try {
            // Trailing slashes of the base are stripped, so "api//" plus "/items" gives
            // "api/items"; the path is expected to start with a slash.
            HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl.replaceAll("/+$", "") + path).openConnection();
            connection.setConnectTimeout(TIMEOUT_MS);
            connection.setReadTimeout(TIMEOUT_MS);
            connection.setRequestMethod(method);
            if (token != null) {
                connection.setRequestProperty("Authorization", "Bearer " + token);
            }
            connection.setRequestProperty("Accept", "application/json");
            if (employeeId != null) {
                connection.setRequestProperty("X-Employee-Id", employeeId);
            }
            if ("POST".equals(method)) {
                // A null body is sent as "{}", a JSONifiable as its own JSON, and anything else as
                // Jackson's serialisation; a Jackson failure is an IOException and ends as a
                // transport error.
                String json = body == null ? "{}" : body instanceof JSONifiable ? ((JSONifiable) body).getJSONObject().toString()
                        : Json.mapper.writeValueAsString(body);
                byte[] bytes = json.getBytes(StandardCharsets.UTF_8);
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(bytes);
                }
            }
            status = connection.getResponseCode();
            // Error statuses have their body on the error stream, which may be null; read then
            // returns "".
            answer = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            connection.disconnect();
        } catch (IOException e) {
            ALog.w(this, e, "%s %s failed", method, path);
            transportError(new NetworkErrorException(e.getMessage(), e));
            return;
        }
        // 500 and above is a transport error carrying the body, 300 to 499 go to onFailure with
        // the raw body, and anything below 300 is parsed; so 404 reaches onFailure and 503 reaches
        // onTransportError.
        if (status >= 500) {
            transportError(new JsonHttpClientException(status, answer));
        } else if (status >= 300) {
            final int failedStatus = status;
            final String failedBody = answer;
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onFailure(failedStatus, failedBody);
                }
            });
        } else if (callback != null) {
            final T result;
            try {
                // Parsing runs on the worker thread, so the main thread only receives the finished
                // object. A parse failure turns into a JsonHttpClientException with the success
                // status and the parser's message.
                result = callback.parse(answer);
            } catch (IOException e) {
                transportError(new JsonHttpClientException(status, e.getMessage()));
                return;
            }
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    private void transportError(final Throwable cause) {
        ALog.w(this, "%s %s: %s", method, path, cause);
        post(new Runnable() {
            @Override
            public void run() {
                callback.onTransportError(cause, activity);
            }
        });
    }

    private void post(Runnable runnable) {
        if (callback != null) {
            MAIN.post(runnable);
        }
    }

    private static String read(InputStream in) throws IOException {
        if (in == null) {
            return "";
        }
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // Copies in 8 KB chunks until the end of the stream, then decodes as UTF-8 whatever
            // charset the response declares; the try closes the stream.
            for (int n; (n = stream.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        }
    }
}
