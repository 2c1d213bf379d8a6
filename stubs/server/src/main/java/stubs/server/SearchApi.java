package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Stands in for the app server's full-text search of work items ("users/search", and one kind a
 * page at a time with "users/serchmore"): the caller's schedules (own or joined) whose name,
 * content or address holds the key. The answer has the app's Work shape; kinds this server does
 * not search come back as empty lists.
 */
final class SearchApi {
    /** The "sertype" of schedules, as the app's search sends it. */
    private static final int SCHEDULES = 4;

    private SearchApi() {
    }

    static void register(Server.Routes r) {
        r.add("users/search", c -> work(c, c.required("key"), 1, Integer.MAX_VALUE, SCHEDULES));
        r.add("users/serchmore", c -> work(c, c.required("key"), Math.max(1, c.intv("page", 1)),
                Math.max(1, c.intv("pageSize", 20)), c.intv("sertype", SCHEDULES)));
    }

    private static JsonObject work(Call c, String key, int page, int pageSize, int type) throws ApiError {
        String me = String.valueOf(c.userId());
        JsonArray schedules = new JsonArray();
        if (type == SCHEDULES) {
            int skip = (page - 1) * pageSize;
            for (JsonObject s : c.store.table("schedules").all()) {
                boolean mine = me.equals(J.str(s, "ownerId")) || J.ids(s, "joinUsers").contains(me);
                boolean match = false;
                for (String field : new String[]{"name", "content", "address"}) {
                    match |= J.str(s, field, "").contains(key);
                }
                if (mine && match && skip-- <= 0 && schedules.size() < pageSize) {
                    schedules.add(ScheduleApi.view(c, s));
                }
            }
        }
        JsonObject w = new JsonObject();
        for (String kind : new String[]{"myWorkReports", "sendToMeReports", "copyToMeReports", "saveWorkReports",
                "notices", "travelBookBeans", "billboks", "billinfo"}) {
            w.add(kind, new JsonArray());
        }
        w.add("schedules", schedules);
        return w;
    }
}
