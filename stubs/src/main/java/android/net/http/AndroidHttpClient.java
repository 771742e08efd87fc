// Stand-in for android.net.http.AndroidHttpClient, the platform's HttpClient that left the SDK at
// API 23 (org.apache.http.legacy) and is not in android-all 15. Only the members called are here.
package android.net.http;

import org.apache.http.HttpRequest;
import org.apache.http.client.HttpClient;

/**
 * Abstract here, whereas the platform's class is final.
 */
public abstract class AndroidHttpClient implements HttpClient {

    public abstract void close();

    /** Asks the server for a gzip-compressed response. */
    public static void modifyRequestToAcceptGzipResponse(HttpRequest request) {
        request.addHeader("Accept-Encoding", "gzip");
    }
}
