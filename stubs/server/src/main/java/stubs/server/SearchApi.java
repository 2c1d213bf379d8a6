package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

/**
 * Stands in for the app server's full-text search of work items ("users/search", and one kind a
 * page at a time with "users/serchmore"): the caller's schedules (own or joined) whose name,
 * content or address holds the key; the work reports the caller wrote, drafted, was sent or
 * copied (summary or plan); the company's notices (title or content); the caller's bills (remark
 * or type name) and travel bookings (remark or cities). The answer has the app's Work shape;
 * kinds this server does not search (expense records) come back as empty lists.
 */
final class SearchApi {
    /** The "sertype" of each kind, as the app's search sends it; ALL is every kind. */
    private static final int ALL = -1, REPORTS = 1, SCHEDULES = 4, NOTICES = 5, BILLS = 7, TRAVEL = 8;

    private SearchApi() {
    }

    static void register(Server.Routes r) {
        r.add("users/search", c -> work(c, c.required("key"), 1, Integer.MAX_VALUE, ALL));
        r.add("users/serchmore", c -> work(c, c.required("key"), Math.max(1, c.intv("page", 1)),
                Math.max(1, c.intv("pageSize", 20)), c.intv("sertype", SCHEDULES)));
    }

    private static JsonObject work(Call c, String key, int page, int pageSize, int type) throws ApiError {
        String me = String.valueOf(c.userId());
        List<JsonObject> schedules = new ArrayList<JsonObject>();
        List<JsonObject> mine = new ArrayList<JsonObject>(), drafts = new ArrayList<JsonObject>();
        List<JsonObject> toMe = new ArrayList<JsonObject>(), copied = new ArrayList<JsonObject>();
        List<JsonObject> notices = new ArrayList<JsonObject>(), bills = new ArrayList<JsonObject>();
        List<JsonObject> travels = new ArrayList<JsonObject>();
        if (type == ALL || type == SCHEDULES) {
            for (JsonObject s : c.store.table("schedules").all()) {
                boolean own = me.equals(J.str(s, "ownerId")) || J.ids(s, "joinUsers").contains(me);
                if (own && holds(s, key, "name", "content", "address")) {
                    schedules.add(ScheduleApi.view(c, s));
                }
            }
        }
        if (type == ALL || type == REPORTS) {
            for (JsonObject w : c.store.table("workreports").all()) {
                if (!holds(w, key, "todaySummary", "nextPlan")) {
                    continue;
                }
                boolean submitted = J.intv(w, "status", 0) == 1;
                if (me.equals(J.str(w, "userId"))) {
                    (submitted ? mine : drafts).add(OfficeApi.reportView(w));
                } else if (submitted && me.equals(J.str(w, "recientId"))) {
                    toMe.add(OfficeApi.reportView(w));
                } else if (submitted && J.ids(w, "copyTo").contains(me)) {
                    copied.add(OfficeApi.reportView(w));
                }
            }
        }
        if (type == ALL || type == NOTICES) {
            for (JsonObject n : c.store.table("notices").all()) {
                if (J.lng(n, "orgId", 0) == c.orgId() && holds(n, key, "title", "content")) {
                    notices.add(OfficeApi.noticeView(c, n));
                }
            }
        }
        if (type == ALL || type == BILLS) {
            for (JsonObject b : c.store.table("business").all()) {
                JsonObject v = BillApi.view(c, b);
                if (J.lng(b, "createBy", -1) == c.userId() && holds(v, key, "remark", "typeName")) {
                    bills.add(v);
                }
            }
        }
        if (type == ALL || type == TRAVEL) {
            for (JsonObject b : c.store.table("travelBooks").all()) {
                if (J.lng(b, "createdBy", -1) == c.userId() && holds(b, key, "remark", "startCity", "toCity")) {
                    travels.add(TravelApi.bookView(c, b));
                }
            }
        }
        JsonObject w = new JsonObject();
        w.add("schedules", page(schedules, page, pageSize));
        w.add("myWorkReports", page(mine, page, pageSize));
        w.add("sendToMeReports", page(toMe, page, pageSize));
        w.add("copyToMeReports", page(copied, page, pageSize));
        w.add("saveWorkReports", page(drafts, page, pageSize));
        w.add("notices", page(notices, page, pageSize));
        w.add("billinfo", page(bills, page, pageSize));
        w.add("travelBookBeans", page(travels, page, pageSize));
        w.add("billboks", new JsonArray());
        return w;
    }

    /** Whether one of the fields holds the key. */
    private static boolean holds(JsonObject o, String key, String... fields) {
        for (String field : fields) {
            if (J.str(o, field, "").contains(key)) {
                return true;
            }
        }
        return false;
    }

    private static JsonArray page(List<JsonObject> items, int page, int pageSize) {
        int from = (int) Math.min(items.size(), (long) (page - 1) * pageSize);
        return J.array(items.subList(from, (int) Math.min(items.size(), (long) from + pageSize)));
    }
}
