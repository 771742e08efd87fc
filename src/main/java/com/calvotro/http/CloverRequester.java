/*
 * Sends HTTP requests to a cloud service and returns response bodies as strings. Requests first
 * resolve their URL against a base URI that is read once, at construction, from DeviceHttpClient.
 * setHeaders then stamps each request, and setEntity attaches bodies, gzip-compressing them beyond
 * 400 characters. handleResponse turns the response into a string, throwing HttpResponseException
 * for non-2xx codes. The overloads taking a CloverRequest check its method and route through
 * execute, which picks the body source and appends the request's extra headers. One HttpClient is
 * shared by all calls until close.
 */
package com.calvotro.http;

import android.content.Context;
import android.net.http.AndroidHttpClient;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.UUID;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpEntityEnclosingRequest;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.protocol.HTTP;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * CloverRequester.java - Handles the HTTP request/response with Clover's cloud.
 */
public class CloverRequester {
    // Request bodies longer than this are gzip-compressed.
    private static final int COMPRESS_LIMIT = 400;

    /**
     * Fixed at construction from DeviceHttpClient.getCloudUri and used by resolve for any URL that
     * has no host.
     */
    private final URI mDefaultBaseUri;
    /**
     * Shared by every request of this instance; close skips it when null.
     */
    private final HttpClient mHttpClient;

    /**
     * Builds a new instance on each call; nothing is cached.
     */
    public static CloverRequester getInstance(Context context, HttpClient httpClient) {
        return new CloverRequester(context, httpClient);
    }

    public static CloverRequester getInstance(Context context) {
        // Uses a fresh DeviceHttpClient, which is the client type setKeepAliveDuration needs.
        return getInstance(context, DeviceHttpClient.newInstance(context));
    }

