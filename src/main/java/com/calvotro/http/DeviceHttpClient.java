/*
 * Extends Apache's DefaultHttpClient with a thread-safe connection pool, a configurable keep-alive
 * and close(). Static helpers find the cloud base URI, first from a merchant setting and then from
 * the environment config, and gzip a byte array.
 */
package com.calvotro.http;

import android.content.Context;
import android.net.Uri;

import com.calvotro.config.C;
import com.calvotro.config.CloverConfig;
import com.calvotro.settings.CloverSettings;

import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

/**
 * The device's HttpClient for the cloud: safe to share between threads, closed with close().
 */
public class DeviceHttpClient extends DefaultHttpClient implements Closeable {

    public static DeviceHttpClient newInstance(Context context) {
        return new DeviceHttpClient();
    }

    @Override
    protected ClientConnectionManager createClientConnectionManager() {
        // The thread-safe manager replaces the default single-connection manager. It reuses that
        // manager's scheme registry, so the same http and https schemes apply.
        return new ThreadSafeClientConnManager(getParams(), super.createClientConnectionManager().getSchemeRegistry());
    }

    /** How long an idle connection is kept for reuse. */
    public void setKeepAliveDuration(long duration, TimeUnit unit) {
        // The duration is converted once, so every response gets the same keep-alive. For example,
        // 30 SECONDS gives 30000 ms.
        final long millis = unit.toMillis(duration);
        setKeepAliveStrategy((response, context) -> millis);
    }

    @Override
    public void close() {
        // Shutting down the connection manager closes its pooled connections, so the client should
        // not be used after close.
        getConnectionManager().shutdown();
    }

    /**
     * The merchant setting clover_cloud_url, else the api URI of the environment config.
     */
    public static Uri getCloudUri(Context context) {
        // The merchant setting takes precedence over the config. An absent setting comes back
        // null.
        String url = CloverSettings.Merchant.getString(context.getContentResolver(), "clover_cloud_url");
        if (url != null) {
            return Uri.parse(url);
        }
        CloverConfig config = CloverConfig.instance(context);
        if (config.has(C.uri.api)) {
            return config.get(C.uri.api);
        }
        // With neither source there is no URI to return, so this throws instead of returning null.
        throw new IllegalStateException("no cloud URI: no clover_cloud_url setting and no api config");
    }

    public static byte[] compress(byte[] data) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // The try-with-resources block closes the gzip stream before toByteArray, and closing
        // writes the gzip trailer. Reading out inside the block would give incomplete data.
        try (GZIPOutputStream gzip = new GZIPOutputStream(out)) {
            gzip.write(data);
        } catch (IOException e) {
            // The checked IOException is rethrown unchecked, so callers do not have to handle it.
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }
}
