package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Stands in for the app server's remaining common paths: feedback, the app version check and
 * chat groups (create, list, detail, rename/hand over, add/remove members, leave; the group of a
 * schedule or bill).
 */
final class MiscApi {
    private MiscApi() {
    }

    static void register(Server.Routes r) {
        r.add("feedbacks/saveFeedback", c -> {
            JsonObject me = c.user();
            String text = c.required("feedback");
            JsonObject f = new JsonObject();
            f.addProperty("userId", J.lng(me, "id", 0));
            f.addProperty("feedback", text);
            f.addProperty("email", c.str("email"));
            f.addProperty("mobile", J.empty(c.str("mobile")) ? J.str(me, "mobile") : c.str("mobile"));
            f.addProperty("createdOn", System.currentTimeMillis());
            c.store.table("feedbacks").insert(f);
            return J.str(f, "id");
        });
        r.add("appversion/check", MiscApi::checkVersion);

        r.add("chatgroups/createGroup", c -> {
            JsonObject me = c.user();
            String name = c.required("groupName");
            List<String> members = new ArrayList<String>();
            members.add(J.str(me, "id"));
            for (String id : J.ids(c.params, "users")) {
                JsonObject u = c.store.user(Long.parseLong(id));
                if (u != null && !members.contains(id) && J.lng(u, "orgId", -1) == J.lng(me, "orgId", -2)) {
                    members.add(id);
                }
            }
            long now = System.currentTimeMillis();
            JsonObject g = new JsonObject();
            g.addProperty("groupName", name);
            g.addProperty("description", c.str("description"));
            g.addProperty("ownerId", J.lng(me, "id", 0));
            g.addProperty("orgId", J.lng(me, "orgId", 0));
            g.addProperty("groupType", 0);
            g.addProperty("avatar", "");
            g.addProperty("users", String.join(",", members));
            g.addProperty("createDate", now);
            g.addProperty("updateDate", now);
            c.store.table("groups").insert(g);
            g.addProperty("easemobId", "g" + J.str(g, "id"));
            tellChatService(c, g);
            return groupView(c, g);
        });
        r.add("chatgroups/createOrUpdate/Workchatgroup", MiscApi::workGroup);
        r.add("users/groups", c -> {
            String me = String.valueOf(c.userId());
            JsonArray out = new JsonArray();
            for (JsonObject g : c.store.table("groups").all()) {
                if (J.ids(g, "users").contains(me)) {
                    out.add(groupView(c, g));
                }
            }
            return out;
        });
        r.add("chatgroups/queryGroups", c -> groupView(c, companyGroup(c)));
        r.add("chatgroups/updateGroups", c -> {
            JsonObject g = memberGroup(c);
            JsonObject changes = J.obj(c.params, "chatGroup");
            if (changes == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 chatGroup");
            }
            if (changes.has("ownerId")) {
                if (J.lng(g, "ownerId", -1) != c.userId()) {
                    throw new ApiError(ApiError.NO_PERMISSION, "只有群主可以转让群");
                }
                String owner = J.str(changes, "ownerId");
                if (!J.ids(g, "users").contains(owner)) {
                    throw new ApiError(ApiError.BAD_PARAMS, "新群主不是群成员");
                }
                g.addProperty("ownerId", Long.parseLong(owner));
            }
            for (String key : new String[]{"groupName", "description"}) {
                if (!J.empty(J.str(changes, key))) {
                    g.addProperty(key, J.str(changes, key));
                }
            }
            g.addProperty("updateDate", System.currentTimeMillis());
            tellChatService(c, g);
            return "";
        });
        r.add("chatgroups/addUsers", c -> {
            JsonObject g = companyGroup(c);
            List<String> members = J.ids(g, "users");
            for (String id : J.ids(c.params, "users")) {
                JsonObject u = c.store.user(Long.parseLong(id));
                if (u != null && !members.contains(id) && J.lng(u, "orgId", -1) == J.lng(g, "orgId", -2)) {
                    members.add(id);
                }
            }
            g.addProperty("users", String.join(",", members));
            g.addProperty("updateDate", System.currentTimeMillis());
            tellChatService(c, g);
            return "";
        });
        r.add("chatgroups/deleteUser", c -> removeMembers(c, J.ids(c.params, "userId")));
        r.add("chatgroups/deleteUsers", c -> removeMembers(c, J.ids(c.params, "userIds")));
        r.add("users/quitGroups", c -> {
            JsonObject g = memberGroup(c);
            String me = String.valueOf(c.userId());
            List<String> members = J.ids(g, "users");
            members.remove(me);
            // The owner leaving (the app's 解散) dissolves the group.
            if (members.isEmpty() || me.equals(J.str(g, "ownerId"))) {
                c.store.table("groups").remove(J.str(g, "id"));
                g.addProperty("users", "");
                tellChatService(c, g);
                return "";
            }
            g.addProperty("users", String.join(",", members));
            tellChatService(c, g);
            return "";
        });
    }