    /**
     * Closeable is tried before AndroidHttpClient; a close failure is printed and swallowed, so no
     * IOException reaches the caller from this step.
     */
    public void close() throws IOException {
        if(mHttpClient != null) {
            try {
                if (mHttpClient instanceof Closeable) {
                    ((Closeable) mHttpClient).close();
                } else if (mHttpClient instanceof AndroidHttpClient) {
                    ((AndroidHttpClient) mHttpClient).close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Casts the client to DeviceHttpClient, so an instance built with any other client type throws
     * ClassCastException here.
     */
    public void setKeepAliveDuration(long duration, TimeUnit unit) {
        ((DeviceHttpClient)mHttpClient).setKeepAliveDuration(duration, unit);
    }

    /**
     * Only context is checked; the base URI is resolved eagerly, so an unparsable cloud URI makes
     * construction fail.
     */
    private CloverRequester(Context context, HttpClient httpClient) {
        if (context == null) {
            throw new IllegalArgumentException("must have valid context");
        }
        mHttpClient = httpClient;
        mDefaultBaseUri = getCloverBaseUri(context);
    }

    private static URI getCloverBaseUri(Context context) {
        // The cloud URI is rendered to a string and reparsed as java.net.URI so resolve can use
        // it.
        String uriStr = DeviceHttpClient.getCloudUri(context).toString();
        try {
            return new URI(uriStr);
        } catch (URISyntaxException e) {
            throw new RuntimeException("DeviceHttpClient.getCloudUri() returned invalid uri: "+uriStr);
        }
    }

    private URI resolve(String uriStr) {
        URI uri = URI.create(uriStr);
        // A URL without a host, such as "/v3/merchants/abc", is resolved against the base and
        // takes its scheme and host; a URL that names a host is used unchanged.
        if (TextUtils.isEmpty(uri.getHost())) {
            uri = mDefaultBaseUri.resolve(uri);
        }
        return uri;
    }

    public String get(String url) throws IOException {
        return get(url, null, false);
    }

    public String get(String url, String accountId) throws IOException {
        return get(url, accountId, false);
    }

    /**
     * Only this overload lets a GET send the testing flag; the shorter ones pass false and, for
     * the single-argument form, no account id.
     */
    public String get(String url, String accountId, boolean testing) throws IOException {
        HttpGet request = new HttpGet(resolve(url));
        setHeaders(request, null, accountId, null, testing, false);

        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }

    public String post(String url, String body) throws IOException {
        return post(url, body, null, false, false);
    }

    public String post(String url, String body, String accountId) throws IOException {
        return post(url, body, accountId, false, false);
    }

    public String post(String url, String body, String accountId, boolean encrypted) throws IOException {
        return post(url, body, accountId, encrypted, false);
    }

    /**
     * Sends a caller-built entity as is, with no compression; a non-empty contentType replaces the
     * JSON Content-Type from setHeaders because setHeader overwrites.
     */
    public String post(String url, HttpEntity entity, String accountId, boolean encrypted, boolean testing, String contentType) throws IOException {
        HttpPost request = new HttpPost(resolve(url));
        setHeaders(request, null, accountId, null, testing, encrypted);

        if (!TextUtils.isEmpty(contentType)) {
            request.setHeader("Content-Type", contentType);
        }

        request.setEntity(entity);

        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }


    /**
     * The String overloads end here; the body goes through setEntity, so a body over 400
     * characters is sent gzip-compressed with a Content-Encoding header.
     */
    public String post(String url, String body, String accountId, boolean encrypted, boolean testing) throws IOException {
        HttpPost request = new HttpPost(resolve(url));
        setHeaders(request, null, accountId, null, testing, encrypted); // 创建一个带Header的请求
        setEntity(request, body);  // 设置请求的Body
        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }

    public String post(String url, JSONObject req) throws IOException {
        HttpPost request = new HttpPost(resolve(url));
        // Header values come from the JSON itself: a missing requestUuid yields an empty string
        // and so a fresh UUID, a missing requestTime yields 0 and no age header, and a missing
        // accountId yields no account header. The whole object, these fields included, is sent as
        // the body.
        setHeaders(request, req.optString("requestUuid"), req.optString("accountId"), req.optLong("requestTime"), req.optBoolean("testing"), false);

        setEntity(request, req.toString());

        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }

    public String put(String url, String body) throws IOException {
        return put(url, body, null, false);
    }

    /**
     * PUT always sends the testing header as false.
     */
    public String put(String url, String body, String accountId, boolean encrypted) throws IOException {
        HttpPut request = new HttpPut(resolve(url));
        setHeaders(request, null, accountId, null, false, encrypted);
        setEntity(request, body);

        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }

    public String delete(String url) throws IOException {
        return delete(url, null);
    }

    public String delete(String url, String accountId) throws IOException {
        HttpDelete request = new HttpDelete(resolve(url));
        setHeaders(request, null, accountId, null, false, false);

        HttpResponse response = mHttpClient.execute(request);
        return handleResponse(response);
    }

    /**
     * Returns the response headers only for status 200; any other status, other 2xx codes
     * included, gives null instead of an exception, since this path bypasses handleResponse.
     */
    public Header[] head(String url) throws IOException {
        HttpHead request = new HttpHead(resolve(url));
        setHeaders(request, null, null, null, false, false);
        HttpResponse response = mHttpClient.execute(request);
        Header[] data = null;
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            data = response.getAllHeaders();
        }
        return data;
    }


    public String get(CloverRequest cloverRequest) throws IOException {
        // Each CloverRequest overload rejects a null request, or one whose method differs from the
        // verb, before anything is sent.
        if (cloverRequest == null || cloverRequest.getMethod() != BaseCloverRequest.Method.GET) {
            throw new IllegalArgumentException("null request or invalid request type");
        }
        HttpResponse response = execute(cloverRequest);
        return handleResponse(response);
    }

    public String delete(CloverRequest cloverRequest) throws IOException {
        if (cloverRequest == null || cloverRequest.getMethod() != BaseCloverRequest.Method.DELETE) {
            throw new IllegalArgumentException("null request or invalid request type");
        }
        HttpResponse response = execute(cloverRequest);
        return handleResponse(response);
    }

    public Header[] head(CloverRequest cloverRequest) throws IOException {
        if (cloverRequest == null || cloverRequest.getMethod() != BaseCloverRequest.Method.HEAD) {
            throw new IllegalArgumentException("null request or invalid request type");
        }
        HttpResponse response = execute(cloverRequest);
        Header[] data = null;
        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
            data = response.getAllHeaders();
        }
        return data;
    }

    public String post(CloverRequest cloverRequest) throws IOException {
        if (cloverRequest == null || cloverRequest.getMethod() != BaseCloverRequest.Method.POST) {
            throw new IllegalArgumentException("null request or invalid request type");
        }
        HttpResponse response = execute(cloverRequest);
        return handleResponse(response);
    }

    public String put(CloverRequest cloverRequest) throws IOException {
        if (cloverRequest == null || cloverRequest.getMethod() != BaseCloverRequest.Method.PUT) {
            throw new IllegalArgumentException("null request or invalid request type");
        }
        HttpResponse response = execute(cloverRequest);
        return handleResponse(response);
    }

    private HttpResponse execute(CloverRequest cloverRequest) throws IOException {
        HttpUriRequest request = null;

        URI uri = resolve(cloverRequest.getUrl());
        switch (cloverRequest.getMethod()) {
            case POST:
                request = new HttpPost(uri);
                break;
            case PUT:
                request = new HttpPut(uri);
                break;
            case GET:
                request = new HttpGet(uri);
                break;
            case DELETE:
                request = new HttpDelete(uri);
                break;
            case HEAD:
                request = new HttpHead(uri);
                break;
        }

        // If there is an optional body attached: use it, else see if there is a pending HttpEntity
        if (request instanceof HttpEntityEnclosingRequestBase) {
            HttpEntityEnclosingRequestBase entityRequest = (HttpEntityEnclosingRequestBase) request;
            // Body sources are tried in order: JSON object, then non-empty string body, then the
            // prebuilt HttpEntity. Only the JSON path takes request id, account, time and testing
            // from the JSON, and it never marks the body encrypted.
            if (cloverRequest.getJsonRequest() != null) {
                JSONObject req = cloverRequest.getJsonRequest();
                setHeaders(request, req.optString("requestUuid"), req.optString("accountId"), req.optLong("requestTime"), req.optBoolean("testing"),false);

                setEntity(entityRequest, req.toString());
            } else if(!TextUtils.isEmpty(cloverRequest.getBody())) {
                setHeaders(request, null, cloverRequest.getAccountId(), null, cloverRequest.isTesting(), cloverRequest.getEncrypted());
                setEntity(entityRequest, cloverRequest.getBody());
            } else {
                setHeaders(request, null, cloverRequest.getAccountId(), null, cloverRequest.isTesting(), cloverRequest.getEncrypted());
                // The entity is attached unchanged and uncompressed; a null entity leaves the
                // request without a body.
                entityRequest.setEntity(cloverRequest.getHttpEntity());
            }
            // Set after setHeaders so the request's own content type replaces the JSON default.
            if(!TextUtils.isEmpty(cloverRequest.getContentType())) {
                request.setHeader("Content-Type", cloverRequest.getContentType());
            }
        } else {
            // GET, DELETE and HEAD carry no body, so only headers are set.
            setHeaders(request, null, cloverRequest.getAccountId(), null, cloverRequest.isTesting(), cloverRequest.getEncrypted());
        }
        // Optional headers go last through addHeader, which appends; a name already set, such as
        // Content-Type, is then sent twice rather than replaced.
        setOptionalHeaders(cloverRequest, request);
        return mHttpClient.execute(request);
    }

    private static void setOptionalHeaders(CloverRequest cloverRequest, HttpRequest request){
        if(cloverRequest.getOptionalHeaders() != null && cloverRequest.getOptionalHeaders().length > 0) {
            for(Header header : cloverRequest.getOptionalHeaders()) {
                request.addHeader(header);
            }
        }
    }

    /**
     * requestTime is epoch milliseconds: a time 1500 ms in the past gives an age header of 1500,
     * while null, zero, or a time not in the past adds none.
     */
    public static void setHeaders(HttpRequest request, String requestId, String accountId, Long requestTime, boolean testing, boolean encrypted) {
        if (TextUtils.isEmpty(requestId)) {
            // A null or empty id is replaced by a random UUID, so each request carries an id
            // header.
            requestId = UUID.randomUUID().toString();
        }

        request.setHeader("X-Clover-Request-Id", requestId); // 事务id
        AndroidHttpClient.modifyRequestToAcceptGzipResponse(request); // 可以接收gzip类型的返回数据
        request.setHeader("X-Clover-Async", "false"); // 是否异步，false为不异步，设置为false即可
        if (requestTime != null && requestTime > 0) {
            long requestAge = System.currentTimeMillis() - requestTime;
            if (requestAge > 0) {
                request.setHeader("X-Clover-Request-Age", Long.toString(requestAge));
            }
        }
        if (!TextUtils.isEmpty(accountId)) {
            request.setHeader("X-Clover-Account-Id", accountId); // 帐户Id
        }

        request.setHeader("X-Clover-Pay-Testing", Boolean.toString(testing)); // 是否为测试版

        // Content-Type is always set here; callers needing another type override it afterwards.
        if(encrypted) {
            request.setHeader("Content-Type", "application/json; charset=\"UTF-8\"; encrypted=pgp");
        } else {
            request.setHeader("Content-Type", "application/json; charset=\"UTF-8\"");
        }
    }

    private static <T extends HttpEntityEnclosingRequest> T setEntity(T httpRequest, String requestBody) throws UnsupportedEncodingException {
        // The limit counts characters: a 401-character body is compressed, while a 400-character
        // one is sent as a UTF-8 string entity.
        if (requestBody.length() > COMPRESS_LIMIT) {
            httpRequest.setHeader("Content-Encoding", "gzip");
            httpRequest.setEntity(new ByteArrayEntity(DeviceHttpClient.compress(requestBody.getBytes())));
        } else {
            httpRequest.setEntity(new StringEntity(requestBody, "UTF-8"));
        }
        return httpRequest;
    }

    public static boolean isStatusSuccess(int code) {
        // Integer division keeps the hundreds digit: 204 / 100 = 2 succeeds, while 199 / 100 = 1
        // and 302 / 100 = 3 fail.
        return (code / 100) == 2;
    }

    static String handleResponse(HttpResponse response) throws IOException {
        HttpEntity resEntity = response.getEntity();
        try {
            StatusLine statusLine = response.getStatusLine();
            int code = statusLine.getStatusCode();
            if(!isStatusSuccess(code)) {
                // The error body is best effort; if reading fails, the thrown exception carries a
                // null body instead of the read failure.
                String body = null;
                try {
                    body = readBody(response);
                } catch (Exception e) {
                    //We already know there is an error code, and not being able to get the body isn't
                    // the important part, so we can ignore these types of exceptions.
                }
                throw new HttpResponseException(code, statusLine.getReasonPhrase(), body);
            }
            return readBody(response);
        } finally {
            // Runs on both success and error so the entity's content is consumed and the
            // connection released; a failure here is only printed.
            if(resEntity != null) {
                try {
                    resEntity.consumeContent();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String readBody(HttpResponse response) throws IOException {
        HttpEntity resEntity = response.getEntity();
        // A response without an entity yields null, which handleResponse returns to the caller as
        // the body.
        if (resEntity == null) {
            return null;
        } else {
            Header[] contentEncoding = response.getHeaders(HTTP.CONTENT_ENCODING);
            // Only the first Content-Encoding header is checked, and any value containing "gzip"
            // counts.
            if (contentEncoding != null && contentEncoding.length > 0 && contentEncoding[0] != null && contentEncoding[0].getValue().contains("gzip")) {
                InputStream responseEntityInput = new GZIPInputStream(resEntity.getContent());

                String charset = "UTF-8";

                try {
                    if (resEntity.getContentType() != null) {
                        HeaderElement[] vals = resEntity.getContentType().getElements();
                        if (vals.length > 0) {

                            // Charset comes from the first Content-Type element's charset
                            // parameter; a missing header, parameter or value keeps UTF-8.
                            NameValuePair nvp = vals[0].getParameterByName("charset");
                            if (nvp != null) {
                                charset = nvp.getValue();
                                if (charset == null)
                                    charset = "UTF-8";
                            }
                        }
                    }

                    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                    byte[] buffer = new byte[1024];
                    int read;
                    // Copies the decompressed stream in 1024-byte chunks until read returns 0 or
                    // -1.
                    while((read = responseEntityInput.read(buffer, 0, buffer.length)) > 0) {
                        bytes.write(buffer, 0, read);
                    }
                    return new String(bytes.toByteArray(), charset);
                } finally {
                    if (responseEntityInput != null) {
                        responseEntityInput.close();
                    }
                }
            } else {
                // Uncompressed bodies are decoded by EntityUtils, which uses the entity's declared
                // charset or its own default.
                return EntityUtils.toString(resEntity);
            }
        }
    }
}
