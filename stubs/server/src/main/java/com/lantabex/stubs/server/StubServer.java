// Stand-in for the app's backend (the school API servers and the central school list): a small
// HTTP server on the JDK's HttpServer that keeps its data in memory, loaded at start from
// seed.json, and answers the app's SiService routes under /api/ from that data.
package com.lantabex.stubs.server;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StubServer {

    /** A route: reads the request, answers the envelope's data or throws ApiError. */
    interface Route {
        Object handle(Request request) throws ApiError;
    }

    /** An error answered in the envelope: code and message. */
    static class ApiError extends Exception {
        final int code;

        ApiError(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    /** One request: path, method, headers and the parameters of the query and the form body. */
    static class Request {
        final String path;
        final String method;
        final Map<String, String> params = new HashMap<>();
        final Map<String, byte[]> files = new HashMap<>();
        /** Request headers, by lower-case name. */
        final Map<String, String> headers = new HashMap<>();
        String token;

        Request(String path, String method) {
            this.path = path;
            this.method = method;
        }

        String param(String name) {
            return params.get(name);
        }

        String required(String name) throws ApiError {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) {
                throw new ApiError(400, "缺少参数 " + name);
            }
            return value;
        }

        int intParam(String name, int fallback) throws ApiError {
            String value = params.get(name);
            if (value == null || value.isEmpty()) return fallback;
            try {
                return Integer.parseInt(value.trim());
            } catch (NumberFormatException e) {
                throw new ApiError(400, "参数 " + name + " 不是数字");
            }
        }
    }

    /** The envelope's fields beside data (paging counts, token, user). */
    static class Reply {
        final Object data;
        final Map<String, Object> extra = new LinkedHashMap<>();

        Reply(Object data) {
            this.data = data;
        }

        Reply with(String field, Object value) {
            extra.put(field, value);
            return this;
        }
    }

    /** A reply without the envelope (answers of outside services). */
    static class Raw {
        final JsonElement body;

        Raw(JsonElement body) {
            this.body = body;
        }
    }

    /** A file reply (an image) with its own headers. */
    static class Binary {
        final byte[] bytes;
        final String type;
        final Map<String, String> headers = new LinkedHashMap<>();

        Binary(byte[] bytes, String type) {
            this.bytes = bytes;
            this.type = type;
        }
    }

    public static final int EXPIRED_TOKEN = 40014;

    final Gson gson = new Gson();
    Store store;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer server;

    StubServer(Store store) {
        this.store = store;
        registerRoutes();
    }

    /** Drops every change and loads the seed data again (tests start each case from it). */
    public synchronized void reset() throws IOException {
        String self = store.self;
        store = Store.fromSeed();
        store.self = self;
        routes.clear();
        registerRoutes();
    }

    private void registerRoutes() {
        Routes.register(this);
        AccountRoutes.register(this);
        MainRoutes.register(this);
        ProfileRoutes.register(this);
        MessageRoutes.register(this);
        JobRoutes.register(this);
        TaskRoutes.register(this);
        SignInRoutes.register(this);
        EssayRoutes.register(this);
        SafetyRoutes.register(this);
        ReportRoutes.register(this);
        ApprovalRoutes.register(this);
        ReviewRoutes.register(this);
        MailRoutes.register(this);
        InspectionRoutes.register(this);
        StatisticsRoutes.register(this);
        TeacherTaskRoutes.register(this);
    }

    void route(String path, Route route) {
        routes.put(path, route);
    }

    /** Starts a server with the seed data on the given port (0: a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer stub = new StubServer(Store.fromSeed());
        stub.listen(port);
        return stub;
    }

    private void listen(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.setExecutor(Executors.newFixedThreadPool(4));
        server.start();
        store.self = "http://127.0.0.1:" + getPort();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The API root the app's Si.baseUrl points at. */
    public String getBaseUrl() {
        return "http://127.0.0.1:" + getPort() + "/api/";
    }

    /** SMS codes the server "sent", by mobile (they are printed instead of sent). */
    public String lastSmsCode(String mobile) {
        return store.smsCodes.get(mobile);
    }

    /** A copy of one table of the server's data (tests read what the app stored). */
    public synchronized JsonArray table(String name) {
        return store.table(name).deepCopy();
    }

    public void stop() {
        server.stop(0);
    }

    private void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/");
            if (path.startsWith("/api/")) path = path.substring(5);
            else if (path.startsWith("/")) path = path.substring(1);
            Request request = new Request(path, exchange.getRequestMethod());
            for (Map.Entry<String, java.util.List<String>> h : exchange.getRequestHeaders().entrySet()) {
                request.headers.put(h.getKey().toLowerCase(), h.getValue().get(0));
            }
            request.token = request.headers.get("token");
            parseQuery(exchange.getRequestURI().getRawQuery(), request.params);
            readBody(exchange, request);
            System.out.println("[stub-server] " + request.method + " /" + path + " " + request.params.keySet());

            Route route = routes.get(path);
            if (route == null) {
                send(exchange, 200, error(404, "没有这个接口: " + path));
                return;
            }
            // One request at a time works on the store and turns its answer into text; the lock is the server,
            // which reset() and table() also hold, so it stays the same when the store is replaced.
            synchronized (this) {
                Object answer;
                try {
                    answer = route.handle(request);
                } catch (ApiError e) {
                    System.out.println("[stub-server]   -> " + e.code + " " + e.getMessage());
                    send(exchange, 200, error(e.code, e.getMessage()));
                    return;
                }
                if (answer instanceof Binary) {
                    sendBytes(exchange, (Binary) answer);
                    return;
                }
                if (answer instanceof Raw) {
                    send(exchange, 200, ((Raw) answer).body);
                    return;
                }
                send(exchange, 200, envelope(answer));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, error(500, String.valueOf(e.getMessage())));
        }
    }

    JsonObject envelope(Object answer) {
        JsonObject body = new JsonObject();
        body.addProperty("code", 200);
        body.addProperty("msg", "ok");
        body.addProperty("result", 1);
        Object data = answer;
        if (answer instanceof Reply) {
            Reply reply = (Reply) answer;
            data = reply.data;
            for (Map.Entry<String, Object> e : reply.extra.entrySet()) {
                body.add(e.getKey(), gson.toJsonTree(e.getValue()));
            }
        }
        body.add("data", data == null ? JsonNull.INSTANCE : gson.toJsonTree(data));
        return body;
    }

    static JsonObject error(int code, String msg) {
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        body.addProperty("msg", msg);
        body.addProperty("result", 0);
        return body;
    }

    private void send(HttpExchange exchange, int status, JsonElement body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void sendBytes(HttpExchange exchange, Binary binary) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", binary.type);
        for (Map.Entry<String, String> h : binary.headers.entrySet()) {
            exchange.getResponseHeaders().set(h.getKey(), h.getValue());
        }
        exchange.sendResponseHeaders(200, binary.bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(binary.bytes);
        }
    }

    private static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                into.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    private static void readBody(HttpExchange exchange, Request request) throws IOException {
        byte[] body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        if (body.length == 0 || type == null) return;
        if (type.startsWith("application/x-www-form-urlencoded")) {
            parseQuery(new String(body, StandardCharsets.UTF_8), request.params);
        } else if (type.startsWith("multipart/form-data")) {
            Multipart.parse(type, body, request.params, request.files);
        } else if (type.startsWith("application/json")) {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                for (Map.Entry<String, JsonElement> e : json.getAsJsonObject().entrySet()) {
                    JsonElement v = e.getValue();
                    request.params.put(e.getKey(), v.isJsonPrimitive() ? v.getAsString() : v.toString());
                }
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    public static void main(String[] args) throws IOException {
        int port = Integer.getInteger("stub.port", 8090);
        StubServer stub = start(port);
        System.out.println("[stub-server] listening on " + stub.getBaseUrl());
    }
}
