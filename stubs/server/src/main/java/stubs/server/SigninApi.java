package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Stands in for the app server's attendance paths: sign in/out records (create, own day,
 * colleagues' day, last one, count in a time range), the company's attendance setting and its
 * work locations ("sites"), and the location a user signs at.
 */
final class SigninApi {
    private SigninApi() {
    }

    static void register(Server.Routes r) {
        r.add("signin/createSignin", SigninApi::createSignin);
        r.add("signin/findOneelf", c -> J.array(signsOfDay(c, c.userId(), c.required("time"))));
        r.add("signin/findColleague", c -> {
            JsonArray out = new JsonArray();
            long orgId = c.orgId();
            for (String id : J.ids(c.params, "userIds")) {
                JsonObject u = c.store.user(Long.parseLong(id));
                if (u == null || J.lng(u, "orgId", -1) != orgId) {
                    continue;
                }
                List<JsonObject> signs = signsOfDay(c, J.lng(u, "id", 0), c.required("time"));
                JsonObject entry = new JsonObject();
                entry.addProperty("uid", J.lng(u, "id", 0));
                entry.addProperty("userName", J.str(u, "nickname", ""));
                entry.addProperty("avatar", J.str(u, "avatarSmall", ""));
                entry.addProperty("count", signs.size());
                if (!signs.isEmpty()) {
                    JsonObject last = signs.get(signs.size() - 1);
                    J.merge(entry, last);
                    entry.addProperty("lastType", J.intv(last, "type", 0));
                }
                entry.add("signList", J.array(signs));
                out.add(entry);
            }
            return out;
        });
        r.add("signin/findHistoryFirst", c -> {
            JsonObject last = null;
            long me = c.userId();
            for (JsonObject s : c.store.table("signins").all()) {
                if (J.lng(s, "uid", -1) == me && (last == null || J.lng(s, "timeMs", 0) >= J.lng(last, "timeMs", 0))) {
                    last = s;
                }
            }
            if (last == null) {
                throw new ApiError(ApiError.NO_DATA, "没有签到记录");
            }
            return last;
        });
        r.add("signin/findSignQuantum", c -> {
            long me = c.userId();
            long from = time(c.str("startTime"), Long.MIN_VALUE);
            long to = time(c.str("endTime"), Long.MAX_VALUE);
            String siteId = c.str("siteId");
            int count = 0;
            for (JsonObject s : c.store.table("signins").all()) {
                long t = J.lng(s, "timeMs", 0);
                if (J.lng(s, "uid", -1) == me && t >= from && t <= to
                        && (J.empty(siteId) || siteId.equals(J.str(s, "siteId")))) {
                    count++;
                }
            }
            JsonObject out = new JsonObject();
            out.addProperty("count", count);
            return out;
        });
        r.add("orgSetting/queryOrgSetting", c -> settingView(c, setting(c)));
        r.add("orgSetting/updateSetting", c -> {
            JsonObject setting = setting(c);
            requireAdmin(c);
            JsonObject changes = J.obj(c.params, "setting");
            if (changes == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 setting");
            }
            changes = changes.deepCopy();
            changes.remove("id");
            changes.remove("organisationId");
            J.merge(setting, changes);
            // The app compares the answer with "success".
            return "success";
        });
        r.add("site/saveSignInsSite", c -> {
            JsonObject setting = setting(c);
            requireAdmin(c);
            JsonObject site = c.params.deepCopy();
            site.remove("token");
            site.remove("id");
            site.addProperty("settingId", J.str(setting, "id"));
            site.addProperty("orgId", J.lng(setting, "organisationId", 0));
            c.store.table("sites").insert(site);
            if (J.intv(site, "isDefault", 0) == 1) {
                onlyDefault(c, site);
            }
            return J.str(site, "id");
        });
        r.add("site/updateSignInsSite", c -> {
            JsonObject site = site(c, c.required("siteId"));
            requireAdmin(c);
            JsonObject changes = J.obj(c.params, "site");
            if (changes == null) {
                throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 site");
            }
            changes = changes.deepCopy();
            changes.remove("id");
            J.merge(site, changes);
            if (J.intv(site, "isDefault", 0) == 1) {
                onlyDefault(c, site);
            }
            return J.str(site, "id");
        });
        r.add("site/deleteSignInsSite", c -> {
            JsonObject site = site(c, c.required("siteId"));
            requireAdmin(c);
            c.store.table("sites").remove(J.str(site, "id"));
            return "success";
        });
        r.add("site/findSignInsSite", c -> {
            JsonObject setting = setting(c);
            String settingId = c.str("settingId");
            if (!J.empty(settingId) && !settingId.trim().equals(J.str(setting, "id"))) {
                throw new ApiError(ApiError.NO_DATA, "考勤设置不存在");
            }
            return settingView(c, setting).getAsJsonArray("siteList");
        });
        r.add("signin/saveUserSite", c -> {
            JsonObject site = site(c, c.required("siteId"));
            c.user().addProperty("signSiteId", J.str(site, "id"));
            return J.str(site, "id");
        });
        r.add("signin/findUserSite", c -> {
            long orgId = c.orgId();
            JsonObject chosen = c.store.table("sites").get(J.str(c.user(), "signSiteId"));
            if (chosen != null && J.lng(chosen, "orgId", -1) == orgId) {
                return chosen;
            }
            JsonObject first = null;
            for (JsonObject s : c.store.table("sites").all()) {
                if (J.lng(s, "orgId", -1) == orgId) {
                    if (J.intv(s, "isDefault", 0) == 1) {
                        return s;
                    }
                    first = first == null ? s : first;
                }
            }
            if (first == null) {
                throw new ApiError(ApiError.NO_DATA, "企业未设置签到地点");
            }
            return first;
        });
    }

