// Stand-in for the point-of-sale platform's REST server (which can't be had): one merchant's data,
// loaded from a JSON file, served over HTTP on 127.0.0.1 in the platform's v3 JSON shapes.
package com.calvotro.stubs.platform;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

/**
 * Data file keys: merchant {id, name, currency, address, merchantPlan, modules [names], properties {}},
 * employees [{id, name, role, pin}], customers [{id, firstName, lastName, marketingAllowed,
 * customerSince, phoneNumbers [{id, phoneNumber}], emailAddresses [{id, emailAddress}],
 * addresses [{id, address1, address2, address3, city, state, zip}], metadata {businessName, note,
 * dobDay, dobMonth}}], orders [{id, customerId, currency, total, createdTime, lineItems [{id, name,
 * price}]}], payments [{id, orderId, amount, tipAmount, createdTime}], refunds [{id, orderId,
 * paymentId, amount, createdTime}], credits [{id, orderId, customerId, amount, createdTime}],
 * apps [{id, packageName, name, installed}], permissions [{name, packageName, roles [names]}],
 * shifts [{id, employeeId, inTime, outTime}]. Answers turn lists into {"elements": [...]} and
 * xxxId links into "xxx": {"id": ...}.
 */
public class PlatformServer {
  private static final String ID_CHARS = "0123456789ABCDEFGHJKMNPQRSTVWXYZ";
  private static final Map<String, String> SUB_LISTS = new HashMap<>();
  static {
    SUB_LISTS.put("phone_numbers", "phoneNumbers");
    SUB_LISTS.put("email_addresses", "emailAddresses");
    SUB_LISTS.put("addresses", "addresses");
  }

  private final HttpServer server;
  private final JSONObject data;
  private final SecureRandom random = new SecureRandom();

  private PlatformServer(HttpServer server, JSONObject data) {
    this.server = server;
    this.data = data;
  }

  public static PlatformServer start(int port, File dataFile) throws IOException {
    JSONObject data;
    try {
      data = new JSONObject(new String(Files.readAllBytes(dataFile.toPath()), StandardCharsets.UTF_8));
    } catch (JSONException e) {
      throw new IOException("Bad data file " + dataFile + ": " + e.getMessage(), e);
    }
    HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
    PlatformServer platform = new PlatformServer(http, data);
    http.createContext("/", platform::handle);
    http.start();
    return platform;
  }

  public String getUrl() {
    return "http://127.0.0.1:" + server.getAddress().getPort();
  }

  public void stop() {
    server.stop(0);
  }

  public static void main(String[] args) throws IOException {
    if (args.length != 2) {
      System.err.println("usage: PlatformServer PORT DATA_FILE");
      System.exit(2);
    }
    PlatformServer platform = start(Integer.parseInt(args[0]), new File(args[1]));
    System.out.println(platform.getUrl());
  }

  /** An answer other than 200: status and message. */
  private static class Fail extends Exception {
    final int code;

    Fail(int code, String message) {
      super(message);
      this.code = code;
    }
  }

  /**
   * No Authorization header or token is read here, so every request is answered as the merchant,
   * whereas the platform's REST server refuses a request that carries no valid access token.
   */
  private void handle(HttpExchange exchange) throws IOException {
    int code = 200;
    String answer;
    try {
      String method = exchange.getRequestMethod();
      List<String> path = new ArrayList<>(Arrays.asList(exchange.getRequestURI().getRawPath().replaceAll("^/+|/+$", "").split("/+")));
      Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
      JSONObject body = "POST".equals(method) || "PUT".equals(method) ? readBody(exchange) : null;
      synchronized (data) {
        answer = route(method, path, query, body).toString();
      }
    } catch (Fail e) {
      code = e.code;
      answer = "{\"message\":" + JSONObject.quote(e.getMessage()) + "}";
    } catch (JSONException | RuntimeException e) {
      code = 400;
      answer = "{\"message\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}";
    }
    byte[] bytes = answer.getBytes(StandardCharsets.UTF_8);
    exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
    exchange.sendResponseHeaders(code, bytes.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(bytes);
    }
  }

