/*
 * Stand-in for the app's backend: its in-memory store (tables of JSON rows), loaded from stubs/seed.json.
 */
package com.dorratro.backend;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Every top-level array of the seed is a table; the object "settings" holds configuration. A key "X_offset"
 * (seconds from now) anywhere in the seed becomes "X", a "yyyy-MM-dd HH:mm:ss" time, at load.
 * New rows get ids from one counter, so an id is unique across all tables.
 */
final class Store {
    final JSONObject settings;
    private final Map<String, List<JSONObject>> tables = new LinkedHashMap<>();
    private long nextId = 10000;

    Store(File seed) {
        try {
            JSONObject root = new JSONObject(new String(Files.readAllBytes(seed.toPath()), StandardCharsets.UTF_8));
            resolveOffsets(root, System.currentTimeMillis());
            settings = root.optJSONObject("settings");
            for (Iterator<String> it = root.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray a = root.optJSONArray(name);
                if (a == null) continue;
                List<JSONObject> rows = rows(name);
                for (int i = 0; i < a.length(); i++) rows.add(a.optJSONObject(i));
            }
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("cannot read " + seed.getAbsolutePath(), e);
        }
    }

    private static void resolveOffsets(Object node, long now) {
        if (node instanceof JSONArray) {
            for (int i = 0; i < ((JSONArray) node).length(); i++) resolveOffsets(((JSONArray) node).opt(i), now);
        } else if (node instanceof JSONObject) {
            JSONObject o = (JSONObject) node;
            List<String> keys = new ArrayList<>();
            for (Iterator<String> it = o.keys(); it.hasNext(); ) keys.add(it.next());
            for (String k : keys) {
                if (k.endsWith("_offset")) {
                    Backend.set(o, k.substring(0, k.length() - 7), Backend.time(now + o.optLong(k) * 1000));
                    o.remove(k);
                } else {
                    resolveOffsets(o.opt(k), now);
                }
            }
        }
    }

    List<JSONObject> rows(String table) {
        return tables.computeIfAbsent(table, t -> new ArrayList<>());
    }

    JSONObject find(String table, String key, String value) {
        for (JSONObject r : rows(table)) if (r.optString(key).equals(value)) return r;
        return null;
    }

    List<JSONObject> where(String table, String key, String value) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject r : rows(table)) if (r.optString(key).equals(value)) out.add(r);
        return out;
    }

    /** Adds the row with a new id under idKey (when idKey is not null) and returns it. */
    JSONObject add(String table, String idKey, JSONObject row) {
        if (idKey != null) Backend.set(row, idKey, newId());
        rows(table).add(row);
        return row;
    }

    String newId() {
        return String.valueOf(nextId++);
    }
}
