// Stand-in for the web data service that the ranked mode talks to (a game's server, shut down): an
// HTTP server on the loopback (OkHttp's MockWebServer, answering from what it stored) that keeps JSON documents per database and collection in memory.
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

import java.io.IOException;
import java.net.InetAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

public final class DataService {
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private final MockWebServer server = new MockWebServer();

    /** Starts the service on a free loopback port. */
    public DataService() throws IOException {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) throws InterruptedException {
                return handle(request);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    /** The base URL that the app's setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getPort() + "/api/1/";
    }

    /** The documents stored in a collection, to put in or read. */
    public synchronized List<JsonObject> documents(String db, String collection) {
        return collections.computeIfAbsent(db + "/" + collection, k -> new ArrayList<>());
    }

    public void stop() throws IOException {
        server.shutdown();
    }

    private synchronized MockResponse handle(RecordedRequest request) {
        String[] target = request.getPath().split("\\?", 2);
        String[] path = target[0].split("/");
        int at = Arrays.asList(path).indexOf("databases");
        if (at < 0 || path.length != at + 4 || !path[at + 2].equals("collections")) {
            return reply(404, JsonNull.INSTANCE);
        }
        List<JsonObject> documents = documents(path[at + 1], path[at + 3]);
        Map<String, String> params = params(target.length > 1 ? target[1] : null);
        JsonObject query = params.containsKey("q") ? new JsonParser().parse(params.get("q")).getAsJsonObject() : new JsonObject();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject document : documents) {
            if (matches(document, query)) {
                found.add(document);
            }
        }
        switch (request.getMethod()) {
            case "GET":
                JsonArray answer = new JsonArray();
                found.forEach(answer::add);
                return reply(200, answer);
            case "POST":
                JsonObject inserted = body(request);
                documents.add(inserted);
                return reply(200, inserted);
            case "PUT":
                JsonObject update = body(request);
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
                return reply(200, found.isEmpty() ? JsonNull.INSTANCE : found.get(0));
            default:
                return reply(405, JsonNull.INSTANCE);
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

    private static Map<String, String> params(String rawQuery) {
        Map<String, String> params = new HashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] field = pair.split("=", 2);
                params.put(decode(field[0]), field.length > 1 ? decode(field[1]) : "");
            }
        }
        return params;
    }

    private static String decode(String encoded) {
        try {
            return URLDecoder.decode(encoded, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JsonObject body(RecordedRequest request) {
        return new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
    }

    private static MockResponse reply(int status, JsonElement answer) {
        return new MockResponse().setResponseCode(status).setHeader("Content-Type", "application/json").setBody(answer.toString());
    }
}