    /**
     * The chat group of a work item ({workId, workType 1 schedule / 2 bill / 3 notice / 4 report,
     * selectedTime, userIds}): made the first time (members: the caller, the schedule's owner and
     * participants, the notice's author and the company it is addressed to, the report's author,
     * reader and those copied, and the users named), later the users named join it. groupType is
     * the work type and "object" the item's JSON (the schedule, notice or report, or the bill as
     * the lists show it).
     */
    private static Object workGroup(Call c) throws ApiError {
        JsonObject me = c.user();
        String workId = c.required("workId");
        int workType = c.intv("workType", 0);
        long selected = c.lng("selectedTime", 0);
        JsonObject item;
        String name;
        List<String> members = new ArrayList<String>();
        members.add(J.str(me, "id"));
        if (workType == 1) {
            JsonObject s = c.store.table("schedules").get(workId);
            if (s == null || J.lng(s, "orgId", -1) != J.lng(me, "orgId", -2)) {
                throw new ApiError(ApiError.NO_DATA, "日程不存在");
            }
            // The group is the occurrence's: the one on the day selected.
            selected = ScheduleApi.occurrenceOn(s, selected);
            item = ScheduleApi.view(c, s);
            if (selected > 0) {
                item.addProperty("selectedTime", selected);
                item.addProperty("theSameTime", selected);
            }
            name = J.str(s, "name", "");
            members.add(J.str(s, "ownerId"));
            members.addAll(J.ids(s, "joinUsers"));
        } else if (workType == 2) {
            JsonObject b = c.store.table("business").get(workId);
            if (b == null || J.lng(b, "orgId", -1) != J.lng(me, "orgId", -2)) {
                throw new ApiError(ApiError.NO_DATA, "单据不存在");
            }
            item = BillApi.view(c, b);
            name = J.empty(J.str(b, "remark")) ? J.str(item, "typeName") : J.str(b, "remark");
        } else if (workType == 3) {
            JsonObject n = c.store.table("notices").get(workId);
            if (n == null || J.lng(n, "orgId", -1) != J.lng(me, "orgId", -2)) {
                throw new ApiError(ApiError.NO_DATA, "公告不存在");
            }
            item = OfficeApi.noticeView(c, n);
            name = J.str(n, "title", "");
            members.add(J.str(n, "userId"));
            for (JsonObject u : c.store.orgUsers(c.orgId())) {
                members.add(J.str(u, "id"));
            }
        } else if (workType == 4) {
            JsonObject w = OfficeApi.visibleReport(c, workId);
            item = OfficeApi.reportView(w).getAsJsonObject("report");
            name = J.str(w, "todaySummary", "");
            members.add(J.str(w, "userId"));
            members.add(J.str(w, "recientId"));
            members.addAll(J.ids(w, "copyTo"));
        } else {
            throw new ApiError(ApiError.BAD_PARAMS, "不支持的事务类型");
        }
        for (String id : J.ids(c.params, "userIds")) {
            members.add(id);
        }
        JsonObject g = null;
        for (JsonObject each : c.store.table("groups").all()) {
            if (workId.equals(J.str(each, "workId")) && J.intv(each, "groupType", 0) == workType
                    && J.lng(each, "selectedTime", 0) == selected) {
                g = each;
            }
        }
        long now = System.currentTimeMillis();
        if (g == null) {
            g = new JsonObject();
            g.addProperty("groupName", name);
            g.addProperty("description", "");
            g.addProperty("ownerId", J.lng(me, "id", 0));
            g.addProperty("orgId", J.lng(me, "orgId", 0));
            g.addProperty("groupType", workType);
            g.addProperty("workId", workId);
            g.addProperty("selectedTime", selected);
            g.addProperty("avatar", "");
            g.addProperty("users", "");
            g.addProperty("createDate", now);
            c.store.table("groups").insert(g);
            g.addProperty("easemobId", "g" + J.str(g, "id"));
        }
        List<String> users = J.ids(g, "users");
        for (String id : members) {
            JsonObject u = id.matches("\\d+") ? c.store.user(Long.parseLong(id)) : null;
            if (u != null && !users.contains(id) && J.lng(u, "orgId", -1) == J.lng(g, "orgId", -2)) {
                users.add(id);
            }
        }
        g.addProperty("users", String.join(",", users));
        g.addProperty("object", item.toString());
        g.addProperty("updateDate", now);
        tellChatService(c, g);
        return groupView(c, g);
    }

