/*
 * A log-in record in "webLogins", keyed by its web token, goes from WAITING to SCANNED when
 * setStatus gets status 0, which records the scanning user. It then goes to LOGGED_IN when that
 * same user sends status 1, or to CANCELLED through cancelQRLogin. webLogout turns the user's
 * LOGGED_IN records into LOGGED_OUT and fails when there are none, and every other step is
 * refused.
 */
package stubs.server;

import com.google.gson.JsonObject;

/**
 * Stands in for the app server's web-console log-in by QR code ("webLogins": the console asks
 * for a code, the phone that scans it reports it scanned, then confirms or cancels; the phone
 * can log the console out) and for inviting a person to the company by name and mobile
 * ("phoneInvitations").
 */
final class WebConsoleApi {
    private WebConsoleApi() {
    }

    /** Scan states of a web log-in: waiting for a scan, scanned, logged in, cancelled, logged out. */
    static final int WAITING = -1, SCANNED = 0, LOGGED_IN = 1, CANCELLED = 2, LOGGED_OUT = 3;

    static void register(Server.Routes r) {
        // The console's log-in page: a new web token, shown as the QR text "webToken:<token>".
        r.add("web/qrcode", c -> {
            String token = c.store.newToken();
            JsonObject login = new JsonObject();
            login.addProperty("webToken", token);
            login.addProperty("status", WAITING);
            login.addProperty("createdOn", System.currentTimeMillis());
            c.store.table("webLogins").put(token, login);
            JsonObject v = login.deepCopy();
            v.addProperty("qrcode", "webToken:" + token);
            return v;
        });
        // The console polls its token's state.
        r.add("web/qrcode/status", c -> webLogin(c).deepCopy());
        // The app sends "users/%s/web/token" without an id; the session names the user.
        Server.Route status = WebConsoleApi::setStatus;
        r.add("users/web/token", status);
        r.add("users/*/web/token", status);
        r.add("users/cancelQRLogin", c -> {
            long userId = c.userId();
            for (JsonObject login : c.store.table("webLogins").all()) {
                if (J.lng(login, "userId", -1) == userId && J.intv(login, "status", WAITING) == SCANNED) {
                    login.addProperty("status", CANCELLED);
                }
            }
            return "";
        });
        r.add("users/webLogout", c -> {
            long userId = c.userId();
            int ended = 0;
            for (JsonObject login : c.store.table("webLogins").all()) {
                if (J.lng(login, "userId", -1) == userId && J.intv(login, "status", WAITING) == LOGGED_IN) {
                    login.addProperty("status", LOGGED_OUT);
                    login.addProperty("logoutOn", System.currentTimeMillis());
                    ended++;
                }
            }
            if (ended == 0) {
                throw new ApiError(1031, "网页版未登录");
            }
            return "";
        });
        // The app sends "invitation/organisations/%s/users" without an id: the session's company.
        Server.Route invite = WebConsoleApi::inviteByMobile;
        r.add("invitation/organisations/users", invite);
        r.add("invitation/organisations/*/users", invite);
    }

    private static JsonObject webLogin(Call c) throws ApiError {
        JsonObject login = c.store.table("webLogins").get(c.required("webToken"));
        if (login == null) {
            throw new ApiError(ApiError.NO_DATA, "二维码无效");
        }
        return login;
    }

    /** Status 0: the phone scanned the console's code; 1: its user confirms the log-in. */
    private static Object setStatus(Call c) throws ApiError {
        JsonObject login = webLogin(c);
        long userId = c.userId();
        int now = J.intv(login, "status", WAITING);
        int wanted = c.intv("status", -1);
        if (wanted == SCANNED && now == WAITING) {
            login.addProperty("userId", userId);
        } else if (wanted != LOGGED_IN || now != SCANNED || J.lng(login, "userId", -1) != userId) {
            throw new ApiError(ApiError.BAD_PARAMS, "二维码已失效，请刷新网页重新扫描");
        } else {
            login.addProperty("loginOn", System.currentTimeMillis());
        }
        login.addProperty("status", wanted);
        return "";
    }

    /** A colleague invited by name and mobile; a member of the company already can't be. */
    private static Object inviteByMobile(Call c) throws ApiError {
        long orgId = c.orgId();
        String mobile = c.required("mobile").replace(" ", "").replace("-", "");
        JsonObject existing = c.store.userByMobile(mobile);
        if (existing != null && J.lng(existing, "orgId", 0) == orgId) {
            throw new ApiError(ApiError.MOBILE_REGISTERED, "该用户已在企业中");
        }
        JsonObject inv = new JsonObject();
        inv.addProperty("orgId", orgId);
        inv.addProperty("inviterId", c.userId());
        inv.addProperty("username", J.str(c.params, "username", ""));
        inv.addProperty("mobile", mobile);
        inv.addProperty("createdOn", System.currentTimeMillis());
        c.store.table("phoneInvitations").insert(inv);
        return "";
    }
}
