/*
 * answer finds the caller by appid and phone; only the two init paths create that row. It then
 * dispatches on the path after "sdkmobile/", and each case reads or inserts Store rows and returns
 * a result object or error(...). Polling returns only messages whose id is above message_id. Lists
 * go through page: page 2 with per_page 30 over 45 rows gives rows 30 to 44 and next_page 0.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the help-centre service the app's com.cyvelix part talks to ("/sdkmobile/..."):
 * its users (by phone), the customer-service conversation (messages kept per visitor), the
 * help-centre categories and their articles, and support tickets with their comments. Answers
 * are the service's own JSON, not the API envelope: {"error": code, "message": reason} on
 * failure. Categories ("helpCategories": {title}) and articles ("helpPosts": {title, content,
 * forum_id}) are set up outside the app, through Server.addRecord. Stored kinds:
 * "helpUsers", "helpMessages", "helpTickets", "helpComments", "helpAttachments".
 */
final class HelpApi {
    private HelpApi() {
    }

    static boolean serves(Call c) {
        return !c.segments.isEmpty() && "sdkmobile".equals(c.segments.get(0));
    }

    /** The answer to one call, computed from the request and the stored rows. */
    static JsonObject answer(Call c) {
        String path = c.path.substring("sdkmobile/".length());
        JsonObject user = "init/verify".equals(path) || "init/ImUser".equals(path) ? signUp(c) : user(c);
        if (user == null) {
            return error(1002, "用户未初始化");
        }
        long me = J.lng(user, "id", 0);
        switch (path) {
            case "init/verify": {
                JsonObject out = new JsonObject();
                out.add("user", user);
                return out;
            }
            case "init/ImUser": {
                JsonObject out = new JsonObject();
                out.addProperty("visitor_id", me);
                out.add("messages", messages(c, me, 0));
                return out;
            }
            case "kchat/send": {
                if (J.lng(c.params, "visitor_id", -1) != me) {
                    return error(1003, "访客不存在");
                }
                String text = J.str(c.params, "message");
                if (J.empty(text)) {
                    return error(1001, "消息为空");
                }
                JsonObject m = message(c, me, text, null);
                JsonObject out = new JsonObject();
                out.add("message", m);
                return out;
            }
            case "kchat/upload": {
                byte[] file = c.files.get("upload");
                if (file == null || J.lng(c.params, "visitor_id", -1) != me) {
                    return error(1001, "没有文件");
                }
                JsonObject upload = attachment(c, file);
                JsonObject ref = new JsonObject();
                ref.addProperty("name", J.str(upload, "name"));
                ref.addProperty("url", J.str(upload, "content_url"));
                JsonObject out = new JsonObject();
                out.add("message", message(c, me, J.str(upload, "name"), ref));
                return out;
            }
            case "kchat/getmessagecount": {
                JsonArray later = messages(c, me, J.lng(c.params, "message_id", 0));
                JsonObject out = new JsonObject();
                out.addProperty("count", later.size());
                out.add("messages", later);
                return out;
            }
            case "categories/list":
                return page(c, "categories", c.store.table("helpCategories").all());
            case "posts/list":
                return page(c, "posts", c.store.table("helpPosts").all());
            case "forums/posts": {
                String forum = J.str(c.params, "forum_id");
                List<JsonObject> posts = new ArrayList<JsonObject>();
                for (JsonObject p : c.store.table("helpPosts").all()) {
                    if (forum.equals(J.str(p, "forum_id"))) {
                        posts.add(p);
                    }
                }
                return page(c, "posts", posts);
            }
            case "posts/search": {
                String query = J.str(c.params, "query");
                List<JsonObject> posts = new ArrayList<JsonObject>();
                for (JsonObject p : c.store.table("helpPosts").all()) {
                    if (J.str(p, "title").contains(query) || J.str(p, "content").contains(query)) {
                        posts.add(p);
                    }
                }
                return page(c, "posts", posts);
            }
            case "requests/create": {
                String title = J.str(c.params, "title");
                String content = J.str(c.params, "content");
                if (J.empty(title) || J.empty(content)) {
                    return error(1001, "标题和内容不能为空");
                }
                JsonObject t = new JsonObject();
                t.addProperty("title", title);
                t.addProperty("description", content);
                t.addProperty("status", "open");
                t.addProperty("requester_id", me);
                t.addProperty("created", System.currentTimeMillis() / 1000);
                c.store.table("helpTickets").insert(t);
                comment(c, J.str(t, "id"), J.str(user, "name"), content);
                JsonObject out = new JsonObject();
                out.add("request", t);
                return out;
            }
            case "requests/update": {
                JsonObject t = ticket(c, me);
                String content = J.str(c.params, "content");
                if (t == null) {
                    return error(1003, "工单不存在");
                }
                if (J.empty(content)) {
                    return error(1001, "内容不能为空");
                }
                comment(c, J.str(t, "id"), J.str(user, "name"), content);
                JsonObject out = new JsonObject();
                out.add("request", t);
                return out;
            }
            case "requests/comments": {
                JsonObject t = ticket(c, me);
                if (t == null) {
                    return error(1003, "工单不存在");
                }
                List<JsonObject> comments = new ArrayList<JsonObject>();
                for (JsonObject m : c.store.table("helpComments").all()) {
                    if (J.str(t, "id").equals(J.str(m, "ticket_id"))) {
                        comments.add(m);
                    }
                }
                JsonObject out = page(c, "comments", comments);
                out.add("request", t);
                return out;
            }
            case "attachments/create": {
                byte[] file = c.files.get("upload");
                if (file == null) {
                    return error(1001, "没有文件");
                }
                JsonObject out = new JsonObject();
                out.addProperty("error", 0);
                out.addProperty("message", "");
                JsonArray datas = new JsonArray();
                datas.add(attachment(c, file));
                out.add("datas", datas);
                return out;
            }
            default:
                return error(404, "No such path: " + c.path);
        }
    }

