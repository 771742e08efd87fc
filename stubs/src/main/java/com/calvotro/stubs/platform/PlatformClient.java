// Stand-in support for the point-of-sale device: the device's HTTP client to the platform's REST
// server (here PlatformServer), whose address comes from the system property calvotro.platform.url.
package com.calvotro.stubs.platform;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class PlatformClient {
  public static final String URL_PROPERTY = "calvotro.platform.url";

  /** A non-2xx answer. */
  public static class StatusException extends IOException {
    public final int code;
    public final String body;

    StatusException(int code, String body) {
      super("HTTP " + code + ": " + body);
      this.code = code;
      this.body = body;
    }
  }

  private PlatformClient() {
  }

  public static String baseUrl() throws IOException {
    String url = System.getProperty(URL_PROPERTY);
    if (url == null || url.isEmpty()) {
      throw new IOException("No platform server: system property " + URL_PROPERTY + " is not set");
    }
    return url.replaceAll("/+$", "");
  }

  /** Sends a request to a path of the server (with its query) and returns the answer's text. */
  public static String send(String method, String path, String body) throws IOException {
    HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl() + path).openConnection();
    try {
      connection.setRequestMethod(method);
      connection.setConnectTimeout(10000);
      connection.setReadTimeout(30000);
      connection.setRequestProperty("Accept", "application/json");
      if (body != null) {
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = connection.getOutputStream()) {
          out.write(body.getBytes(StandardCharsets.UTF_8));
        }
      }
      int code = connection.getResponseCode();
      InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream();
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      if (in != null) {
        try (InputStream stream = in) {
          stream.transferTo(bytes);
        }
      }
      String text = bytes.toString(StandardCharsets.UTF_8.name());
      if (code < 200 || code >= 300) {
        throw new StatusException(code, text);
      }
      return text;
    } finally {
      connection.disconnect();
    }
  }

  public static JSONObject get(String path) throws IOException {
    return json(send("GET", path, null));
  }

  public static JSONObject post(String path, JSONObject body) throws IOException {
    return json(send("POST", path, body == null ? "{}" : body.toString()));
  }

  public static JSONObject delete(String path) throws IOException {
    return json(send("DELETE", path, null));
  }

  private static JSONObject json(String text) throws IOException {
    try {
      return text.trim().isEmpty() ? new JSONObject() : new JSONObject(text);
    } catch (JSONException e) {
      throw new IOException("Not JSON: " + text, e);
    }
  }
}
