package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stands in for the app server's schedule paths: create, detail, update (this occurrence, or
 * this and later ones), quit/delete, month lists by day (own and colleagues'), unconfirmed
 * invitations, confirm and conflicts, and the colleagues whose schedules a user follows.
 * Repeating schedules are expanded into their occurrences.
 */
final class ScheduleApi {
    private ScheduleApi() {
    }

    static final int VISIBLE_TO_ALL = 1;
    static final int VISIBLE_TO_CHOSEN = 2;
    private static final long DAY = 24L * 60 * 60 * 1000;

    static void register(Server.Routes r) {
        r.add("schedules/createSchedule", c -> view(c, create(c, c.params.deepCopy())));
        r.add("schedules/querySchedules", c -> {
            JsonObject s = visible(c, c.required("scheduleId"));
            long at = c.lng("theSameTime", 0);
            for (JsonObject occ : occurrences(s, Long.MIN_VALUE / 4, Long.MAX_VALUE / 4)) {
                if (at > 0 && J.lng(occ, "startDate", 0) == at) {
                    return view(c, occ);
                }
            }
            return view(c, s);
        });
        r.add("schedules/updateCurrentSchedule", c -> update(c, false));
        r.add("schedules/updateCurrentAndAfterSchedule", c -> update(c, true));
        r.add("users/quitCurrentSchedule", c -> quit(c, false));
        r.add("users/quitCurrentAndAfterSchedule", c -> quit(c, true));
        r.add("users/listMonthSchedulesNew", c -> {
            String me = String.valueOf(c.userId());
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject s : c.store.table("schedules").all()) {
                if (me.equals(J.str(s, "ownerId")) || J.ids(s, "joinUsers").contains(me)) {
                    mine.add(s);
                }
            }
            return byDay(c, mine, c.required("date"));
        });
        r.add("users/listMonthSchedulesRemind", c -> {
            String me = String.valueOf(c.userId());
            List<JsonObject> mine = new ArrayList<JsonObject>();
            for (JsonObject s : c.store.table("schedules").all()) {
                if ((me.equals(J.str(s, "ownerId")) || J.ids(s, "joinUsers").contains(me)) && J.intv(s, "warn", 0) != 0) {
                    mine.add(s);
                }
            }
            return byDay(c, mine, c.required("date"));
        });
        r.add("users/listUsersSchedules", c -> {
            List<String> users = J.ids(c.params, "userIds");
            List<JsonObject> theirs = new ArrayList<JsonObject>();
            for (JsonObject s : c.store.table("schedules").all()) {
                boolean theirsToo = users.contains(J.str(s, "ownerId"));
                for (String u : J.ids(s, "joinUsers")) {
                    theirsToo |= users.contains(u);
                }
                if (theirsToo && canSee(c, s)) {
                    theirs.add(s);
                }
            }
            return byDay(c, theirs, c.required("date"));
        });
        r.add("users/listUnconfirmedSchedule", c -> {
            String me = String.valueOf(c.userId());
            List<JsonObject> out = new ArrayList<JsonObject>();
            for (JsonObject s : c.store.table("schedules").all()) {
                if (J.ids(s, "joinUsers").contains(me) && J.intv(J.obj(s, "confirms"), me, 0) == 0) {
                    out.add(view(c, s));
                }
            }
            return BillApi.page(c, out);
        });
        r.add("users/confirmedSchedule", c -> {
            JsonObject s = visible(c, c.required("scheduleId"));
            String me = String.valueOf(c.userId());
            if (!J.ids(s, "joinUsers").contains(me)) {
                throw new ApiError(ApiError.NO_PERMISSION, "不是日程参与人");
            }
            JsonObject confirms = J.obj(s, "confirms");
            if (confirms == null) {
                confirms = new JsonObject();
                s.add("confirms", confirms);
            }
            confirms.addProperty(me, c.intv("confirm", 1));
            return "";
        });
        // The colleagues whose schedules the user follows: [{seeUserId}], 1004 while there are none.
        r.add("userseeusers/querySeeUsres", ScheduleApi::seeUsers);
        r.add("userseeusers/createSeeUsres", c -> {
            long me = c.userId();
            long orgId = c.orgId();
            List<String> chosen = new ArrayList<String>();
            for (String id : J.ids(c.params, "users")) {
                JsonObject u = c.store.user(parseId(id));
                if (u != null && J.lng(u, "orgId", -1) == orgId && !chosen.contains(id)) {
                    chosen.add(id);
                }
            }
            JsonObject row = new JsonObject();
            row.addProperty("id", me);
            row.addProperty("userId", me);
            row.addProperty("seeUsers", String.join(",", chosen));
            c.store.table("seeUsers").put(String.valueOf(me), row);
            return seeUsers(c);
        });
        r.add("schedules/conflictSchedules", c -> {
            JsonArray out = new JsonArray();
            for (JsonObject occ : conflicts(c, visible(c, c.required("scheduleId")), String.valueOf(c.userId()))) {
                out.add(view(c, occ));
            }
            return out;
        });
    }

    /** The occurrences of the user's other schedules (owned or joined) that overlap s. */
    private static List<JsonObject> conflicts(Call c, JsonObject s, String me) {
        long start = J.lng(s, "startDate", 0);
        long end = Math.max(J.lng(s, "endDate", start), start);
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject other : c.store.table("schedules").all()) {
            if (other == s || java.util.Objects.equals(J.str(other, "id"), J.str(s, "id"))
                    || !(me.equals(J.str(other, "ownerId")) || J.ids(other, "joinUsers").contains(me))) {
                continue;
            }
            for (JsonObject occ : occurrences(other, start - 366 * DAY, end + 1)) {
                long os = J.lng(occ, "startDate", 0);
                long oe = Math.max(J.lng(occ, "endDate", os), os);
                if (os < end && oe > start) {
                    out.add(occ);
                }
            }
        }
        return out;
    }

    private static Object seeUsers(Call c) throws ApiError {
        JsonObject row = c.store.table("seeUsers").get(String.valueOf(c.userId()));
        JsonArray out = new JsonArray();
        for (String id : J.ids(row, "seeUsers")) {
            JsonObject u = c.store.user(parseId(id));
            if (u != null && J.lng(u, "orgId", -1) == c.orgId()) {
                JsonObject see = new JsonObject();
                see.addProperty("seeUserId", J.lng(u, "id", 0));
                out.add(see);
            }
        }
        if (out.size() == 0) {
            throw new ApiError(ApiError.NO_DATA, "未设置关注的同事");
        }
        return out;
    }

    private static JsonObject create(Call c, JsonObject s) throws ApiError {
        JsonObject me = c.user();
        if (J.empty(J.str(s, "name"))) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 name");
        }
        for (String key : new String[]{"id", "_id", "token", "scheduleUsers", "confirms", "excludes"}) {
            s.remove(key);
        }
        long now = System.currentTimeMillis();
        s.addProperty("ownerId", J.lng(me, "id", 0));
        s.addProperty("userId", J.lng(me, "id", 0));
        s.addProperty("orgId", J.lng(me, "orgId", 0));
        s.addProperty("createDate", now);
        s.addProperty("updateDate", now);
        s.addProperty("status", 1);
        c.store.table("schedules").insert(s);
        return s;
    }

    /**
     * The stored schedule with the users taking part filled in, each with "userId" and "status"
     * (0 unconfirmed, 1 confirmed, 2 declined); the schedule's own "status" is the viewer's: 1 for
     * the owner, a participant's confirmation otherwise.
     */
    static JsonObject view(Call c, JsonObject s) {
        JsonObject v = s.deepCopy();
        v.remove("excludes");
        JsonArray users = new JsonArray();
        JsonObject confirms = J.obj(s, "confirms");
        for (String id : J.ids(s, "joinUsers")) {
            JsonObject u = c.store.user(parseId(id));
            if (u != null) {
                JsonObject uv = c.store.userView(u);
                uv.addProperty("userId", J.lng(u, "id", 0));
                uv.addProperty("confirm", J.intv(confirms, id, 0));
                uv.addProperty("status", J.intv(confirms, id, 0));
                users.add(uv);
            }
        }
        v.add("scheduleUsers", users);
        v.remove("confirms");
        Store.Session viewer = c.sessionOrNull();
        String me = viewer == null ? "" : String.valueOf(viewer.userId);
        v.addProperty("status", me.equals(J.str(s, "ownerId")) ? 1 : J.intv(confirms, me, 0));
        v.addProperty("conflict", viewer != null && !conflicts(c, s, me).isEmpty());
        return v;
    }

    static long parseId(String id) {
        try {
            return Long.parseLong(id);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private static boolean canSee(Call c, JsonObject s) throws ApiError {
        String me = String.valueOf(c.userId());
        if (me.equals(J.str(s, "ownerId")) || J.ids(s, "joinUsers").contains(me)) {
            return true;
        }
        if (J.lng(s, "orgId", -1) != J.lng(c.user(), "orgId", -2)) {
            return false;
        }
        int open = J.intv(s, "open", 0);
        return open == VISIBLE_TO_ALL || (open == VISIBLE_TO_CHOSEN && J.ids(s, "seeUsers").contains(me));
    }

    private static JsonObject visible(Call c, String id) throws ApiError {
        JsonObject s = c.store.table("schedules").get(id);
        if (s == null || !canSee(c, s)) {
            throw new ApiError(ApiError.NO_DATA, "日程不存在或已删除");
        }
        return s;
    }

    private static JsonObject own(Call c, String id) throws ApiError {
        JsonObject s = visible(c, id);
        if (J.lng(s, "ownerId", -1) != c.userId()) {
            throw new ApiError(ApiError.NO_PERMISSION, "只有创建人可以修改日程");
        }
        return s;
    }

    /**
     * A single schedule is changed in place. For a repeating one, "this occurrence" (theSameTime)
     * is cut out of the series and saved as a schedule of its own; "this and later" ends the
     * series before it and starts a new series from the changes.
     */
    private static Object update(Call c, boolean andLater) throws ApiError {
        JsonObject s = own(c, c.required("scheduleId"));
        JsonObject changes = J.obj(c.params, "schedule");
        if (changes == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 schedule");
        }
        changes = changes.deepCopy();
        for (String key : new String[]{"id", "_id", "ownerId", "userId", "orgId", "createDate", "scheduleUsers",
                "confirms", "excludes", "reSure"}) {
            changes.remove(key);
        }
        long at = c.lng("theSameTime", 0);
        if (J.intv(s, "repeat", 0) != 1 || at <= 0 || at == J.lng(s, "startDate", 0) && andLater) {
            J.merge(s, changes);
            s.addProperty("updateDate", System.currentTimeMillis());
            return view(c, s);
        }
        if (andLater) {
            s.addProperty("endType", 3);
            s.addProperty("endValue", String.valueOf(at - 1));
        } else {
            exclude(s, at);
        }
        JsonObject part = s.deepCopy();
        part.remove("excludes");
        part.remove("confirms");
        J.merge(part, changes);
        if (!andLater) {
            part.addProperty("repeat", 0);
        }
        return view(c, create(c, part));
    }

    private static void exclude(JsonObject s, long at) {
        JsonArray ex = s.has("excludes") ? s.getAsJsonArray("excludes") : new JsonArray();
        ex.add(at);
        s.add("excludes", ex);
    }

    /** The owner deletes (the occurrence, or it and later ones); a participant leaves. */
    private static Object quit(Call c, boolean andLater) throws ApiError {
        JsonObject s = visible(c, c.required("scheduleId"));
        String me = String.valueOf(c.userId());
        long at = c.lng("theSameTime", 0);
        if (me.equals(J.str(s, "ownerId"))) {
            if (J.intv(s, "repeat", 0) != 1 || at <= 0 || (andLater && at <= J.lng(s, "startDate", 0))) {
                c.store.table("schedules").remove(J.str(s, "id"));
            } else if (andLater) {
                s.addProperty("endType", 3);
                s.addProperty("endValue", String.valueOf(at - 1));
            } else {
                exclude(s, at);
            }
            return "";
        }
        List<String> joined = J.ids(s, "joinUsers");
        if (!joined.remove(me)) {
            throw new ApiError(ApiError.NO_PERMISSION, "不是日程参与人");
        }
        s.addProperty("joinUsers", String.join(",", joined));
        return "";
    }

    /** The month ("yyyyMM") as [{"day": "yyyy-MM-dd", "scheduleList": [...]}], by day. */
    private static Object byDay(Call c, List<JsonObject> schedules, String month) throws ApiError {
        Calendar cal = Calendar.getInstance();
        try {
            cal.setTime(new SimpleDateFormat("yyyyMM", Locale.ROOT).parse(month.replace("-", "").substring(0, 6)));
        } catch (ParseException | StringIndexOutOfBoundsException e) {
            throw new ApiError(ApiError.BAD_PARAMS, "日期格式应为 yyyyMM");
        }
        long from = cal.getTimeInMillis();
        cal.add(Calendar.MONTH, 1);
        long to = cal.getTimeInMillis();
        SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
        Map<String, List<JsonObject>> days = new LinkedHashMap<String, List<JsonObject>>();
        for (JsonObject s : schedules) {
            for (JsonObject occ : occurrences(s, from, to)) {
                long start = J.lng(occ, "startDate", 0);
                long end = Math.max(J.lng(occ, "endDate", start), start);
                Calendar day = Calendar.getInstance();
                day.setTimeInMillis(Math.max(start, from));
                day.set(Calendar.HOUR_OF_DAY, 0);
                day.set(Calendar.MINUTE, 0);
                day.set(Calendar.SECOND, 0);
                day.set(Calendar.MILLISECOND, 0);
                // Every day the occurrence touches: the day it starts, and each later one before it ends.
                while (day.getTimeInMillis() < to && (day.getTimeInMillis() <= start || day.getTimeInMillis() < end)) {
                    String key = dayFormat.format(day.getTime());
                    List<JsonObject> list = days.get(key);
                    if (list == null) {
                        list = new ArrayList<JsonObject>();
                        days.put(key, list);
                    }
                    list.add(view(c, occ));
                    day.add(Calendar.DAY_OF_MONTH, 1);
                }
            }
        }
        List<String> keys = new ArrayList<String>(days.keySet());
        Collections.sort(keys);
        JsonArray out = new JsonArray();
        for (String key : keys) {
            List<JsonObject> list = days.get(key);
            Collections.sort(list, new Comparator<JsonObject>() {
                @Override
                public int compare(JsonObject a, JsonObject b) {
                    return Long.compare(J.lng(a, "startDate", 0), J.lng(b, "startDate", 0));
                }
            });
            JsonObject d = new JsonObject();
            d.addProperty("day", key);
            d.add("scheduleList", J.array(list));
            out.add(d);
        }
        return out;
    }

    /**
     * The occurrences of the schedule that overlap [from, to): itself when not repeating, else
     * copies moved by repeatHz days/weeks/months/years (repeatType 1-4) until the end (endType
     * 2: endValue occurrences; 3: until the date endValue), without the excluded ones.
     */
    static List<JsonObject> occurrences(JsonObject s, long from, long to) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        long start = J.lng(s, "startDate", 0);
        long length = Math.max(0, J.lng(s, "endDate", start) - start);
        if (J.intv(s, "repeat", 0) != 1) {
            if (start < to && start + length >= from) {
                out.add(s);
            }
            return out;
        }
        int unit;
        switch (J.intv(s, "repeatType", 1)) {
            case 2:
                unit = Calendar.WEEK_OF_YEAR;
                break;
            case 3:
                unit = Calendar.MONTH;
                break;
            case 4:
                unit = Calendar.YEAR;
                break;
            default:
                unit = Calendar.DAY_OF_MONTH;
        }
        int step = Math.max(1, J.intv(s, "repeatHz", 1));
        int endType = J.intv(s, "endType", 1);
        long count = endType == 2 ? J.lng(s, "endValue", Long.MAX_VALUE) : Long.MAX_VALUE;
        long until = endType == 3 ? endDate(J.str(s, "endValue")) : Long.MAX_VALUE;
        List<String> excluded = J.ids(s, "excludes");
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(start);
        for (long n = 0; n < count && n < 100000; n++) {
            long occStart = cal.getTimeInMillis();
            if (occStart >= to || occStart > until) {
                break;
            }
            if (occStart + length >= from && !excluded.contains(String.valueOf(occStart))) {
                JsonObject occ = s.deepCopy();
                occ.addProperty("startDate", occStart);
                occ.addProperty("endDate", occStart + length);
                occ.addProperty("theSameTime", occStart);
                occ.addProperty("selectedTime", occStart);
                out.add(occ);
            }
            cal.add(unit, step);
        }
        return out;
    }

    /**
     * The start of the schedule's occurrence on the day of that time (the app sends the day picked
     * with the clock's time), else of its first occurrence.
     */
    static long occurrenceOn(JsonObject s, long time) {
        Calendar day = Calendar.getInstance();
        day.setTimeInMillis(time);
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        List<JsonObject> on = occurrences(s, day.getTimeInMillis(), day.getTimeInMillis() + DAY);
        return J.lng(on.isEmpty() ? s : on.get(0), "startDate", 0);
    }

    /** An end date given as ms, or as "yyyy-MM-dd" (the whole day counts). */
    private static long endDate(String value) {
        if (J.empty(value)) {
            return Long.MAX_VALUE;
        }
        try {
            return Long.parseLong(value.trim());
        } catch (NumberFormatException e) {
            try {
                return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(value.trim()).getTime() + DAY - 1;
            } catch (ParseException e2) {
                return Long.MAX_VALUE;
            }
        }
    }
}
