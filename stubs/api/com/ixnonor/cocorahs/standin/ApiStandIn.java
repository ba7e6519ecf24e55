/*
 * Stand-in for the observers' web API (the server behind CoCoRestClient), which can't be reached
 * from here. A small working HTTP server on this machine: it checks every api/ call against its
 * observers' credentials (observers.json beside this file, plus those a test adds), stores the
 * reports it is sent and answers the history queries from them. It also serves the message of
 * the day from mod.txt beside this file.
 *
 * Run: java ... com.ixnonor.cocorahs.standin.ApiStandIn PORT (see the README).
 */
package com.ixnonor.cocorahs.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ApiStandIn {
    static final Path DIR = Paths.get("stubs", "api");
    static final List<String> PRECIP_FIELDS = List.of("gaugeCatch", "precip", "waterContentOfSnowfall", "waterContentOfSnowOnGround");
    static final List<String> SNOW_FIELDS = List.of("depthOfSnowfall", "depthOfSnowOnGround");

    private final HttpServer server;
    private final Map<String, JsonObject> observers = new LinkedHashMap<>();
    /** Stored reports by kind: "dailyprecipobs", "multidayprecipobs", "sigwxobs". */
    public final Map<String, List<Map<String, Object>>> reports = new LinkedHashMap<>();
    private long nextId = 1;

    public ApiStandIn(int port) throws IOException {
        for (JsonObject observer : JsonParser.parseString(Files.readString(DIR.resolve("observers.json"))).getAsJsonArray()
                .asList().stream().map(e -> e.getAsJsonObject()).toList()) {
            observers.put(observer.get("username").getAsString(), observer);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL that CoCoRestClient's "cocorahs.api.url" setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    /** Adds an observer; stationsJson is a JSON array of stations, or null for none. */
    public synchronized void addObserver(String username, String password, boolean isObserver, String stationsJson) {
        JsonObject observer = new JsonObject();
        observer.addProperty("username", username);
        observer.addProperty("password", password);
        observer.addProperty("isObserver", isObserver);
        if (stationsJson != null) observer.add("stations", JsonParser.parseString(stationsJson));
        observers.put(username, observer);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().toLowerCase();
        if (path.equals("/mod.txt")) {
            reply(exchange, 200, Files.readString(DIR.resolve("mod.txt")));
            return;
        }
        JsonObject observer = authenticate(exchange.getRequestHeaders().getFirst("Authorization"));
        if (observer == null) {
            exchange.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"observers\"");
            reply(exchange, 401, "{\"status\":\"unauthorized\",\"statusCode\":401}");
            return;
        }
        String kind = path.replaceFirst("^/api/", "");
        String method = exchange.getRequestMethod();
        if (kind.equals("identity") && method.equals("GET")) {
            JsonObject identity = observer.deepCopy();
            identity.remove("password");
            reply(exchange, 200, identity.toString());
        } else if (List.of("dailyprecipobs", "multidayprecipobs").contains(kind) && method.equals("GET")) {
            reply(exchange, 200, history(kind, form(exchange.getRequestURI().getRawQuery())));
        } else if (List.of("dailyprecipobs", "multidayprecipobs", "sigwxobs").contains(kind)
                && (method.equals("POST") || method.equals("PUT"))) {
            Map<String, String> fields = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            store(exchange, observer, kind, method, fields);
        } else {
            reply(exchange, 404, "{\"status\":\"not found\",\"statusCode\":404}");
        }
    }

    private JsonObject authenticate(String authorization) {
        if (authorization == null || !authorization.startsWith("Basic ")) return null;
        String[] userPass = new String(Base64.getDecoder().decode(authorization.substring(6)), StandardCharsets.UTF_8).split(":", 2);
        JsonObject observer = observers.get(userPass[0]);
        return observer != null && userPass.length == 2 && observer.get("password").getAsString().equals(userPass[1]) ? observer : null;
    }

    private void store(HttpExchange exchange, JsonObject observer, String kind, String method, Map<String, String> fields) throws IOException {
        JsonArray stations = observer.has("stations") ? observer.getAsJsonArray("stations") : new JsonArray();
        if (stations.asList().stream().noneMatch(s -> s.getAsJsonObject().get("stationNumber").getAsString().equals(fields.get("stationNumber")))) {
            reply(exchange, 403, "{\"status\":\"not your station\",\"statusCode\":403}");
            return;
        }
        if (kind.equals("sigwxobs") && (fields.get("notes") == null || fields.get("notes").isEmpty())) {
            reply(exchange, 400, "{\"status\":\"a description is required\",\"statusCode\":400}");
            return;
        }
        Map<String, Object> report = new LinkedHashMap<>();
        fields.forEach((name, value) -> report.put(name, value));
        for (String name : fields.keySet()) {
            if (name.endsWith("IsTrace")) report.put(name, Boolean.parseBoolean(fields.get(name)));
            if ((PRECIP_FIELDS.contains(name) || SNOW_FIELDS.contains(name)) && !fields.get(name).isEmpty()) report.put(name, Float.parseFloat(fields.get(name)));
        }
        for (String name : List.of("obsDateTime", "obsStartDate", "obsEndDateTime", "entryDateTime")) {
            if (fields.containsKey(name)) report.put(name, timestamp(fields.get(name)));
        }
        report.put("dateTimeStamp", new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(new Date()));

        List<Map<String, Object>> stored = reports.computeIfAbsent(kind, k -> new ArrayList<>());
        long id = method.equals("PUT") ? Long.parseLong(fields.get("id")) : nextId++;
        report.put("id", id);
        Map<String, Object> existing = stored.stream().filter(r -> r.get("id").equals(id)).findFirst().orElse(null);
        if (method.equals("PUT") && existing == null) {
            reply(exchange, 404, "{\"status\":\"no such report\",\"statusCode\":404}");
            return;
        }
        boolean duplicate = !kind.equals("sigwxobs") && stored.stream().anyMatch(r -> r != existing
                && r.get("stationNumber").equals(report.get("stationNumber")) && when(r).equals(when(report)));
        if (duplicate) {
            reply(exchange, 409, "{\"status\":\"duplicate report\",\"statusCode\":409}");
            return;
        }
        if (existing != null) stored.set(stored.indexOf(existing), report);
        else stored.add(report);
        reply(exchange, 200, "{\"id\":" + id + "}");
    }

    private String history(String kind, Map<String, String> query) {
        String units = query.getOrDefault("units", "english");
        String sortField = query.getOrDefault("sortField", "obsDateTime");
        Comparator<Map<String, Object>> order = Comparator.comparing(r -> "" + r.get(sortField));
        if ("desc".equals(query.get("sortDir"))) order = order.reversed();
        List<Map<String, Object>> results = new ArrayList<>();
        for (Map<String, Object> stored : reports.getOrDefault(kind, List.of())) {
            if (!("" + stored.get(query.get("stationField"))).equals(query.get("stationFieldValue"))) continue;
            Map<String, Object> result = new LinkedHashMap<>(stored);
            if (kind.equals("dailyprecipobs")) {
                result.put("precip", stored.get("gaugeCatch"));
                result.put("precipIsTrace", stored.get("gaugeCatchIsTrace"));
            }
            convert(result, "" + stored.get("units"), units);
            results.add(result);
        }
        results.sort(order);
        int limit = Integer.parseInt(query.getOrDefault("limit", "50"));
        int total = results.size();
        results = results.subList(0, Math.min(limit, total));

        Map<String, Object> resultset = new LinkedHashMap<>();
        resultset.put("limit", limit);
        resultset.put("offset", 0);
        resultset.put("totalCount", total);
        resultset.put("sort", sortField);
        resultset.put("sortAsc", !"desc".equals(query.get("sortDir")));
        return new Gson().toJson(Map.of("metadata", Map.of("resultset", resultset), "results", results));
    }

    /** Converts a report's amounts between "english" (inches) and "metric" (mm, snow in cm). */
    static void convert(Map<String, Object> report, String from, String to) {
        boolean toMetric = to.equals("metric");
        if (from.equals("metric") == toMetric) return;
        report.put("units", to);
        for (String name : report.keySet()) {
            double factor = PRECIP_FIELDS.contains(name) ? 25.4 : SNOW_FIELDS.contains(name) ? 2.54 : 0;
            if (factor == 0 || report.get(name) == null) continue;
            float value = (Float) report.get(name);
            report.put(name, (float) (Math.round((toMetric ? value * factor : value / factor) * 100) / 100.0));
        }
    }

    /** What makes two reports of a station the same: the observation day, or the start and end. */
    static String when(Map<String, Object> report) {
        return report.containsKey("obsDateTime") ? ("" + report.get("obsDateTime")).split("T")[0]
                : report.get("obsStartDate") + " " + report.get("obsEndDateTime");
    }

    /** "2026-12-17", "2026-12-17 07:00" or "2026-12-17T07:00:00" as "2026-12-17T07:00:00". */
    static String timestamp(String value) {
        String stamp = value.trim().replace(' ', 'T');
        if (!stamp.contains("T")) stamp += "T00:00";
        return stamp.length() == 16 ? stamp + ":00" : stamp;
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (encoded == null || encoded.isEmpty()) return fields;
        for (String pair : encoded.split("&")) {
            String[] nameValue = pair.split("=", 2);
            fields.put(URLDecoder.decode(nameValue[0], StandardCharsets.UTF_8),
                    nameValue.length > 1 ? URLDecoder.decode(nameValue[1], StandardCharsets.UTF_8) : "");
        }
        return fields;
    }

    private static void reply(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        ApiStandIn standIn = new ApiStandIn(Integer.parseInt(args[0]));
        System.out.println("API stand-in answering at " + standIn.url());
    }
}
