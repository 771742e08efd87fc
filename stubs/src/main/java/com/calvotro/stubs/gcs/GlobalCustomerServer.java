// Stand-in for the global-customer service (loyalty audience, tiers, avatars) that
// customers.globalcustomer.GlobalCustomerApiImpl calls: an HTTP server on 127.0.0.1 holding one
// merchant's global customers, loaded from a JSON file (sample: stubs/gcs-sample.json).
//
// Data: {"merchantId", "authToken", "program": {"tierVisits": [regular, vip], "pointsPerVisit",
// "visitsPerPerk"}, "customers": [{"userUuid", "cloverCustomerId"?, "firstName"?, "lastName"?,
// "email"?, "phone"?, "audience" (default true), "avatar" (default false), "visits": [epoch ms...],
// "perksRedeemed"?, "feedback": [{"at", "mood"}...]}]}.
// Tiers: a customer holds tier N (1 Regular, 2 VIP) once the visits reach the N-th tierVisits
// count. Stats give currentTierLevel as PerkaModule reads it: the tier worked toward, or the top
// tier once held (0 Regular, 1 VIP). Keys without a value are left out of every answer.
package com.calvotro.stubs.gcs;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.imageio.ImageIO;

public final class GlobalCustomerServer {
  private static final ObjectMapper JSON = new ObjectMapper();
  private static final String AVATARS = "1/clover/avatars/";

  private final HttpServer server;
  private final ObjectNode data;

  private GlobalCustomerServer(int port, File dataFile) throws IOException {
    data = (ObjectNode) JSON.readTree(dataFile);
    server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
    server.createContext("/", this::handle);
    server.start();
  }

  /** Port 0 picks a free port. */
  public static GlobalCustomerServer start(int port, File dataFile) throws IOException {
    return new GlobalCustomerServer(port, dataFile);
  }

