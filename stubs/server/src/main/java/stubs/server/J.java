package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

/**
 * Stands in for nothing of the app: small helpers of the server replacement for reading and
 * building gson trees.
 */
final class J {
    private J() {
    }

    static String str(JsonObject o, String key) {
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return null;
        }
        JsonElement e = o.get(key);
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    static String str(JsonObject o, String key, String def) {
        String s = str(o, key);
        return s == null ? def : s;
    }

    static boolean empty(String s) {
        return s == null || s.trim().isEmpty() || "null".equals(s);
    }

    static long lng(JsonObject o, String key, long def) {
        String s = str(o, key);
        if (empty(s)) {
            return def;
        }
        try {
            return Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            try {
                return (long) Double.parseDouble(s.trim());
            } catch (NumberFormatException e2) {
                if ("true".equalsIgnoreCase(s.trim())) {
                    return 1;
                }
                if ("false".equalsIgnoreCase(s.trim())) {
                    return 0;
                }
                return def;
            }
        }
    }

    static int intv(JsonObject o, String key, int def) {
        return (int) lng(o, key, def);
    }

    static double dbl(JsonObject o, String key, double def) {
        String s = str(o, key);
        if (empty(s)) {
            return def;
        }
        try {
            return Double.parseDouble(s.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    static boolean bool(JsonObject o, String key) {
        String s = str(o, key);
        return s != null && ("true".equalsIgnoreCase(s) || "1".equals(s));
    }

    static JsonObject obj(JsonObject o, String key) {
        if (o == null || !o.has(key)) {
            return null;
        }
        JsonElement e = o.get(key);
        if (e.isJsonObject()) {
            return e.getAsJsonObject();
        }
        if (e.isJsonPrimitive()) {
            JsonElement parsed = parse(e.getAsString());
            if (parsed != null && parsed.isJsonObject()) {
                return parsed.getAsJsonObject();
            }
        }
        return null;
    }

    /** Parses JSON text, or gives null when it is not JSON. */
    static JsonElement parse(String text) {
        if (text == null) {
            return null;
        }
        try {
            return JsonParser.parseString(text);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** Ids given as a JSON array, or as text "3,7,9" / "[3,7,9]". */
    static java.util.List<String> ids(JsonObject o, String key) {
        java.util.List<String> out = new java.util.ArrayList<String>();
        if (o == null || !o.has(key) || o.get(key).isJsonNull()) {
            return out;
        }
        JsonElement e = o.get(key);
        if (e.isJsonPrimitive()) {
            JsonElement parsed = parse(e.getAsString());
            if (parsed != null && parsed.isJsonArray()) {
                e = parsed;
            }
        }
        if (e.isJsonArray()) {
            for (JsonElement x : e.getAsJsonArray()) {
                if (!x.isJsonNull()) {
                    String s = x.isJsonPrimitive() ? x.getAsString() : J.str(x.getAsJsonObject(), "id");
                    if (!empty(s)) {
                        out.add(s.trim());
                    }
                }
            }
        } else {
            for (String s : e.getAsString().split(",")) {
                if (!empty(s)) {
                    out.add(s.trim());
                }
            }
        }
        return out;
    }

    static JsonObject copy(JsonObject o) {
        return o == null ? null : o.deepCopy();
    }

    static JsonArray array(Iterable<JsonObject> items) {
        JsonArray a = new JsonArray();
        for (JsonObject o : items) {
            a.add(o);
        }
        return a;
    }

    /** Puts a number as an int when it is whole, so ids read back as "3", not "3.0". */
    static JsonPrimitive num(long v) {
        return new JsonPrimitive(v);
    }

    /** Copies every field of from into to, replacing those present. */
    static void merge(JsonObject to, JsonObject from) {
        if (from == null) {
            return;
        }
        for (java.util.Map.Entry<String, JsonElement> e : from.entrySet()) {
            to.add(e.getKey(), e.getValue().deepCopy());
        }
    }
}
