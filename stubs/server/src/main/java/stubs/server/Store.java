package stubs.server;

import com.google.gson.JsonObject;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stands in for the app server's database: everything the server replacement holds, in memory.
 * Every request runs while holding this object's lock.
 */
final class Store {

    /**
     * The last id given to each kind in this process: like a database sequence, ids go on after a
     * restart and are never given twice (the chat stand-in keeps its data by these ids).
     */
    private static final Map<String, Long> SEQUENCES = new HashMap<String, Long>();

    /** Rows of one kind, keyed by their "id", in the order they were added. */
    static final class Table {
        private final Map<String, JsonObject> rows = new LinkedHashMap<String, JsonObject>();
        private final String kind;

        Table(String kind) {
            this.kind = kind;
        }

        /** Stores the row under a new numeric id, written into its "id" field. */
        JsonObject insert(JsonObject row) {
            long id;
            synchronized (SEQUENCES) {
                Long last = SEQUENCES.get(kind);
                id = last == null ? 1 : last + 1;
                SEQUENCES.put(kind, id);
            }
            row.addProperty("id", id);
            rows.put(String.valueOf(id), row);
            return row;
        }

        /** Stores the row under the given key (its "id" field left as the caller set it). */
        JsonObject put(String key, JsonObject row) {
            rows.put(key, row);
            return row;
        }

        JsonObject get(String id) {
            return id == null ? null : rows.get(id.trim());
        }

        JsonObject remove(String id) {
            return id == null ? null : rows.remove(id.trim());
        }

        List<JsonObject> all() {
            return new ArrayList<JsonObject>(rows.values());
        }

        int size() {
            return rows.size();
        }
    }

    /** A logged-in device: the token given at login, its user and the device id sent then. */
    static final class Session {
        final String token;
        final long userId;
        final String deviceId;

        Session(String token, long userId, String deviceId) {
            this.token = token;
            this.userId = userId;
            this.deviceId = deviceId;
        }
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<String, Table> tables = new HashMap<String, Table>();
    final Map<String, Session> sessions = new HashMap<String, Session>();
    /** Last SMS code sent to each mobile number. */
    final Map<String, String> smsCodes = new HashMap<String, String>();
    /** Uploaded files by key (avatars). */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** The app version the server offers (appversion/check); null until one is published. */
    String publishedVersion;
    boolean publishedMustUpdate;
    String publishedDescription;

    Table table(String kind) {
        Table t = tables.get(kind);
        if (t == null) {
            t = new Table(kind);
            tables.put(kind, t);
        }
        return t;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    /** A random code of the given number of digits, for example "0427". */
    String digits(int count) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < count; i++) {
            sb.append(random.nextInt(10));
        }
        return sb.toString();
    }

    JsonObject userByMobile(String mobile) {
        if (mobile == null) {
            return null;
        }
        for (JsonObject u : table("users").all()) {
            if (mobile.trim().equals(J.str(u, "mobile"))) {
                return u;
            }
        }
        return null;
    }

    JsonObject user(long id) {
        return table("users").get(String.valueOf(id));
    }

    /** Users of the company, in the order they registered. */
    List<JsonObject> orgUsers(long orgId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        if (orgId <= 0) {
            return out;
        }
        for (JsonObject u : table("users").all()) {
            if (J.lng(u, "orgId", 0) == orgId) {
                out.add(u);
            }
        }
        return out;
    }

    /**
     * What the client sees of a user: the stored record without the password, with the functions
     * (resources) its company has opened as its resourceMap.
     */
    JsonObject userView(JsonObject user) {
        JsonObject v = user.deepCopy();
        v.remove("password");
        JsonObject org = table("orgs").get(String.valueOf(J.lng(user, "orgId", 0)));
        if (org != null && org.has("resourceMap")) {
            v.add("resourceMap", org.get("resourceMap").deepCopy());
        }
        return v;
    }
}