  private static JSONObject readBody(HttpExchange exchange) throws IOException, JSONException {
    InputStream in = exchange.getRequestBody();
    if ("gzip".equalsIgnoreCase(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
      in = new GZIPInputStream(in);
    }
    ByteArrayOutputStream bytes = new ByteArrayOutputStream();
    in.transferTo(bytes);
    String text = bytes.toString(StandardCharsets.UTF_8.name()).trim();
    return text.isEmpty() ? new JSONObject() : new JSONObject(text);
  }

  private static Map<String, String> parseQuery(String raw) {
    Map<String, String> query = new HashMap<>();
    if (raw != null) {
      for (String pair : raw.split("&")) {
        int eq = pair.indexOf('=');
        String key = eq < 0 ? pair : pair.substring(0, eq);
        query.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
      }
    }
    return query;
  }

  private Object route(String method, List<String> p, Map<String, String> q, JSONObject body) throws Fail, JSONException {
    JSONObject merchant = data.getJSONObject("merchant");
    if (p.size() >= 3 && p.get(0).equals("v2") && p.get(1).equals("merchant") && isMerchant(p.get(2), merchant)) {
      if (method.equals("POST") && p.size() == 6 && p.get(3).equals("apps") && p.get(4).equals("install")) {
        return v3(find("apps", p.get(5)).put("installed", true));
      }
    } else if (p.size() >= 3 && p.get(0).equals("v3") && p.get(1).equals("merchants") && isMerchant(p.get(2), merchant)) {
      if (p.size() == 3 && method.equals("GET")) {
        return v3(merchant);
      }
      String kind = p.get(3);
      String id = p.size() > 4 ? p.get(4) : null;
      if (kind.equals("customers")) {
        return customers(method, p, q, body);
      }
      if (kind.equals("shifts") && method.equals("POST")) {
        return id == null ? v3(add("shifts", new JSONObject().put("employeeId", find("employees", body.getJSONObject("employee").getString("id")).getString("id"))
            .put("inTime", body.optLong("inTime", System.currentTimeMillis())))) : v3(merge(find("shifts", id), body, "id", "employee"));
      }
      if (method.equals("GET") && p.size() <= 5 && data.has(kind) && !kind.equals("merchant")) {
        return id == null ? page(filter(kind, q), q) : kind.equals("orders") ? order(find(kind, id)) : v3(find(kind, id));
      }
    }
    throw new Fail(404, "Not found: " + method + " /" + String.join("/", p));
  }

  private Object customers(String method, List<String> p, Map<String, String> q, JSONObject body) throws Fail, JSONException {
    Expand expand = new Expand(q.get("expand"));
    if (p.size() == 4) {
      if (method.equals("GET")) {
        JSONArray found = new JSONArray();
        for (JSONObject c : list("customers")) {
          if (matches(c, q.get("query"))) found.put(customer(c, expand));
        }
        return page(found, q);
      }
      if (method.equals("POST")) {
        JSONObject c = new JSONObject().put("firstName", body.opt("firstName")).put("lastName", body.opt("lastName"))
            .put("marketingAllowed", body.optBoolean("marketingAllowed")).put("customerSince", System.currentTimeMillis());
        for (String sub : SUB_LISTS.values()) {
          JSONArray items = new JSONArray();
          for (JSONObject item : elements(body.opt(sub))) items.put(new JSONObject(item.toString()).put("id", nextId()));
          c.put(sub, items);
        }
        return customer(add("customers", c), expand);
      }
    }
    JSONObject c = find("customers", p.get(4));
    if (p.size() == 5) {
      switch (method) {
        case "GET":
          return customer(c, expand);
        case "POST":
          return customer(merge(c, body, "id", "phoneNumbers", "emailAddresses", "addresses", "metadata", "orders"), expand);
        case "DELETE":
          remove("customers", c);
          return customer(c, expand);
      }
    } else if (p.get(5).equals("metadata") && p.size() == 6) {
      if (!c.has("metadata")) c.put("metadata", new JSONObject());
      // The app posts the whole metadata: what it leaves out has no value.
      if (method.equals("POST")) c.put("metadata", merge(new JSONObject(), body, "id", "customer"));
      return c.getJSONObject("metadata");
    } else if (SUB_LISTS.containsKey(p.get(5)) && p.size() <= 7) {
      String sub = SUB_LISTS.get(p.get(5));
      if (!c.has(sub)) c.put(sub, new JSONArray());
      if (p.size() == 6 && method.equals("POST")) {
        JSONObject item = merge(new JSONObject().put("id", nextId()), body, "id", "customer");
        c.getJSONArray(sub).put(item);
        return item;
      }
      if (p.size() == 7) {
        JSONObject item = findIn(c.getJSONArray(sub), p.get(6));
        if (method.equals("POST")) return merge(item, body, "id", "customer");
        if (method.equals("DELETE")) {
          c.getJSONArray(sub).remove(indexOf(c.getJSONArray(sub), item));
          return item;
        }
        if (method.equals("GET")) return item;
      }
      if (p.size() == 6 && method.equals("GET")) return v3(c.getJSONArray(sub));
    }
    throw new Fail(404, "Not found: " + method + " /" + String.join("/", p));
  }

  /** The v3 form of a customer; metadata and orders only when expanded. */
  private JSONObject customer(JSONObject c, Expand expand) throws JSONException {
    JSONObject answer = new JSONObject(c.toString());
    answer.remove("metadata");
    JSONObject out = (JSONObject) v3(answer);
    if (expand.has("metadata")) {
      out.put("metadata", c.has("metadata") ? new JSONObject(c.getJSONObject("metadata").toString()) : new JSONObject());
    }
    if (expand.has("orders")) {
      JSONArray orders = new JSONArray();
      JSONArray all = filter("orders", Map.of("customerId", c.getString("id")));
      for (int i = 0; i < all.length(); i++) {
        orders.put(new JSONObject().put("id", all.getJSONObject(i).getString("id")));
      }
      out.put("orders", new JSONObject().put("elements", orders));
    }
    return out;
  }

  /** An order with its line items, payments, refunds and credits. */
  private JSONObject order(JSONObject o) throws JSONException {
    JSONObject out = (JSONObject) v3(o);
    Map<String, String> byOrder = Map.of("orderId", o.getString("id"));
    for (String kind : new String[] {"payments", "refunds", "credits"}) {
      out.put(kind, new JSONObject().put("elements", filter(kind, byOrder)));
    }
    return out;
  }

  /**
   * Records of a kind whose fields equal the query's (customerId also follows an order's link),
   * newest first where they carry a time. Orders' answers carry their payments etc.
   */
  private JSONArray filter(String kind, Map<String, String> q) throws JSONException {
    List<JSONObject> found = new ArrayList<>();
    for (JSONObject item : list(kind)) {
      boolean ok = true;
      // Each query key is matched as a plain field comparison, so a request has to name the field
      // itself, as customerId=X or start=T. The platform's REST server takes such conditions in
      // filter parameters instead. A filter key sent here is compared as an ordinary field, and a
      // record with no such field never matches it.
      for (Map.Entry<String, String> e : q.entrySet()) {
        String key = e.getKey();
        if (key.equals("offset") || key.equals("limit") || key.equals("expand")) continue;
        String value = item.has(key) ? String.valueOf(item.get(key)) : null;
        if (value == null && key.equals("customerId") && item.has("orderId")) {
          JSONObject order = findOrNull(list("orders"), item.getString("orderId"));
          value = order == null ? null : order.optString("customerId", null);
        }
        if (key.equals("open")) value = String.valueOf(!item.has("outTime"));
        if (key.equals("start") || key.equals("end")) {
          long t = item.optLong("inTime", item.optLong("createdTime"));
          ok &= key.equals("start") ? t >= Long.parseLong(e.getValue()) : t <= Long.parseLong(e.getValue());
        } else {
          ok &= e.getValue().equals(value);
        }
      }
      if (ok) found.add(item);
    }
    found.sort((a, b) -> Long.compare(time(b), time(a)));
    JSONArray out = new JSONArray();
    for (JSONObject item : found) out.put(kind.equals("orders") ? order(item) : v3(item));
    return out;
  }

  private static long time(JSONObject item) {
    return item.optLong("createdTime", item.optLong("inTime"));
  }

  private static JSONObject page(JSONArray all, Map<String, String> q) throws JSONException {
    int offset = q.containsKey("offset") ? Integer.parseInt(q.get("offset")) : 0;
    // With no limit parameter the stub returns every matching record in one page, whereas the
    // platform's REST server caps a page at a default limit of 100 records.
    int limit = q.containsKey("limit") ? Integer.parseInt(q.get("limit")) : Integer.MAX_VALUE;
    JSONArray out = new JSONArray();
    for (int i = offset; i < all.length() && out.length() < limit; i++) out.put(all.get(i));
    return new JSONObject().put("elements", out);
  }

  /** True if the query is empty or found in the name, an e-mail address or (as digits) a phone number. */
  private static boolean matches(JSONObject c, String query) throws JSONException {
    if (query == null || query.trim().isEmpty()) return true;
    String lower = query.trim().toLowerCase();
    String name = (c.optString("firstName") + " " + c.optString("lastName")).toLowerCase();
    if (name.contains(lower)) return true;
    for (JSONObject e : elements(c.opt("emailAddresses"))) {
      if (e.optString("emailAddress").toLowerCase().contains(lower)) return true;
    }
    String digits = lower.replaceAll("\\D", "");
    if (!digits.isEmpty() && digits.length() * 2 >= lower.replaceAll("\\s", "").length()) {
      for (JSONObject ph : elements(c.opt("phoneNumbers"))) {
        if (ph.optString("phoneNumber").replaceAll("\\D", "").contains(digits)) return true;
      }
    }
    return false;
  }

  /** Turns lists into {"elements": [...]} and "xxxId" links into "xxx": {"id": ...}, on a copy. */
  private static Object v3(Object value) throws JSONException {
    if (value instanceof JSONArray) {
      JSONArray out = new JSONArray();
      for (int i = 0; i < ((JSONArray) value).length(); i++) out.put(v3(((JSONArray) value).get(i)));
      return new JSONObject().put("elements", out);
    }
    if (!(value instanceof JSONObject)) return value;
    JSONObject in = (JSONObject) value;
    JSONObject out = new JSONObject();
    for (Iterator<String> keys = in.keys(); keys.hasNext(); ) {
      String key = keys.next();
      Object v = in.get(key);
      if (key.equals("properties") || key.equals("metadata")) {
        out.put(key, v);
      } else if (key.length() > 2 && key.endsWith("Id") && v instanceof String) {
        out.put(key.substring(0, key.length() - 2), new JSONObject().put("id", v));
      } else {
        out.put(key, v3(v));
      }
    }
    return out;
  }

  private static boolean isMerchant(String segment, JSONObject merchant) {
    return segment.equals("current") || segment.equals(merchant.optString("id"));
  }

  private List<JSONObject> list(String kind) throws JSONException {
    if (!data.has(kind)) data.put(kind, new JSONArray());
    return elements(data.getJSONArray(kind));
  }

  /** The objects of a list given as a JSON array or as {"elements": [...]}. */
  private static List<JSONObject> elements(Object value) throws JSONException {
    JSONArray array = value instanceof JSONObject ? ((JSONObject) value).optJSONArray("elements") : value instanceof JSONArray ? (JSONArray) value : null;
    List<JSONObject> out = new ArrayList<>();
    for (int i = 0; array != null && i < array.length(); i++) out.add(array.getJSONObject(i));
    return out;
  }

  private JSONObject find(String kind, String id) throws Fail, JSONException {
    return findIn(data.optJSONArray(kind), id);
  }

  private static JSONObject findIn(JSONArray array, String id) throws Fail, JSONException {
    JSONObject found = findOrNull(elements(array), id);
    if (found == null) throw new Fail(404, "Unknown id " + id);
    return found;
  }

  private static JSONObject findOrNull(List<JSONObject> items, String id) {
    for (JSONObject item : items) {
      if (id.equals(item.optString("id"))) return item;
    }
    return null;
  }

  private static int indexOf(JSONArray array, JSONObject item) throws JSONException {
    for (int i = 0; i < array.length(); i++) {
      if (array.get(i) == item) return i;
    }
    return -1;
  }

  private JSONObject add(String kind, JSONObject item) throws JSONException {
    list(kind);
    data.getJSONArray(kind).put(item.put("id", nextId()));
    return item;
  }

  private void remove(String kind, JSONObject item) throws JSONException {
    data.getJSONArray(kind).remove(indexOf(data.getJSONArray(kind), item));
  }

  /** Copies the body's fields into the record, except the given keys; a JSON null removes a field. */
  private static JSONObject merge(JSONObject target, JSONObject body, String... except) throws JSONException {
    List<String> skip = Arrays.asList(except);
    for (Iterator<String> keys = body.keys(); keys.hasNext(); ) {
      String key = keys.next();
      if (skip.contains(key)) continue;
      if (body.isNull(key)) {
        target.remove(key);
      } else {
        target.put(key, body.get(key));
      }
    }
    return target;
  }

  private String nextId() {
    StringBuilder id = new StringBuilder();
    for (int i = 0; i < 13; i++) id.append(ID_CHARS.charAt(random.nextInt(ID_CHARS.length())));
    return id.toString();
  }

  /** The names of a comma-separated expand parameter. */
  private static class Expand {
    private final List<String> names;

    Expand(String csv) {
      names = csv == null ? List.of() : Arrays.asList(csv.split(","));
    }

    boolean has(String name) {
      return names.contains(name);
    }
  }
}