    /**
     * The offered version (Server.publishVersion) against the one the client reports (header
     * "version", "appVersion" or "versionName", or the same parameters). A client older than a
     * version published as a must-update gets code 90000 (upgrade required).
     */
    private static Object checkVersion(Call c) throws ApiError {
        String client = null;
        for (String key : new String[]{"version", "appVersion", "versionName"}) {
            if (client == null && !J.empty(c.headers.getFirst(key))) {
                client = c.headers.getFirst(key).trim();
            }
            if (client == null && !J.empty(c.str(key))) {
                client = c.str(key).trim();
            }
        }
        String offered = c.store.publishedVersion;
        boolean newer = offered != null && client != null && compareVersions(offered, client) > 0;
        if (newer && c.store.publishedMustUpdate) {
            throw new ApiError(ApiError.UPGRADE_REQUIRED, "当前版本过低，请升级到 " + offered);
        }
        JsonObject v = new JsonObject();
        v.addProperty("newVersion", offered != null ? offered : client == null ? "" : client);
        v.addProperty("hasUpdate", newer);
        v.addProperty("mustUpdate", newer && c.store.publishedMustUpdate);
        v.addProperty("description", newer ? c.store.publishedDescription : "");
        return v;
    }

    /** Compares dotted versions number by number: "2.10.1" is newer than "2.9". */
    static int compareVersions(String a, String b) {
        String[] x = a.split("[^0-9]+");
        String[] y = b.split("[^0-9]+");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            long p = i < x.length && !x[i].isEmpty() ? Long.parseLong(x[i]) : 0;
            long q = i < y.length && !y[i].isEmpty() ? Long.parseLong(y[i]) : 0;
            if (p != q) {
                return p > q ? 1 : -1;
            }
        }
        return 0;
    }

    private static JsonObject memberGroup(Call c) throws ApiError {
        JsonObject g = c.store.table("groups").get(c.required("groupId"));
        if (g == null || !J.ids(g, "users").contains(String.valueOf(c.userId()))) {
            throw new ApiError(ApiError.NO_DATA, "群组不存在");
        }
        return g;
    }

    /** A group of the caller's company: members and colleagues who scanned its QR code see and join it. */
    private static JsonObject companyGroup(Call c) throws ApiError {
        JsonObject g = c.store.table("groups").get(c.required("groupId"));
        if (g == null || J.lng(g, "orgId", -1) != J.lng(c.user(), "orgId", -2)) {
            throw new ApiError(ApiError.NO_DATA, "群组不存在");
        }
        return g;
    }

    private static Object removeMembers(Call c, List<String> ids) throws ApiError {
        JsonObject g = memberGroup(c);
        if (J.lng(g, "ownerId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_PERMISSION, "只有群主可以移除成员");
        }
        List<String> members = J.ids(g, "users");
        for (String id : ids) {
            if (!id.equals(J.str(g, "ownerId"))) {
                members.remove(id);
            }
        }
        g.addProperty("users", String.join(",", members));
        g.addProperty("updateDate", System.currentTimeMillis());
        tellChatService(c, g);
        return "";
    }

    /**
     * Tells the chat service the group as this server now holds it, as the app server does after
     * each change: its chat id, name, owner and members by chat id; a group left without members
     * is dissolved. The chat service is the chat SDK's stand-in (com.easemob.chat.EMChatServer),
     * reached when it runs in this process (the app's tests); a server on its own has none.
     */
    private static void tellChatService(Call c, JsonObject g) {
        Class<?> chat;
        try {
            chat = Class.forName("com.easemob.chat.EMChatServer");
        } catch (ClassNotFoundException e) {
            return;
        }
        List<String> members = new ArrayList<String>();
        for (String id : J.ids(g, "users")) {
            JsonObject u = c.store.user(Long.parseLong(id));
            if (u != null) {
                members.add(J.str(u, "easemobId"));
            }
        }
        JsonObject owner = c.store.user(J.lng(g, "ownerId", 0));
        try {
            if (members.isEmpty()) {
                chat.getMethod("destroyGroup", String.class).invoke(null, J.str(g, "easemobId"));
            } else {
                chat.getMethod("saveGroup", String.class, String.class, String.class, Collection.class).invoke(null,
                        J.str(g, "easemobId"), J.str(g, "groupName"), owner == null ? null : J.str(owner, "easemobId"),
                        members);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The group with its owner's name, member count and members' chat ids. */
    private static JsonObject groupView(Call c, JsonObject g) {
        JsonObject v = g.deepCopy();
        JsonArray ims = new JsonArray();
        for (String id : J.ids(g, "users")) {
            JsonObject u = c.store.user(Long.parseLong(id));
            if (u != null) {
                ims.add(J.str(u, "easemobId"));
            }
        }
        JsonObject owner = c.store.user(J.lng(g, "ownerId", 0));
        v.addProperty("ownerName", owner == null ? "" : J.str(owner, "nickname", ""));
        v.addProperty("showGroupName", J.str(g, "groupName"));
        v.addProperty("userCount", ims.size());
        v.add("userIms", ims);
        v.addProperty("userImsJson", ims.toString());
        return v;
    }
}
