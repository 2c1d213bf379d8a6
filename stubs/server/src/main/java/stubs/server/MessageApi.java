package stubs.server;

import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app server's work messages: what it tells a user when something happens to
 * them (a leave or overtime bill waits for their approval, their own bill's approval ended, a work
 * report is submitted or copied to them). As the app server does, each is put into the realtime
 * database the app listens to, as the node {orgCode}/{userId}/infos/{firstKey}/{secondKey}/{msgId}
 * = {category, content, contentTemp, sendDate, senderId}: firstKey "01" asks for an approval
 * (secondKey the bill status), "02" tells a bill's end (secondKey "01" agreed, "02" rejected),
 * "05" a work report (secondKey "01" submitted to the user, "02" copied to them); category 6
 * leave, 7 overtime, 10-12 a daily, weekly or monthly report. Approvals asked of the user are also
 * kept as work messages (paths messages/top, messages/workMessagesList, messages/deleteMsg).
 */
final class MessageApi {
    private MessageApi() {
    }

    /** The realtime database app the app reads (its CredentialUtil names the same address). */
    static final String WILDDOG_URL = "https://your-app-id.wilddogio.com";

    /** WorkMessage type 0: waits for the user's approval (the only kind kept as a work message). */
    private static final int TYPE_APPROVAL = 0;
    /** firstKey of an approval asked of the user. */
    static final String APPROVAL = "01";

    static void register(Server.Routes r) {
        // The latest message of each type the user has.
        r.add("messages/top", c -> {
            Map<Integer, JsonObject> latest = new LinkedHashMap<Integer, JsonObject>();
            for (JsonObject m : own(c)) {
                int type = J.intv(m, "type", 0);
                if (!latest.containsKey(type) || J.lng(m, "updateOn", 0) > J.lng(latest.get(type), "updateOn", 0)) {
                    latest.put(type, m);
                }
            }
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : latest.values()) {
                out.add(view(c, m));
            }
            return J.array(out);
        });
        r.add("messages/workMessagesList", c -> {
            int type = c.intv("type", 0);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject m : own(c)) {
                if (J.intv(m, "type", -1) == type) {
                    out.add(view(c, m));
                }
            }
            return BillApi.page(c, out);
        });
        r.add("messages/deleteMsg", c -> {
            JsonObject m = c.store.table("workMessages").get(c.required("msgId"));
            if (m == null || J.lng(m, "userId", 0) != c.userId()) {
                throw new ApiError(ApiError.NO_DATA, "消息不存在");
            }
            c.store.table("workMessages").remove(J.str(m, "id"));
            return "";
        });
    }

    private static List<JsonObject> own(Call c) throws ApiError {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject m : c.store.table("workMessages").all()) {
            if (J.lng(m, "userId", 0) == c.userId()) {
                out.add(m);
            }
        }
        return out;
    }

    /** The message as the app reads it (WorkMessage), with its sender. */
    private static JsonObject view(Call c, JsonObject m) {
        JsonObject v = m.deepCopy();
        v.remove("infoPath");
        v.addProperty("updatedOn", J.lng(m, "updateOn", 0));
        JsonObject sender = c.store.user(J.lng(m, "createdBy", 0));
        if (sender != null) {
            v.add("createUser", c.store.userView(sender));
        }
        return v;
    }

    /**
     * Tells a user: puts the node under the user's infos; an approval asked of the user is also
     * kept as a work message (category, index: the bill id). What was told at the same node before
     * is replaced.
     */
    static void tell(Store s, long userId, String firstKey, String secondKey, String index, int category,
                     String content, String contentTemp, long senderId) {
        JsonObject user = s.user(userId);
        if (user == null) {
            return;
        }
        String path = firstKey + "/" + secondKey + "/" + index;
        withdraw(s, userId, path);
        long now = System.currentTimeMillis();
        if (APPROVAL.equals(firstKey)) {
            JsonObject m = new JsonObject();
            m.addProperty("userId", userId);
            m.addProperty("type", TYPE_APPROVAL);
            m.addProperty("subType", 1);
            m.addProperty("category", category);
            m.addProperty("index", index);
            m.addProperty("title", content);
            m.addProperty("content", content);
            m.addProperty("summary", content);
            m.addProperty("createdBy", senderId);
            m.addProperty("updateOn", now);
            m.addProperty("infoPath", path);
            s.table("workMessages").insert(m);
        }

        Map<String, Object> info = new LinkedHashMap<String, Object>();
        info.put("category", category);
        info.put("content", content);
        info.put("contentTemp", contentTemp);
        info.put("sendDate", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(now)));
        info.put("senderId", senderId);
        setNode(user, path, info);
    }

    /** Takes back what the user was told at that node (e.g. an approval that is no longer theirs). */
    static void withdraw(Store s, long userId, String path) {
        JsonObject user = s.user(userId);
        if (user == null) {
            return;
        }
        for (JsonObject m : s.table("workMessages").all()) {
            if (J.lng(m, "userId", 0) == userId && path.equals(J.str(m, "infoPath"))) {
                s.table("workMessages").remove(J.str(m, "id"));
            }
        }
        setNode(user, path, null);
    }

    /**
     * Sets (null: removes) the node below the user's infos in the realtime database. It is the
     * database client's stand-in (com.wilddog.client.Wilddog), reached when it runs in this
     * process (the app's tests); a server on its own has none.
     */
    private static void setNode(JsonObject user, String path, Object value) {
        Class<?> wilddog;
        try {
            wilddog = Class.forName("com.wilddog.client.Wilddog");
        } catch (ClassNotFoundException e) {
            return;
        }
        String orgCode = J.str(user, "orgCode");
        if (J.empty(orgCode)) {
            return;
        }
        try {
            Object ref = wilddog.getConstructor(String.class).newInstance(WILDDOG_URL);
            ref = wilddog.getMethod("child", String.class).invoke(ref, orgCode + "/" + J.str(user, "id") + "/infos/" + path);
            if (value == null) {
                wilddog.getMethod("removeValue").invoke(ref);
            } else {
                wilddog.getMethod("setValue", Object.class).invoke(ref, value);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
