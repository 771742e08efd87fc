/*
 * Runs the requester against a PlatformServer seeded with one merchant and one customer, while an
 * interceptor on the DeviceHttpClient captures every outgoing request. setUp writes the data,
 * starts the server and sets the cloud URL through FakeSettingsProvider before it builds the
 * client and requester; tearDown closes the requester and stops the server. The header helper
 * reads the last captured request, so each assertion concerns the call just made. A separate bare
 * HttpServer checks that gzip answers are decoded.
 */
package com.calvotro.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Application;
import android.content.Context;

import com.calvotro.settings.FakeSettingsProvider;
import com.calvotro.stubs.platform.PlatformServer;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HttpRequest;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CloverRequesterTest {
  /**
   * This is the path of the only seeded customer, whose id is C1.
   */
  private static final String JANE = "/v3/merchants/current/customers/C1";
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  /**
   * The interceptor fills this list in send order, and header reads its last entry.
   */
  private final List<HttpRequest> sent = new ArrayList<>();
  private PlatformServer server;
  private CloverRequester requester;

  @Before
  public void setUp() throws Exception {
    File data = tmp.newFile("platform.json");
    Files.write(data.toPath(), "{'merchant':{'id':'M1'},'customers':[{'id':'C1','firstName':'Jane','metadata':{'note':'rye'}}]}"
        .replace('\'', '"').getBytes(StandardCharsets.UTF_8));
    server = PlatformServer.start(0, data);
    Context context = RuntimeEnvironment.getApplication();
    // The setting is in place before the client and requester are created.
    FakeSettingsProvider.register().values.put("clover_cloud_url", server.getUrl() + "/");
    DeviceHttpClient client = DeviceHttpClient.newInstance(context);
    client.addRequestInterceptor((request, httpContext) -> sent.add(request));
    requester = CloverRequester.getInstance(context, client);
  }

  @After
  public void tearDown() throws Exception {
    requester.close();
    server.stop();
  }

  private String header(String name) {
    // Only the first header of that name counts, and the result is null when the request lacks it.
    Header header = sent.get(sent.size() - 1).getFirstHeader(name);
    return header == null ? null : header.getValue();
  }

  @Test
  public void restCallsCarryTheDeviceHeaders() throws Exception {
    requester.setKeepAliveDuration(1, TimeUnit.SECONDS);
    // The account id E1 and the true flag come back as the account-id and testing headers, and
    // expand=metadata makes the answer include the note.
    String answer = requester.get(JANE + "?expand=metadata", "E1", true);
    assertEquals("Jane", new JSONObject(answer).getString("firstName"));
    assertTrue(answer, answer.contains("rye"));
    assertNotNull(header("X-Clover-Request-Id"));
    assertEquals("false", header("X-Clover-Async"));
    assertEquals("E1", header("X-Clover-Account-Id"));
    assertEquals("true", header("X-Clover-Pay-Testing"));
    assertEquals("gzip", header("Accept-Encoding"));
    assertEquals("application/json; charset=\"UTF-8\"", header("Content-Type"));
    // No request-age header is sent when the call gives no request time.
    assertNull(header("X-Clover-Request-Age"));
  }

  @Test
  public void aRequestObjectGivesItsIdsAndLongBodiesGoGzipped() throws Exception {
    // The 450-character lastName makes the body long enough to be gzipped. requestUuid, accountId
    // and requestTime become the id, account and age headers, and a time 5000 ms in the past gives
    // an age of at least 5000.
    JSONObject request = new JSONObject().put("firstName", "Zed").put("lastName", "x".repeat(450))
        .put("requestUuid", "R1").put("accountId", "E2").put("requestTime", System.currentTimeMillis() - 5000);
    JSONObject created = new JSONObject(requester.post("/v3/merchants/current/customers", request));
    assertEquals("Zed", created.getString("firstName"));
    assertEquals(450, created.getString("lastName").length());
    assertEquals("gzip", header("Content-Encoding"));
    assertEquals("R1", header("X-Clover-Request-Id"));
    assertEquals("E2", header("X-Clover-Account-Id"));
    assertTrue(Long.parseLong(header("X-Clover-Request-Age")) >= 5000);

    requester.post(JANE + "/metadata", "{\"note\":\"wheat\"}", "E2");
    // This short body goes out without Content-Encoding, so the gzip threshold lies between its
    // size and that of the long body above.
    assertNull(header("Content-Encoding"));
  }

  @Test
  public void typedRequestsAreStampedLikeTheOthers() throws Exception {
    CloverRequest post = new CloverRequest(BaseCloverRequest.Method.POST, JANE + "/metadata");
    post.httpEntity = new StringEntity("{\"note\":\"wheat\"}", "UTF-8");
    post.accountId = "E3";
    assertTrue(requester.post(post).contains("wheat"));
    assertEquals("E3", header("X-Clover-Account-Id"));
    assertNotNull(header("X-Clover-Request-Id"));

    CloverRequest get = new CloverRequest(BaseCloverRequest.Method.GET, JANE);
    // Optional headers are passed through unchanged to the sent request.
    get.optionalHeaders = new Header[] {new BasicHeader("X-Extra", "1")};
    assertTrue(requester.get(get).contains("Jane"));
    assertEquals("1", header("X-Extra"));
    try {
      // Posting a request object built for GET is refused with IllegalArgumentException.
      requester.post(get);
      fail();
    } catch (IllegalArgumentException expected) {
    }
  }

  @Test
  public void errorsCarryStatusAndBody() throws Exception {
    try {
      requester.get("/v3/merchants/current/customers/NOPE");
      fail();
    } catch (HttpResponseException e) {
      // A 404 arrives as HttpResponseException carrying the status and the server's body, which
      // names the missing id.
      assertEquals(404, e.getStatusCode());
      assertTrue(e.getBody(), e.getBody().contains("NOPE"));
    }
    assertNull(requester.head(JANE));
  }

  @Test
  public void gzipAnswersAreDecoded() throws Exception {
    // A bare JDK server on a free loopback port serves a fixed gzip body, and the non-ASCII name
    // comes back intact only if the requester gunzips it and decodes it as UTF-8.
    HttpServer gzipServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
    gzipServer.createContext("/", exchange -> {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
        gzip.write("{\"name\":\"Grüße\"}".getBytes(StandardCharsets.UTF_8));
      }
      exchange.getResponseHeaders().set("Content-Encoding", "gzip");
      exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
      // The declared length is the compressed size, sent as a fixed content length.
      exchange.sendResponseHeaders(200, bytes.size());
      try (OutputStream out = exchange.getResponseBody()) {
        bytes.writeTo(out);
      }
    });
    gzipServer.start();
    try {
      // An absolute URL is used as given instead of being joined to the cloud URL.
      assertEquals("{\"name\":\"Grüße\"}", requester.get("http://127.0.0.1:" + gzipServer.getAddress().getPort() + "/z"));
    } finally {
      // Stopping in finally releases the port even when the assertion fails.
      gzipServer.stop(0);
    }
  }
}