    private static Object createSignin(Call c) throws ApiError {
        JsonObject me = c.user();
        JsonObject sign = c.params.deepCopy();
        sign.remove("token");
        sign.remove("id");
        if (J.empty(J.str(sign, "address")) && J.empty(J.str(sign, "latitude"))) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少签到地点");
        }
        sign.addProperty("uid", J.lng(me, "id", 0));
        sign.addProperty("orgId", J.lng(me, "orgId", 0));
        sign.addProperty("userName", J.str(me, "nickname", ""));
        sign.addProperty("avatar", J.str(me, "avatarSmall", ""));
        long now = System.currentTimeMillis();
        // The app reads "time" as "yyyy-MM-dd HH:mm:ss" (it splits date from time at the space).
        sign.addProperty("timeMs", now);
        sign.addProperty("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(now)));
        c.store.table("signins").insert(sign);
        return J.str(sign, "id");
    }

    /** The user's records of the day ("yyyy-MM-dd"), oldest first. */
    private static List<JsonObject> signsOfDay(Call c, long userId, String day) throws ApiError {
        long from;
        try {
            from = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).parse(day.trim()).getTime();
        } catch (ParseException e) {
            throw new ApiError(ApiError.BAD_PARAMS, "日期格式应为 yyyy-MM-dd");
        }
        Calendar cal = Calendar.getInstance();
        cal.setTimeInMillis(from);
        cal.add(Calendar.DAY_OF_MONTH, 1);
        long to = cal.getTimeInMillis();
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject s : c.store.table("signins").all()) {
            long t = J.lng(s, "timeMs", 0);
            if (J.lng(s, "uid", -1) == userId && t >= from && t < to) {
                out.add(s);
            }
        }
        Collections.sort(out, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(J.lng(a, "timeMs", 0), J.lng(b, "timeMs", 0));
            }
        });
        return out;
    }

    /** A time as ms, "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "HH:mm" (today). */
    static long time(String value, long def) {
        if (J.empty(value)) {
            return def;
        }
        String v = value.trim();
        try {
            return Long.parseLong(v);
        } catch (NumberFormatException ignored) {
            // not ms
        }
        for (String pattern : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"}) {
            try {
                return new SimpleDateFormat(pattern, Locale.getDefault()).parse(v).getTime();
            } catch (ParseException ignored) {
                // next pattern
            }
        }
        try {
            Date hm = new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(v);
            Calendar t = Calendar.getInstance();
            t.setTime(hm);
            Calendar today = Calendar.getInstance();
            today.set(Calendar.HOUR_OF_DAY, t.get(Calendar.HOUR_OF_DAY));
            today.set(Calendar.MINUTE, t.get(Calendar.MINUTE));
            today.set(Calendar.SECOND, 0);
            today.set(Calendar.MILLISECOND, 0);
            return today.getTimeInMillis();
        } catch (ParseException e) {
            return def;
        }
    }

    /** The company's attendance setting, made with plain values the first time it is asked for. */
    private static JsonObject setting(Call c) throws ApiError {
        long orgId = c.orgId();
        for (JsonObject s : c.store.table("orgSettings").all()) {
            if (J.lng(s, "organisationId", -1) == orgId) {
                return s;
            }
        }
        JsonObject org = c.store.table("orgs").get(String.valueOf(orgId));
        JsonObject s = new JsonObject();
        s.addProperty("organisationId", orgId);
        s.addProperty("uid", J.lng(org, "ownerId", 0));
        s.addProperty("fineTuning", 0);
        s.addProperty("attendanceScope", "500");
        s.addProperty("fineTuningScope", "0");
        s.addProperty("goWorkAheadTime", 0);
        s.addProperty("offWorkLaterTime", 0);
        s.addProperty("nominator", "");
        s.addProperty("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date()));
        c.store.table("orgSettings").insert(s);
        s.addProperty("id", J.str(s, "id"));
        return s;
    }

    private static JsonObject settingView(Call c, JsonObject setting) {
        JsonObject v = setting.deepCopy();
        long orgId = J.lng(setting, "organisationId", -1);
        JsonArray sites = new JsonArray();
        for (JsonObject s : c.store.table("sites").all()) {
            if (J.lng(s, "orgId", -2) == orgId) {
                sites.add(s);
            }
        }
        v.add("siteList", sites);
        JsonArray users = new JsonArray();
        StringBuilder names = new StringBuilder();
        // The people who must punch: those the last update chose (orgSettingToSignins), else everyone.
        Set<Long> chosen = new HashSet<>();
        JsonArray signins = setting.has("orgSettingToSignins") && setting.get("orgSettingToSignins").isJsonArray()
                ? setting.getAsJsonArray("orgSettingToSignins") : new JsonArray();
        for (JsonElement e : signins) {
            chosen.add(J.lng(e.getAsJsonObject(), "userId", 0));
        }
        for (JsonObject u : c.store.orgUsers(orgId)) {
            if (!chosen.isEmpty() && !chosen.contains(J.lng(u, "id", 0))) {
                continue;
            }
            JsonObject entry = new JsonObject();
            entry.addProperty("id", J.lng(u, "id", 0));
            entry.addProperty("nickname", J.str(u, "nickname", ""));
            entry.addProperty("type", J.intv(u, "type", 0));
            users.add(entry);
            if (J.intv(u, "type", 0) != 0) {
                names.append(names.length() > 0 ? "," : "").append(J.str(u, "nickname", ""));
            }
        }
        v.add("userState", users);
        v.addProperty("nicknames", names.toString());
        return v;
    }

    private static JsonObject site(Call c, String id) throws ApiError {
        JsonObject s = c.store.table("sites").get(id);
        if (s == null || J.lng(s, "orgId", -1) != c.orgId()) {
            throw new ApiError(ApiError.NO_DATA, "签到地点不存在");
        }
        return s;
    }

    private static void onlyDefault(Call c, JsonObject site) {
        for (JsonObject s : c.store.table("sites").all()) {
            if (s != site && J.lng(s, "orgId", -1) == J.lng(site, "orgId", -2)) {
                s.addProperty("isDefault", 0);
            }
        }
    }

    private static void requireAdmin(Call c) throws ApiError {
        if (J.intv(c.user(), "type", 0) == 0) {
            throw new ApiError(ApiError.NO_PERMISSION, "没有权限");
        }
    }
}
