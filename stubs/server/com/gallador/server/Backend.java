// Stand-in for the app's backend (test code only): a small in-memory HTTP server on 127.0.0.1 that
// answers the app's calls from the state it holds. Plain JDK HttpServer and Gson.
package com.gallador.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The backend replacement's core: the HTTP server, the route table, the in-memory store and the
 * JSON/form/query helpers. Started in-process: {@code Backend b = Backend.start(0); ... b.stop();}
 * (port 0 = a free port; {@link #DEFAULT_PORT} matches {@code ip_address_default}).
 *
 * <p><b>Adding an area's calls.</b> Each area of the app has one class implementing {@link Area}
 * (e.g. {@link StartupApi}); its {@code register(Backend)} calls {@link #route} once per call, with
 * the path from {@code src/main/res/values/strings_api.xml} without its trailing "?". Then add ONE
 * line {@code new XxxApi(),} to {@link #AREAS}. Nothing else in this file changes.
 * <ul>
 * <li>A route path ending in "/" matches every path under it; the remainder is {@link Request#rest}
 * (e.g. "/api/information/detail/" + id). An exact path wins over a prefix; a longer prefix wins.</li>
 * <li>A {@link Handler} returns a {@link JsonElement} (sent as JSON), a String (plain text) or a
 * {@link Reply}; what it throws becomes a 500 with {@code {status:false,error}}.</li>
 * <li>Seed data: {@code data/<table>.json} beside this class, a JSON array of objects, loaded by
 * {@link #table} on first use (a table without a file starts empty). Tables are live lists:
 * what the app posts is added to them. Handlers run one at a time on the server thread.</li>
 * <li>Static files: {@code static/<path>} beside this class is served at {@code /<path>} for any
 * GET no route takes; {@link #putFile} adds files at run time (uploads).</li>
 * <li>Shared state every area may use: sessions ({@link #issueSession}, {@link #sessionUser}),
 * {@link #newId}, dates ({@link #seconds}, {@link #date}) and {@link #page} for
 * since_id/max_id/page_size lists.</li>
 * </ul>
 * Replies follow the app's convention: {@link #ok} = {@code {status:true,data}}, {@link #fail} =
 * {@code {status:false,error}}.
 */
public final class Backend {

    public static final int DEFAULT_PORT = 7324;

    /** One area of the app's calls; see the class comment. */
    public interface Area {
        void register(Backend backend);
    }

    /** The areas whose routes this server answers: one line each. */
    private static final Area[] AREAS = {
            new StartupApi(),
            new MapsApi(),
            new NewsApi(),
            new GroupsApi(),
            new OtherScreensApi(),
            new AccountApi(),
            new PostsApi(),
            new ChatApi(),
            new PlacesApi(),
    };

    public interface Handler {
        Object handle(Request request) throws Exception;
    }

    /** A reply with its own status and content type. */
    public static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        public Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    /** A multipart file part. */
    public static final class Part {
        public final String fileName;
        public final byte[] bytes;

        Part(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    /** One request: query, form, JSON body and multipart parts, all decoded. */
    public static final class Request {
        public final String method;
        public final String path;
        /** The part of the path after a prefix route ("" for exact routes). */
        public String rest = "";
        public final Map<String, String> query = new LinkedHashMap<String, String>();
        public final Map<String, String> form = new LinkedHashMap<String, String>();
        public final Map<String, Part> files = new LinkedHashMap<String, Part>();
        /** The body when it was a JSON object, else null. */
        public JsonObject json;
        /** host[:port] the app addressed (the Host header), for absolute URLs: see {@link #url}. */
        public String host = "";
        public byte[] body = new byte[0];

        Request(String method, String path) {
            this.method = method;
            this.path = path;
        }

        /** A parameter from the query, the form or the JSON body, in that order; else null. */
        public String param(String name) {
            if (query.containsKey(name)) return query.get(name);
            if (form.containsKey(name)) return form.get(name);
            if (json != null && json.has(name) && !json.get(name).isJsonNull()) {
                JsonElement e = json.get(name);
                return e.isJsonPrimitive() ? e.getAsString() : e.toString();
            }
            return null;
        }

        public String param(String name, String fallback) {
            String v = param(name);
            return v == null || v.isEmpty() ? fallback : v;
        }

        public long longParam(String name, long fallback) {
            try {
                return Long.parseLong(param(name, "").trim());
            } catch (NumberFormatException e) {
                return fallback;
            }
        }
    }

    private final Map<String, Handler> routes = new HashMap<String, Handler>();
    private final Map<String, List<JsonObject>> tables = new HashMap<String, List<JsonObject>>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    private HttpServer server;

    private Backend() {
    }

    /** Starts on 127.0.0.1:port (0 = a free port) with every area's routes. */
    public static Backend start(int port) throws IOException {
        final Backend backend = new Backend();
        for (Area area : AREAS) {
            area.register(backend);
        }
        backend.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        backend.server.createContext("/", exchange -> backend.serve(exchange));
        backend.server.start();
        return backend;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** Registers a handler for a method ("GET", "POST") and a path; a path ending in "/" is a prefix. */
    public void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    // ---- store ----

    /** The live rows of a table, seeded from data/&lt;name&gt;.json on first use. */
    public synchronized List<JsonObject> table(String name) {
        List<JsonObject> rows = tables.get(name);
        if (rows == null) {
            rows = Collections.synchronizedList(new ArrayList<JsonObject>());
            InputStream in = Backend.class.getResourceAsStream("data/" + name + ".json");
            if (in != null) {
                try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    for (JsonElement e : new JsonParser().parse(reader).getAsJsonArray()) {
                        rows.add(e.getAsJsonObject());
                    }
                } catch (IOException e) {
                    throw new IllegalStateException("data/" + name + ".json", e);
                }
            }
            tables.put(name, rows);
        }
        return rows;
    }

    /** The first row of a table whose key equals value, else null. */
    public synchronized JsonObject find(String table, String key, String value) {
        for (JsonObject row : table(table)) {
            if (row.has(key) && row.get(key).getAsString().equals(value)) return row;
        }
        return null;
    }

    /** One more than the largest numeric "id" in the table, as text. */
    public synchronized String newId(String table) {
        long max = 0;
        for (JsonObject row : table(table)) {
            try {
                max = Math.max(max, Long.parseLong(row.get("id").getAsString()));
            } catch (RuntimeException ignored) {
                // an id that is not a number takes no part
            }
        }
        return String.valueOf(max + 1);
    }

    /** Starts a login session for a user: the persist code the app keeps and sends back. */
    public synchronized String issueSession(String userId) {
        String code = UUID.randomUUID().toString().replace("-", "");
        table("session").add(obj("persist_code", code, "user_id", userId));
        return code;
    }

    /** The user of a persist code this server issued, else null. */
    public synchronized String sessionUser(String persistCode) {
        JsonObject row = persistCode == null ? null : find("session", "persist_code", persistCode);
        return row == null ? null : row.get("user_id").getAsString();
    }

    /** Serves bytes at a path ("/upload/x.jpg") from now on. */
    public synchronized void putFile(String path, byte[] bytes) {
        files.put(path, bytes);
    }

    // ---- JSON and date helpers ----

    /** A JSON object from key, value pairs (values: JsonElement, String, Number, Boolean or null). */
    public static JsonObject obj(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else o.addProperty(k, v == null ? null : v.toString());
        }
        return o;
    }

    public static JsonArray array(List<JsonObject> rows) {
        JsonArray a = new JsonArray();
        for (JsonObject row : rows) a.add(new JsonParser().parse(row.toString()));
        return a;
    }

    public static JsonObject ok(JsonElement data) {
        return obj("status", true, "data", data);
    }

    public static JsonObject fail(String error) {
        return obj("status", false, "error", error);
    }

    /** An absolute URL of a server path, at the address the request came to. */
    public static String url(Request request, String path) {
        return "http://" + request.host + "/" + path;
    }

    public static String text(JsonObject row, String key) {
        return row.has(key) && !row.get(key).isJsonNull() ? row.get(key).getAsString() : null;
    }

    /** "yyyy-MM-dd HH:mm:ss" (local time, as the app reads it) to Unix seconds; 0 if unreadable. */
    public static long seconds(String date) {
        try {
            return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(date).getTime() / 1000;
        } catch (ParseException | NullPointerException e) {
            return 0;
        }
    }

    public static String date(long seconds) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date(seconds * 1000));
    }

    /**
     * The app's paging: rows whose timeKey date is after since_id and not after max_id (Unix
     * seconds; 0 or absent = no bound; a millisecond value is taken as such), newest first, at most
     * page_size (absent = all).
     */
    public static List<JsonObject> page(List<JsonObject> rows, final String timeKey, Request request) {
        long since = request.longParam("since_id", 0);
        long max = request.longParam("max_id", 0);
        if (max > 100000000000L) max /= 1000;
        if (since > 100000000000L) since /= 1000;
        long size = request.longParam("page_size", Long.MAX_VALUE);
        List<JsonObject> out = new ArrayList<JsonObject>();
        synchronized (rows) {
            for (JsonObject row : rows) {
                long t = seconds(text(row, timeKey));
                if ((since <= 0 || t > since) && (max <= 0 || t <= max)) out.add(row);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(seconds(text(b, timeKey)), seconds(text(a, timeKey)));
            }
        });
        return out.size() > size ? new ArrayList<JsonObject>(out.subList(0, (int) size)) : out;
    }

    // ---- HTTP ----

    private void serve(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            Request request = read(exchange);
            Handler handler = routes.get(request.method + " " + request.path);
            if (handler == null) {
                String best = null;
                for (String key : routes.keySet()) {
                    String prefix = key.substring(key.indexOf(' ') + 1);
                    if (key.startsWith(request.method + " ") && prefix.endsWith("/")
                            && request.path.startsWith(prefix) && (best == null || prefix.length() > best.length())) {
                        best = prefix;
                    }
                }
                if (best != null) {
                    handler = routes.get(request.method + " " + best);
                    request.rest = request.path.substring(best.length());
                }
            }
            Object result;
            if (handler != null) {
                synchronized (this) {
                    result = handler.handle(request);
                }
            } else {
                result = staticFile(request);
            }
            reply = toReply(result);
        } catch (Exception e) {
            reply = toReply(fail(e.toString()));
            reply = new Reply(500, reply.type, reply.body);
        }
        exchange.getResponseHeaders().set("Content-Type", reply.type);
        exchange.sendResponseHeaders(reply.status, reply.body.length == 0 ? -1 : reply.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply.body);
        }
    }

    private Object staticFile(Request request) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = files.get(request.path);
        }
        if (bytes == null && "GET".equals(request.method) && !request.path.contains("..")) {
            InputStream in = Backend.class.getResourceAsStream("static" + request.path);
            if (in != null) {
                try {
                    bytes = readAll(in);
                } finally {
                    in.close();
                }
            }
        }
        if (bytes == null) {
            Reply notFound = toReply(fail("not found: " + request.method + " " + request.path));
            return new Reply(404, notFound.type, notFound.body);
        }
        String type = URLConnection.guessContentTypeFromName(request.path);
        return new Reply(200, type == null ? "application/octet-stream" : type, bytes);
    }

    private static Reply toReply(Object result) {
        if (result instanceof Reply) return (Reply) result;
        if (result instanceof JsonElement) {
            return new Reply(200, "application/json; charset=utf-8", result.toString().getBytes(StandardCharsets.UTF_8));
        }
        return new Reply(200, "text/plain; charset=utf-8", String.valueOf(result).getBytes(StandardCharsets.UTF_8));
    }

    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request(exchange.getRequestMethod(), exchange.getRequestURI().getPath());
        String host = exchange.getRequestHeaders().getFirst("Host");
        request.host = host != null ? host : "";
        parseForm(exchange.getRequestURI().getRawQuery(), request.query);
        request.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        String text = new String(request.body, StandardCharsets.UTF_8);
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(text, request.form);
        } else if (type.startsWith("application/json") && text.trim().startsWith("{")) {
            request.json = new JsonParser().parse(text).getAsJsonObject();
        } else if (type.startsWith("multipart/form-data") && type.contains("boundary=")) {
            parseMultipart(request, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
        }
        return request;
    }

    private static void parseForm(String encoded, Map<String, String> into) throws UnsupportedEncodingException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    /** Splits a multipart body: named fields go to form, parts with a filename to files. */
    private static void parseMultipart(Request request, String boundary) {
        // ISO-8859-1 maps each byte to one char, so file bytes survive the split unchanged.
        String body = new String(request.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split("--" + Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) continue;
            String headers = part.substring(0, headerEnd);
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            String name = between(headers, "name");
            String fileName = between(headers, "filename");
            if (name == null) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (fileName != null) {
                request.files.put(name, new Part(fileName, bytes));
            } else {
                request.form.put(name, new String(bytes, StandardCharsets.UTF_8));
            }
        }
    }

    private static String between(String headers, String key) {
        Matcher m = Pattern.compile("(?:^|[;\\s])" + key + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
