/*
 * Keeps the bars sent by the server in a map keyed by id, in first-arrival order. update() applies
 * one JSON message, creating, overwriting or removing a bar. live() drops bars not refreshed
 * within STALE_MS and returns a copy, so the caller can iterate while later updates change the
 * map.
 */
package com.drarivik;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Client-side state of the boss bars sent by the server ("pokeraid:bar"). */
final class BarState {
    static final class Bar {
        String id = "";
        String style = "default";
        String title = "";
        String phase = "";   // e.g. "PREPARE" or "CATCH"
        String hp = "";
        String timer = "";   // already formatted by the server
        float pct;           // fill level 0..1
        long seen;           // last refresh (stale entries expire)
    }

    /**
     * Updating an existing id does not move it in this map, so bars keep their on-screen order.
     */
    private static final Map<String, Bar> BARS = new LinkedHashMap<>();
    private static final long STALE_MS = 4_000;

    private BarState() {}

    static void update(String json) {
        try {
            JsonObject o = JsonParser.parseString(json).getAsJsonObject();
            String id = str(o, "id");
            // Messages without an id are ignored.
            if (id.isEmpty()) return;

            if (o.has("remove") && o.get("remove").getAsBoolean()) {
                BARS.remove(id);
                return;
            }
            // Every field is overwritten on each message: a missing key resets it to "" (style to
            // "default", pct to 0) rather than keeping the old value.
            Bar b = BARS.computeIfAbsent(id, k -> new Bar());
            b.id = id;
            b.style = str(o, "style");
            if (b.style.isEmpty()) b.style = "default";
            b.title = str(o, "title");
            b.phase = str(o, "phase");
            b.hp = str(o, "hp");
            b.timer = str(o, "timer");
            b.pct = o.has("pct") ? o.get("pct").getAsFloat() : 0f;
            b.seen = System.currentTimeMillis();
        } catch (Exception ignored) {
            // malformed packet - never crash the client over HUD data
        }
    }

    /** Live bars in arrival order; expired entries are pruned. */
    static List<Bar> live() {
        long now = System.currentTimeMillis();
        // A bar not refreshed for more than 4000 ms is removed.
        BARS.values().removeIf(b -> now - b.seen > STALE_MS);
        return new ArrayList<>(BARS.values());
    }

    private static String str(JsonObject o, String k) {
        // A null or missing key yields "", which callers treat as absent.
        return o.has(k) && !o.get(k).isJsonNull() ? o.get(k).getAsString() : "";
    }
}
