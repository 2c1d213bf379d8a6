package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app server's office paths: work reports (create, update, draft box, lists
 * by who wrote them and who reads them, read, delete); company notices (published as company
 * set-up, Server.addRecord("notices", ...)) with who of the company has read them.
 */
final class OfficeApi {
    private OfficeApi() {
    }

    /** Report status: 0 a draft, 1 submitted. */
    private static final int SUBMITTED = 1;

    static void register(Server.Routes r) {
        r.add("users/notices/noticeList", c -> {
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject n : c.store.table("notices").all()) {
                if (J.lng(n, "orgId", 0) == c.orgId()) {
                    out.add(noticeView(c, n));
                }
            }
            return BillApi.page(c, out);
        });
        // Opening a notice marks it read by the user.
        r.add("users/notices/queryNoticeById", c -> {
            JsonObject n = notice(c);
            JsonObject reads = J.obj(n, "reads");
            if (reads == null) {
                reads = new JsonObject();
                n.add("reads", reads);
            }
            reads.addProperty(String.valueOf(c.userId()), System.currentTimeMillis());
            return noticeView(c, n);
        });
        // The company's users, each with status 1 once read, else 0.
        r.add("users/notices/noticeUserlist", c -> {
            JsonObject n = notice(c);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject u : c.store.orgUsers(c.orgId())) {
                JsonObject v = new JsonObject();
                v.addProperty("userId", J.lng(u, "id", 0));
                v.addProperty("status", J.obj(n, "reads") != null && J.obj(n, "reads").has(J.str(u, "id")) ? 1 : 0);
                out.add(v);
            }
            return J.array(out);
        });
        r.add("workreports/createWorkreport", c -> saveReport(c, null, J.obj(c.params, "report")));
        r.add("workreports/updateWorkreport", c -> {
            JsonObject stored = ownReport(c, c.required("workId"));
            JsonObject data = J.obj(c.params, "reportData");
            return saveReport(c, stored, data == null ? null : J.obj(data, "report"));
        });
        r.add("workreports/readWorkreports", c -> {
            JsonObject w = visibleReport(c, c.required("workId"));
            JsonObject reads = J.obj(w, "reads");
            if (reads == null) {
                reads = new JsonObject();
                w.add("reads", reads);
            }
            reads.addProperty(String.valueOf(c.userId()), System.currentTimeMillis());
            return reportView(w);
        });
        r.add("workreports/deleteWorkreport", c -> {
            JsonObject w = ownReport(c, c.required("workId"));
            c.store.table("workreports").remove(J.str(w, "id"));
            return "";
        });
        // type 1: what I wrote, drafts (status 0) or submitted (status 1); 2: submitted to me;
        // 3: copied to me. fUserId picks one author, wType a kind (0 daily, 1 weekly, 2 monthly).
        r.add("users/workreports", c -> {
            String me = String.valueOf(c.userId());
            int type = c.intv("type", 1);
            long author = c.lng("fUserId", 0);
            int kind = c.intv("wType", -1);
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject w : c.store.table("workreports").all()) {
                boolean submitted = J.intv(w, "status", 0) == SUBMITTED;
                boolean match;
                switch (type) {
                    case 1:
                        match = me.equals(J.str(w, "userId")) && J.intv(w, "status", 0) == c.intv("status", 0);
                        break;
                    case 2:
                        match = submitted && me.equals(J.str(w, "recientId"));
                        break;
                    default:
                        match = submitted && J.ids(w, "copyTo").contains(me);
                        break;
                }
                if (match && (author <= 0 || author == J.lng(w, "userId", 0))
                        && (kind < 0 || kind + 1 == J.intv(w, "type", 0))) {
                    out.add(reportView(w));
                }
            }
            return BillApi.page(c, out);
        });
    }

    private static Object saveReport(Call c, JsonObject stored, JsonObject report) throws ApiError {
        if (report == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 report");
        }
        JsonObject w = stored == null ? new JsonObject() : stored;
        for (String key : report.keySet()) {
            if (!"id".equals(key)) {
                w.add(key, report.get(key));
            }
        }
        for (String key : new String[]{"todayEtags", "nextEtags"}) {
            JsonElement etags = c.params.has(key) ? c.params.get(key) : J.obj(c.params, "reportData") == null
                    ? null : J.obj(c.params, "reportData").get(key);
            if (etags != null) {
                w.add(key, etags);
            }
        }
        w.addProperty("userId", c.userId());
        w.addProperty("orgId", c.orgId());
        long now = System.currentTimeMillis();
        if (stored == null) {
            w.addProperty("createDate", now);
            c.store.table("workreports").insert(w);
        }
        w.addProperty("updateOn", now);
        return reportView(w);
    }

    private static JsonObject ownReport(Call c, String id) throws ApiError {
        JsonObject w = c.store.table("workreports").get(id);
        if (w == null) {
            throw new ApiError(ApiError.NO_DATA, "工作汇报不存在");
        }
        if (J.lng(w, "userId", 0) != c.userId()) {
            throw new ApiError(ApiError.NO_PERMISSION, "不是汇报人");
        }
        return w;
    }

    private static JsonObject visibleReport(Call c, String id) throws ApiError {
        JsonObject w = c.store.table("workreports").get(id);
        if (w == null) {
            throw new ApiError(ApiError.NO_DATA, "工作汇报不存在");
        }
        String me = String.valueOf(c.userId());
        if (!me.equals(J.str(w, "userId")) && !me.equals(J.str(w, "recientId")) && !J.ids(w, "copyTo").contains(me)) {
            throw new ApiError(ApiError.NO_PERMISSION, "无权查看");
        }
        return w;
    }

    private static JsonObject notice(Call c) throws ApiError {
        JsonObject n = c.store.table("notices").get(c.required("noticeId"));
        if (n == null || J.lng(n, "orgId", 0) != c.orgId()) {
            throw new ApiError(ApiError.NO_DATA, "公告不存在");
        }
        return n;
    }

    /** The notice with its count of company users who have not read it and the user's own status. */
    private static JsonObject noticeView(Call c, JsonObject n) throws ApiError {
        JsonObject v = n.deepCopy();
        JsonObject reads = J.obj(n, "reads");
        v.remove("reads");
        int unread = 0;
        for (JsonObject u : c.store.orgUsers(c.orgId())) {
            if (reads == null || !reads.has(J.str(u, "id"))) {
                unread++;
            }
        }
        v.addProperty("unreadUsers", unread);
        v.addProperty("status", reads != null && reads.has(String.valueOf(c.userId())) ? 1 : 0);
        if (!v.has("createDate")) {
            v.addProperty("createDate", J.lng(n, "updateOn", 0));
        }
        return v;
    }

    /** What the app reads of a report: {report, todayEtags, nextEtags}. */
    private static JsonObject reportView(JsonObject w) {
        JsonObject report = w.deepCopy();
        report.remove("todayEtags");
        report.remove("nextEtags");
        report.remove("reads");
        JsonObject v = new JsonObject();
        v.add("report", report);
        v.add("todayEtags", w.has("todayEtags") ? w.get("todayEtags") : null);
        v.add("nextEtags", w.has("nextEtags") ? w.get("nextEtags") : null);
        return v;
    }
}
