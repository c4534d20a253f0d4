// Stand-in for the web data service that the ranked mode talks to (a game's server, shut down): an
// HTTP server on the loopback that keeps JSON documents per database and collection in memory.
// Under .../databases/{db}/collections/{collection}, with a JSON query in q: GET finds the
// documents equal to the query on each of its fields, POST inserts the body, PUT applies the body
// to the documents found ({"$set": {...}} sets fields, any other body replaces them) and, with
// u=true, inserts the query's fields with the body's when none is found. PUT answers the first
// document it changed or inserted, or null.
package dataservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class DataService {
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final HttpServer server;

    /** Starts the service on a free loopback port. */
    public DataService() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The base URL that the app's setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/api/1/";
    }

    /** The documents stored in a collection, to put in or read. */
    public synchronized List<JsonObject> documents(String db, String collection) {
        return collections.computeIfAbsent(db + "/" + collection, k -> new ArrayList<>());
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String[] path = exchange.getRequestURI().getPath().split("/");
        int at = java.util.Arrays.asList(path).indexOf("databases");
        if (at < 0 || path.length != at + 4 || !path[at + 2].equals("collections")) {
            reply(exchange, 404, JsonNull.INSTANCE);
            return;
        }
        List<JsonObject> documents = documents(path[at + 1], path[at + 3]);
        Map<String, String> params = params(exchange.getRequestURI().getRawQuery());
        JsonObject query = params.containsKey("q") ? new JsonParser().parse(params.get("q")).getAsJsonObject() : new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : documents) {
            if (matches(document, query)) {
                found.add(document);
            }
        }
        switch (exchange.getRequestMethod()) {
            case "GET":
                JsonArray answer = new JsonArray();
                found.forEach(answer::add);
                reply(exchange, 200, answer);
                break;
            case "POST":
                JsonObject inserted = body(exchange);
                documents.add(inserted);
                reply(exchange, 200, inserted);
                break;
            case "PUT":
                JsonObject update = body(exchange);
                if (found.isEmpty() && "true".equals(params.get("u"))) {
                    JsonObject upserted = new JsonObject();
                    copy(query, upserted);
                    documents.add(upserted);
                    found.add(upserted);
                }
                for (JsonObject document : found) {
                    if (!update.has("$set")) {
                        new ArrayList<>(document.entrySet()).forEach(e -> document.remove(e.getKey()));
                    }
                    copy(update.has("$set") ? update.getAsJsonObject("$set") : update, document);
                }
                reply(exchange, 200, found.isEmpty() ? JsonNull.INSTANCE : found.get(0));
                break;
            default:
                reply(exchange, 405, JsonNull.INSTANCE);
        }
    }

    private static boolean matches(JsonObject document, JsonObject query) {
        for (Map.Entry<String, JsonElement> field : query.entrySet()) {
            if (!field.getValue().equals(document.get(field.getKey()))) {
                return false;
            }
        }
        return true;
    }

    private static void copy(JsonObject from, JsonObject to) {
        for (Map.Entry<String, JsonElement> field : from.entrySet()) {
            to.add(field.getKey(), field.getValue());
        }
    }

    private static Map<String, String> params(String rawQuery) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8"),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static JsonObject body(HttpExchange exchange) throws IOException {
        try (InputStreamReader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
            return new JsonParser().parse(reader).getAsJsonObject();
        }
    }

    private static void reply(HttpExchange exchange, int status, JsonElement answer) throws IOException {
        byte[] bytes = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