  /** The base URI the app takes from its perka-override file. */
  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    System.out.println(start(Integer.parseInt(args[0]), new File(args[1])).getUrl());
  }

  private synchronized void handle(HttpExchange exchange) throws IOException {
    try {
      String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      if (path.startsWith(AVATARS) && "GET".equals(exchange.getRequestMethod())) {
        avatar(exchange, path.substring(AVATARS.length()), query);
        return;
      }
      if (!("Bearer " + data.path("authToken").asText()).equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
        send(exchange, 401, null);
      } else if (!data.path("merchantId").asText().equals(query.get("cloverMerchantId"))) {
        send(exchange, 403, null);
      } else {
        String route = exchange.getRequestMethod() + " " + path;
        switch (route) {
          case "GET 1/clover/customers": send(exchange, 200, customers(query.get("cloverCustomerIds"))); break;
          case "GET 1/clover/customers/audienceReport": audienceReport(exchange, query.get("filter")); break;
          case "GET 1/clover/customers/search": search(exchange, query.get("query")); break;
          case "GET 1/clover/customers/stats": stats(exchange, query.get("cloverCustomerId")); break;
          case "GET 1/clover/customers/audience": send(exchange, 200, audience()); break;
          case "PUT 1/clover/customers/alias": alias(exchange, query.get("perkaUserUuid"), query.get("cloverCustomerId")); break;
          default: send(exchange, 404, null);
        }
      }
    } catch (RuntimeException e) {
      send(exchange, 500, null);
    } finally {
      exchange.close();
    }
  }

  private ArrayNode customers(String ids) {
    ArrayNode result = JSON.createArrayNode();
    List<String> wanted = ids == null ? new ArrayList<>() : Arrays.asList(ids.split(","));
    for (JsonNode c : data.path("customers")) {
      if (c.hasNonNull("cloverCustomerId") && wanted.contains(c.get("cloverCustomerId").asText())) {
        ObjectNode out = result.addObject().put("cloverCustomerId", c.get("cloverCustomerId").asText());
        if (c.path("avatar").asBoolean()) {
          out.put("avatar", "/" + AVATARS + c.path("userUuid").asText() + ".png");
        }
        if (tierHeld(c) > 0) {
          out.put("tier", tierHeld(c));
        }
      }
    }
    return result;
  }

  private void audienceReport(HttpExchange exchange, String filter) throws IOException {
    int tier = "".equals(filter) ? 0 : "REGULAR".equals(filter) ? 1 : "VIP".equals(filter) ? 2 : -1;
    if (tier < 0) {
      send(exchange, 400, null);
      return;
    }
    ArrayNode records = JSON.createArrayNode();
    for (JsonNode c : audienceMembers()) {
      if (tier == 0 || tierHeld(c) == tier) {
        records.add(record(c));
      }
    }
    send(exchange, 200, JSON.createObjectNode().set("records", records));
  }

  /** Matches the query in the name, email or phone of any global customer of the merchant. */
  private void search(HttpExchange exchange, String query) throws IOException {
    if (query == null || query.trim().isEmpty()) {
      send(exchange, 400, null);
      return;
    }
    String q = query.trim().toLowerCase(Locale.ROOT);
    ArrayNode records = JSON.createArrayNode();
    for (JsonNode c : data.path("customers")) {
      String text = (c.path("firstName").asText() + " " + c.path("lastName").asText() + " "
          + c.path("email").asText() + " " + c.path("phone").asText()).toLowerCase(Locale.ROOT);
      if (text.contains(q)) {
        records.add(record(c));
      }
    }
    send(exchange, 200, JSON.createObjectNode().set("records", records));
  }

  private void stats(HttpExchange exchange, String cloverCustomerId) throws IOException {
    JsonNode c = null;
    for (JsonNode m : audienceMembers()) {
      if (m.hasNonNull("cloverCustomerId") && m.get("cloverCustomerId").asText().equals(cloverCustomerId)) {
        c = m;
      }
    }
    if (c == null) {
      send(exchange, 404, null);
      return;
    }
    int[] tiers = tierVisits();
    List<Long> visits = visits(c);
    int held = tierHeld(c);
    JsonNode program = data.path("program");
    ObjectNode out = JSON.createObjectNode()
        .put("cloverCustomerId", cloverCustomerId)
        .put("visitCount", visits.size());
    if (tiers.length > 0) {
      out.put("currentTierLevel", Math.min(held, tiers.length - 1));
      out.put("currentTierMinVisitCount", held == 0 ? 0 : tiers[held - 1]);
      if (held < tiers.length) {
        out.put("nextTierMinVisitCount", tiers[held]);
      }
      if (held > 0 && tiers[held - 1] > 0) {
        out.putObject("currentTierReachedAt").put("iMillis", visits.get(tiers[held - 1] - 1));
      }
    }
    if (program.path("pointsPerVisit").asInt() > 0) {
      out.put("lifetimePointsCount", visits.size() * program.path("pointsPerVisit").asInt());
    }
    if (program.path("visitsPerPerk").asInt() > 0) {
      int redeemed = c.path("perksRedeemed").asInt();
      out.put("perksAvailableCount", Math.max(0, visits.size() / program.path("visitsPerPerk").asInt() - redeemed));
      out.put("perksRedeemedCount", redeemed);
    }
    JsonNode last = null;
    for (JsonNode f : c.path("feedback")) {
      if (last == null || f.path("at").asLong() > last.path("at").asLong()) {
        last = f;
      }
    }
    if (last != null) {
      out.put("lastFeedbackMood", last.path("mood").asText());
      out.putObject("lastFeedbackAt").put("iMillis", last.path("at").asLong());
    }
    send(exchange, 200, out);
  }

  private ObjectNode audience() {
    int regular = 0;
    int vip = 0;
    List<JsonNode> members = audienceMembers();
    for (JsonNode c : members) {
      regular += tierHeld(c) == 1 ? 1 : 0;
      vip += tierHeld(c) == 2 ? 1 : 0;
    }
    return JSON.createObjectNode().put("regularAudienceCount", regular)
        .put("totalAudienceCount", members.size()).put("vipAudienceCount", vip);
  }

  /** Links a global customer to the merchant's local customer record. */
  private void alias(HttpExchange exchange, String uuid, String cloverCustomerId) throws IOException {
    for (JsonNode c : data.path("customers")) {
      if (c.path("userUuid").asText().equals(uuid) && cloverCustomerId != null && !cloverCustomerId.isEmpty()) {
        ((ObjectNode) c).put("cloverCustomerId", cloverCustomerId);
        send(exchange, 200, record(c));
        return;
      }
    }
    send(exchange, 404, null);
  }

  /** A square of one colour per customer, sized as asked (at most 512 px). */
  private void avatar(HttpExchange exchange, String file, Map<String, String> query) throws IOException {
    for (JsonNode c : data.path("customers")) {
      if (c.path("avatar").asBoolean() && file.equals(c.path("userUuid").asText() + ".png")) {
        int size = Math.max(1, Math.min(512, Integer.parseInt(query.getOrDefault("width", "64"))));
        BufferedImage image = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        Color color = Color.getHSBColor((file.hashCode() & 0xff) / 255f, 0.4f, 0.85f);
        for (int y = 0; y < size; y++) {
          for (int x = 0; x < size; x++) {
            image.setRGB(x, y, color.getRGB());
          }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        sendBytes(exchange, 200, png.toByteArray());
        return;
      }
    }
    send(exchange, 404, null);
  }

  private ObjectNode record(JsonNode c) {
    ObjectNode out = JSON.createObjectNode().put("userUuid", c.path("userUuid").asText());
    String[][] keys = {{"cloverCustomerId", "cloverCustomerId"}, {"firstName", "customerFirstName"},
        {"lastName", "customerLastName"}, {"email", "displayEmail"}, {"phone", "displayPhone"}};
    for (String[] key : keys) {
      if (c.hasNonNull(key[0])) {
        out.put(key[1], c.get(key[0]).asText());
      }
    }
    return out;
  }

  private List<JsonNode> audienceMembers() {
    List<JsonNode> members = new ArrayList<>();
    for (JsonNode c : data.path("customers")) {
      if (c.path("audience").asBoolean(true)) {
        members.add(c);
      }
    }
    return members;
  }

  private int[] tierVisits() {
    int[] tiers = new int[data.path("program").path("tierVisits").size()];
    for (int i = 0; i < tiers.length; i++) {
      tiers[i] = data.path("program").path("tierVisits").get(i).asInt();
    }
    Arrays.sort(tiers);
    return tiers;
  }

  /** The number of tiers the visits reach: 0 none, 1 Regular, 2 VIP. */
  private int tierHeld(JsonNode c) {
    int held = 0;
    for (int min : tierVisits()) {
      held += visits(c).size() >= min ? 1 : 0;
    }
    return held;
  }

  private static List<Long> visits(JsonNode c) {
    List<Long> visits = new ArrayList<>();
    for (JsonNode v : c.path("visits")) {
      visits.add(v.asLong());
    }
    visits.sort(null);
    return visits;
  }

  private static Map<String, String> parseQuery(String rawQuery) {
    Map<String, String> query = new HashMap<>();
    if (rawQuery != null) {
      for (String pair : rawQuery.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        query.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
            eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  private static void send(HttpExchange exchange, int status, JsonNode body) throws IOException {
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    sendBytes(exchange, status, body == null ? new byte[0] : JSON.writeValueAsBytes(body));
  }

  private static void sendBytes(HttpExchange exchange, int status, byte[] body) throws IOException {
    exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
    if (body.length > 0) {
      try (OutputStream out = exchange.getResponseBody()) {
        out.write(body);
      }
    }
  }
}
