// Part of the stand-in backend: the server's data, in memory, loaded from seed.json at start.
package com.lantabex.stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

class Store {
    /** Collections of records by name (schools, users, ...). */
    final Map<String, JsonArray> tables = new HashMap<>();
    /** Issued tokens and the user id each belongs to. */
    final Map<String, Long> tokens = new HashMap<>();
    /** The last SMS code recorded for each mobile. */
    final Map<String, String> smsCodes = new HashMap<>();
    /** This server's own address, http://127.0.0.1:PORT, once it listens. */
    String self = "";
    private long nextId = 10000;

    static Store fromSeed() throws IOException {
        Store store = new Store();
        try (InputStream in = Store.class.getResourceAsStream("/seed.json")) {
            JsonObject seed = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : seed.entrySet()) {
                store.tables.put(e.getKey(), e.getValue().getAsJsonArray());
            }
        }
        return store;
    }

    synchronized JsonArray table(String name) {
        return tables.computeIfAbsent(name, k -> new JsonArray());
    }

    synchronized List<JsonObject> rows(String name) {
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : table(name)) rows.add(e.getAsJsonObject());
        return rows;
    }

    synchronized JsonObject find(String name, String field, String value) {
        if (value == null) return null;
        for (JsonObject row : rows(name)) {
            JsonElement v = row.get(field);
            if (v != null && !v.isJsonNull() && value.equals(v.getAsString())) return row;
        }
        return null;
    }

    synchronized JsonObject insert(String name, JsonObject row) {
        if (!row.has("id")) row.addProperty("id", nextId++);
        table(name).add(row);
        return row;
    }

    synchronized String issueToken(long userId) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, userId);
        return token;
    }

    /** The user the token belongs to, or an expired-token error. */
    synchronized JsonObject userOf(String token) throws StubServer.ApiError {
        Long id = token == null ? null : tokens.get(token);
        JsonObject user = id == null ? null : find("users", "id", String.valueOf(id));
        if (user == null) throw new StubServer.ApiError(StubServer.EXPIRED_TOKEN, "登录已过期,请重新登录");
        return user;
    }

    /** Replaces the {self} placeholder of seed values with this server's address. */
    String resolve(String value) {
        return value == null ? null : value.replace("{self}", self);
    }
}