    /** The user the common parameters name (appid and phone), or null before init. */
    private static JsonObject user(Call c) {
        String key = J.str(c.params, "appid") + "/" + J.str(c.params, "phone");
        return c.store.table("helpUsers").get(key);
    }

    private static JsonObject signUp(Call c) {
        if (J.empty(J.str(c.params, "phone"))) {
            return null;
        }
        JsonObject u = user(c);
        if (u == null) {
            u = new JsonObject();
            u.addProperty("id", c.store.table("helpUsers").size() + 1);
            u.addProperty("appid", J.str(c.params, "appid"));
            u.addProperty("phone", J.str(c.params, "phone"));
            c.store.table("helpUsers").put(J.str(c.params, "appid") + "/" + J.str(c.params, "phone"), u);
        }
        u.addProperty("name", J.str(c.params, "name"));
        return u;
    }

    private static JsonObject message(Call c, long visitor, String text, JsonObject upload) {
        JsonObject m = new JsonObject();
        m.addProperty("visitor_id", visitor);
        m.addProperty("message", text);
        m.addProperty("from", "visitor");
        m.addProperty("created", System.currentTimeMillis() / 1000);
        if (upload != null) {
            m.add("upload", upload);
        }
        return c.store.table("helpMessages").insert(m);
    }

    /** The visitor's messages after the given id (agents' replies are stored with from "agent"). */
    private static JsonArray messages(Call c, long visitor, long after) {
        JsonArray out = new JsonArray();
        for (JsonObject m : c.store.table("helpMessages").all()) {
            if (J.lng(m, "visitor_id", 0) == visitor && J.lng(m, "id", 0) > after) {
                out.add(m);
            }
        }
        return out;
    }

    private static JsonObject ticket(Call c, long requester) {
        JsonObject t = c.store.table("helpTickets").get(J.str(c.params, "ticket_id"));
        return t != null && J.lng(t, "requester_id", 0) == requester ? t : null;
    }

    private static void comment(Call c, String ticketId, String author, String content) {
        JsonObject m = new JsonObject();
        m.addProperty("ticket_id", ticketId);
        m.addProperty("content", content);
        m.addProperty("author_name", author);
        m.addProperty("created", System.currentTimeMillis() / 1000);
        m.add("attachments", new JsonArray());
        c.store.table("helpComments").insert(m);
    }

    private static JsonObject attachment(Call c, byte[] file) {
        JsonObject a = new JsonObject();
        a.addProperty("name", J.str(c.params, "upload", "upload"));
        a.addProperty("size", file.length);
        c.store.table("helpAttachments").insert(a);
        String key = "help-" + J.str(a, "id");
        c.store.files.put(key, file);
        a.addProperty("token", key);
        a.addProperty("content_url", c.baseUrl() + "/files/" + key);
        return a;
    }

    /** One page of rows (page, per_page from 1 and 30), with next_page 0 on the last one. */
    private static JsonObject page(Call c, String key, List<JsonObject> rows) {
        int page = Math.max(1, (int) J.lng(c.params, "page", 1));
        int per = Math.max(1, (int) J.lng(c.params, "per_page", 30));
        JsonArray out = new JsonArray();
        for (int i = (page - 1) * per; i < Math.min(rows.size(), page * per); i++) {
            out.add(rows.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add(key, out);
        answer.addProperty("next_page", rows.size() > page * per ? page + 1 : 0);
        return answer;
    }

    private static JsonObject error(int code, String reason) {
        JsonObject out = new JsonObject();
        out.addProperty("error", code);
        out.addProperty("message", reason);
        return out;
    }
}
