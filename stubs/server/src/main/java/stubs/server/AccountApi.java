package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's account and company paths: mobile check and SMS code,
 * register, password, log in/out, user info, company create/join/rename/leave, invitations,
 * the company's users, devices (account protection) and the avatar.
 */
final class AccountApi {
    private AccountApi() {
    }

    /** How long an invitation code stays valid, in ms (sent to the app as "failureTime"). */
    static final long INVITATION_MILLIS = 10 * 60 * 1000L;
    /** The link put into invitation QR codes; the app's join screen accepts links of this host. */
    static String invitationLinkPrefix = "https://www.company.example/invitation?code=";

    static void register(Server.Routes r) {
        // Registered mobile -> 1014; otherwise success.
        r.add("registers/checkMobiles", c -> {
            String mobile = c.required("mobile");
            if (c.store.userByMobile(mobile) != null) {
                throw new ApiError(ApiError.MOBILE_REGISTERED, "该手机号已注册");
            }
            return mobile;
        });
        // "Sends" a 4-digit SMS code: stored for the mobile and given back, since the app
        // compares the code typed with the one it received.
        r.add("registers/codes", c -> {
            String mobile = c.required("mobile");
            String code = c.store.digits(4);
            c.store.smsCodes.put(mobile, code);
            return code;
        });
        r.add("registers/users", AccountApi::registerUser);
        r.add("registers/updatePassword", AccountApi::updatePassword);
        r.add("token", AccountApi::login);
        r.add("token/outLogin", c -> {
            Store.Session s = c.sessionOrNull();
            if (s != null) {
                c.store.sessions.remove(s.token);
            }
            return "";
        });
        r.add("registers/registOrganisation", AccountApi::createOrganisation);
        r.add("registers/userRegistOrganisation", AccountApi::joinOrganisation);
        r.add("registers/getOrganisation", c -> orgView(c.store, invitedOrg(c.store, c.required("invitationPath"))));
        r.add("users/queryUserInfo", c -> {
            JsonObject me = c.user();
            String id = c.str("id");
            JsonObject u = J.empty(id) ? me : c.store.user(J.lng(c.params, "id", -1));
            if (u == null || (u != me && (J.lng(u, "orgId", 0) != J.lng(me, "orgId", 0) || J.lng(me, "orgId", 0) == 0))) {
                throw new ApiError(ApiError.NO_DATA, "用户不存在");
            }
            return ContactApi.seenBy(c, c.store.userView(u));
        });
        r.add("users/orgUserList", AccountApi::orgUserList);
        r.add("users/delusers", c -> {
            long orgId = c.orgId();
            JsonArray out = new JsonArray();
            for (JsonObject u : c.store.table("users").all()) {
                if (J.lng(u, "formerOrgId", 0) == orgId && J.lng(u, "orgId", 0) != orgId) {
                    JsonObject v = c.store.userView(u);
                    v.addProperty("delete", true);
                    out.add(v);
                }
            }
            return out;
        });
        r.add("users/updateUserInfo", AccountApi::updateUserInfo);
        r.add("users/updateProtectOn", c -> {
            c.user().addProperty("protectOn", c.intv("protectOn", 0) == 1);
            touch(c.user());
            return "";
        });
        r.add("users/updateOrg", c -> {
            String name = c.required("name");
            JsonObject org = requireAdmin(c);
            org.addProperty("name", name);
            for (JsonObject u : c.store.orgUsers(J.lng(org, "id", 0))) {
                u.addProperty("orgName", name);
                touch(u);
            }
            return name;
        });
        r.add("users/quitOrganisation", AccountApi::quitOrganisation);
        r.add("users/queryUserInvit", c -> {
            JsonObject org = c.store.table("orgs").get(String.valueOf(c.orgId()));
            if (J.intv(org, "allowInvit", 0) != 1) {
                throw new ApiError(ApiError.INVITE_NOT_ALLOWED, "企业未允许员工邀请");
            }
            return "1";
        });
        r.add("users/setUserInvit", c -> {
            JsonObject org = requireAdmin(c);
            int allow = c.intv("allow", 0) == 1 ? 1 : 0;
            org.addProperty("allowInvit", allow);
            return String.valueOf(allow);
        });
        r.add("invitation/invitationCode", c -> invitation(c, c.intv("ifUpdate", 0) == 1));
        r.add("invitation/getInvitation", c -> J.str(invitation(c, false), "invitationcode"));
        r.add("device/list", AccountApi::deviceList);
        r.add("device/save", AccountApi::saveDevice);
        r.add("device/updateTitleName", c -> {
            JsonObject d = c.store.table("devices").get(c.required("id"));
            if (d == null || J.lng(d, "userId", -1) != c.userId()) {
                throw new ApiError(ApiError.NO_DATA, "设备不存在");
            }
            d.addProperty("deviceTitle", c.str("deviceTitle"));
            return "";
        });
        r.add("images/avatar", AccountApi::avatar);
    }

    static void touch(JsonObject user) {
        user.addProperty("lastModifiedTime", System.currentTimeMillis());
    }

    private static Object registerUser(Call c) throws ApiError {
        String mobile = c.required("mobile");
        String password = c.required("password");
        if (c.store.userByMobile(mobile) != null) {
            throw new ApiError(ApiError.MOBILE_REGISTERED, "该手机号已注册");
        }
        checkSmsCode(c, mobile);
        JsonObject u = new JsonObject();
        u.addProperty("mobile", mobile);
        u.addProperty("password", password);
        u.addProperty("username", mobile);
        u.addProperty("account", mobile);
        u.addProperty("nickname", "");
        u.addProperty("name", "");
        u.addProperty("remark", mobile);
        u.addProperty("email", "");
        u.addProperty("orgId", 0);
        u.addProperty("orgName", "");
        u.addProperty("orgCode", "");
        u.addProperty("type", 0);
        u.addProperty("status", -1);
        u.addProperty("systemRoleIds", "");
        u.addProperty("department", "");
        u.addProperty("positionName", "");
        u.addProperty("protectOn", false);
        u.addProperty("resourceFor", 0);
        u.add("resourceMap", new JsonObject());
        u.addProperty("companyTaxScale", "0");
        u.addProperty("avatarSmall", "");
        u.addProperty("avatarMid", "");
        u.addProperty("avatarOriginal", "");
        u.addProperty("createdOn", System.currentTimeMillis());
        touch(u);
        c.store.table("users").insert(u);
        u.addProperty("easemobId", "chat" + J.str(u, "id"));
        c.store.smsCodes.remove(mobile);
        return c.store.userView(u);
    }

    /**
     * A code must have been sent to the mobile; when the request carries one ("code" or
     * "captcha"), it must be that code.
     */
    private static void checkSmsCode(Call c, String mobile) throws ApiError {
        String sent = c.store.smsCodes.get(mobile);
        if (sent == null) {
            throw new ApiError(ApiError.BAD_PARAMS, "请先获取验证码");
        }
        String given = J.empty(c.str("code")) ? c.str("captcha") : c.str("code");
        if (!J.empty(given) && !sent.equals(given.trim())) {
            throw new ApiError(ApiError.BAD_PARAMS, "验证码错误");
        }
    }

    /** Reset (after an SMS code to the mobile) or change (logged in as that user). */
    private static Object updatePassword(Call c) throws ApiError {
        String mobile = c.required("mobile");
        String password = c.required("password");
        JsonObject u = c.store.userByMobile(mobile);
        if (u == null) {
            throw new ApiError(ApiError.NO_ACCOUNT, "该手机号未注册");
        }
        Store.Session s = c.sessionOrNull();
        boolean ownSession = s != null && s.userId == J.lng(u, "id", -2);
        if (!ownSession) {
            checkSmsCode(c, mobile);
            c.store.smsCodes.remove(mobile);
        }
        u.addProperty("password", password);
        touch(u);
        return "";
    }

    private static Object login(Call c) throws ApiError {
        String mobile = c.required("mobile");
        String password = c.str("password");
        JsonObject u = c.store.userByMobile(mobile);
        if (u == null) {
            throw new ApiError(ApiError.NO_ACCOUNT, "该手机号未注册");
        }
        if (password == null || !password.equals(J.str(u, "password"))) {
            throw new ApiError(ApiError.WRONG_PASSWORD, "密码错误");
        }
        long userId = J.lng(u, "id", 0);
        if (J.lng(u, "orgId", 0) <= 0) {
            throw new ApiError(ApiError.NO_COMPANY, "尚未加入企业", String.valueOf(userId));
        }
        String deviceId = J.empty(c.str("deviceID")) ? c.str("deviceId") : c.str("deviceID");
        String token = c.store.newToken();
        c.store.sessions.put(token, new Store.Session(token, userId, deviceId));
        c.responseHeaders.put("token", token);
        c.responseHeaders.put("Set-Cookie", "JSESSIONID=" + token + "; Path=/");
        JsonObject view = c.store.userView(u);
        view.addProperty("token", token);

        List<JsonObject> devices = devicesOf(c.store, userId);
        JsonObject device = findDevice(devices, deviceId);
        if (J.bool(u, "protectOn") && !devices.isEmpty() && device == null) {
            // The app keeps the user and token of a 1003 answer, to verify the device with them.
            throw new ApiError(ApiError.DEVICE_NOT_VERIFIED, "新设备登录需验证", view);
        }
        if (device == null) {
            device = new JsonObject();
            device.addProperty("userId", userId);
            device.addProperty("deviceID", deviceId);
            device.addProperty("deviceTitle", "");
            c.store.table("devices").insert(device);
        }
        device.addProperty("loginTime", System.currentTimeMillis());
        return view;
    }

    private static Object createOrganisation(Call c) throws ApiError {
        String orgName = c.required("orgName");
        JsonObject u = c.store.user(c.lng("userId", -1));
        if (u == null) {
            throw new ApiError(ApiError.NO_ACCOUNT, "用户不存在");
        }
        if (J.lng(u, "orgId", 0) > 0) {
            throw new ApiError(ApiError.BAD_PARAMS, "已加入企业");
        }
        JsonObject org = new JsonObject();
        org.addProperty("name", orgName);
        org.addProperty("code", uniqueOrgCode(c.store));
        org.addProperty("ownerId", J.lng(u, "id", 0));
        org.addProperty("allowInvit", 1);
        org.addProperty("typeInvitation", c.intv("typeInvitation", 0));
        org.addProperty("createdOn", System.currentTimeMillis());
        c.store.table("orgs").insert(org);
        joinUser(u, org, c.str("nickname"), 2);
        u.addProperty("systemRoleIds", "20");
        return orgView(c.store, org);
    }

    private static Object joinOrganisation(Call c) throws ApiError {
        JsonObject org = invitedOrg(c.store, c.required("invitationPath"));
        JsonObject u = c.store.user(c.lng("userId", -1));
        if (u == null) {
            throw new ApiError(ApiError.NO_ACCOUNT, "用户不存在");
        }
        if (J.lng(u, "orgId", 0) > 0) {
            throw new ApiError(ApiError.BAD_PARAMS, "已加入企业");
        }
        joinUser(u, org, c.str("nickname"), 0);
        return orgView(c.store, org);
    }

    private static void joinUser(JsonObject u, JsonObject org, String nickname, int type) {
        u.addProperty("orgId", J.lng(org, "id", 0));
        u.addProperty("orgName", J.str(org, "name"));
        u.addProperty("orgCode", J.str(org, "code"));
        u.addProperty("type", type);
        u.addProperty("status", 0);
        if (!J.empty(nickname)) {
            u.addProperty("nickname", nickname.trim());
            u.addProperty("name", nickname.trim());
            u.addProperty("remark", nickname.trim());
        }
        touch(u);
    }

    private static String uniqueOrgCode(Store store) {
        while (true) {
            String code = store.digits(6);
            boolean used = false;
            for (JsonObject o : store.table("orgs").all()) {
                used |= code.equals(J.str(o, "code"));
            }
            if (!used) {
                return code;
            }
        }
    }

    static JsonObject orgView(Store store, JsonObject org) {
        JsonObject v = org.deepCopy();
        v.addProperty("userCount", store.orgUsers(J.lng(org, "id", 0)).size());
        JsonObject owner = store.user(J.lng(org, "ownerId", 0));
        v.addProperty("ownerName", owner == null ? "" : J.str(owner, "nickname", ""));
        return v;
    }

    /** The company of an invitation link or code; expired or unknown codes fail. */
    private static JsonObject invitedOrg(Store store, String pathOrCode) throws ApiError {
        String code = pathOrCode.trim();
        int q = code.indexOf("code=");
        if (q >= 0) {
            code = code.substring(q + 5);
            int amp = code.indexOf('&');
            if (amp >= 0) {
                code = code.substring(0, amp);
            }
        } else if (code.contains("/")) {
            code = code.substring(code.lastIndexOf('/') + 1);
        }
        JsonObject inv = store.table("invitations").get(code);
        if (inv == null || J.lng(inv, "expiresOn", 0) < System.currentTimeMillis()) {
            throw new ApiError(ApiError.NO_DATA, "邀请码无效或已过期");
        }
        JsonObject org = store.table("orgs").get(J.str(inv, "orgId"));
        if (org == null) {
            throw new ApiError(ApiError.NO_DATA, "企业不存在");
        }
        return org;
    }

    /**
     * The user's current invitation (code, link, ms left), made anew when asked or expired.
     * Plain members need the company to allow staff invitations.
     */
    private static JsonObject invitation(Call c, boolean renew) throws ApiError {
        JsonObject me = c.user();
        long orgId = c.orgId();
        JsonObject org = c.store.table("orgs").get(String.valueOf(orgId));
        if (J.intv(me, "type", 0) == 0 && J.intv(org, "allowInvit", 0) != 1) {
            throw new ApiError(ApiError.INVITE_NOT_ALLOWED, "企业未允许员工邀请");
        }
        long now = System.currentTimeMillis();
        Store.Table table = c.store.table("invitations");
        JsonObject current = null;
        if (!renew) {
            for (JsonObject inv : table.all()) {
                if (J.lng(inv, "inviterId", 0) == J.lng(me, "id", -1) && J.lng(inv, "orgId", 0) == orgId
                        && J.lng(inv, "expiresOn", 0) > now) {
                    current = inv;
                }
            }
        }
        if (current == null) {
            String code;
            do {
                code = c.store.digits(6);
            } while (table.get(code) != null);
            current = new JsonObject();
            current.addProperty("invitationcode", code);
            current.addProperty("invitationPath", invitationLinkPrefix + code);
            current.addProperty("orgId", orgId);
            current.addProperty("orgName", J.str(org, "name"));
            current.addProperty("inviterId", J.lng(me, "id", 0));
            current.addProperty("type", c.intv("type", 0));
            current.addProperty("createdOn", now);
            current.addProperty("expiresOn", now + INVITATION_MILLIS);
            current.addProperty("id", code);
            table.put(code, current);
        }
        JsonObject v = current.deepCopy();
        v.addProperty("failureTime", Math.max(0, J.lng(current, "expiresOn", now) - now));
        return v;
    }

    /** The company's users by department ("department" of each user, else the company name). */
    private static Object orgUserList(Call c) throws ApiError {
        long orgId = c.orgId();
        String orgName = J.str(c.store.table("orgs").get(String.valueOf(orgId)), "name", "");
        Map<String, JsonArray> byDept = new LinkedHashMap<String, JsonArray>();
        for (JsonObject u : c.store.orgUsers(orgId)) {
            String dept = J.str(u, "department");
            if (J.empty(dept)) {
                dept = orgName;
            }
            JsonArray users = byDept.get(dept);
            if (users == null) {
                users = new JsonArray();
                byDept.put(dept, users);
            }
            users.add(ContactApi.seenBy(c, c.store.userView(u)));
        }
        JsonArray out = new JsonArray();
        int i = 1;
        for (Map.Entry<String, JsonArray> e : byDept.entrySet()) {
            JsonObject d = new JsonObject();
            d.addProperty("id", i++);
            d.addProperty("name", e.getKey());
            d.add("users", e.getValue());
            out.add(d);
        }
        return out;
    }

    private static Object updateUserInfo(Call c) throws ApiError {
        JsonObject u = c.user();
        String mobile = c.str("mobile");
        if (!J.empty(mobile) && !mobile.trim().equals(J.str(u, "mobile"))) {
            if (c.store.userByMobile(mobile) != null) {
                throw new ApiError(ApiError.MOBILE_REGISTERED, "该手机号已注册");
            }
            u.addProperty("mobile", mobile.trim());
        }
        String nickname = c.str("nickname");
        if (!J.empty(nickname)) {
            u.addProperty("nickname", nickname.trim());
            u.addProperty("name", nickname.trim());
            u.addProperty("remark", nickname.trim());
        }
        for (String key : new String[]{"username", "email"}) {
            String v = c.str(key);
            if (v != null && !"null".equals(v)) {
                u.addProperty(key, v.trim());
            }
        }
        touch(u);
        return "";
    }

    /** The creator dismisses the company (everyone leaves it); others leave it themselves. */
    private static Object quitOrganisation(Call c) throws ApiError {
        JsonObject me = c.user();
        long orgId = c.orgId();
        List<JsonObject> leaving = new ArrayList<JsonObject>();
        if (J.intv(me, "type", 0) == 2) {
            leaving.addAll(c.store.orgUsers(orgId));
            c.store.table("orgs").remove(String.valueOf(orgId));
        } else {
            leaving.add(me);
        }
        for (JsonObject u : leaving) {
            u.addProperty("formerOrgId", orgId);
            u.addProperty("orgId", 0);
            u.addProperty("orgName", "");
            u.addProperty("orgCode", "");
            u.addProperty("type", 0);
            u.addProperty("status", -1);
            u.addProperty("systemRoleIds", "");
            touch(u);
        }
        return "";
    }

    /** The user's company, when the user is its creator or an admin (type other than 0). */
    private static JsonObject requireAdmin(Call c) throws ApiError {
        JsonObject org = c.store.table("orgs").get(String.valueOf(c.orgId()));
        if (J.intv(c.user(), "type", 0) == 0 || org == null) {
            throw new ApiError(ApiError.NO_PERMISSION, "没有权限");
        }
        return org;
    }

    static List<JsonObject> devicesOf(Store store, long userId) {
        List<JsonObject> out = new ArrayList<JsonObject>();
        for (JsonObject d : store.table("devices").all()) {
            if (J.lng(d, "userId", -1) == userId) {
                out.add(d);
            }
        }
        return out;
    }

    private static JsonObject findDevice(List<JsonObject> devices, String deviceId) {
        if (J.empty(deviceId)) {
            return null;
        }
        for (JsonObject d : devices) {
            if (deviceId.equals(J.str(d, "deviceID"))) {
                return d;
            }
        }
        return null;
    }

    private static Object deviceList(Call c) throws ApiError {
        Store.Session s = c.session();
        List<JsonObject> devices = devicesOf(c.store, s.userId);
        Collections.sort(devices, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(J.lng(b, "loginTime", 0), J.lng(a, "loginTime", 0));
            }
        });
        JsonArray out = new JsonArray();
        for (JsonObject d : devices) {
            JsonObject v = d.deepCopy();
            v.addProperty("using", s.deviceId != null && s.deviceId.equals(J.str(d, "deviceID")));
            out.add(v);
        }
        return out;
    }

    /** Trusts the device of this session (or the one the body names) and keeps its details. */
    private static Object saveDevice(Call c) throws ApiError {
        Store.Session s = c.session();
        String deviceId = s.deviceId;
        for (String key : new String[]{"deviceID", "deviceId", "deviceUuid"}) {
            if (J.empty(deviceId) && !J.empty(c.str(key))) {
                deviceId = c.str(key);
            }
        }
        List<JsonObject> devices = devicesOf(c.store, s.userId);
        JsonObject d = findDevice(devices, deviceId);
        if (d == null) {
            d = new JsonObject();
            c.store.table("devices").insert(d);
        }
        String id = J.str(d, "id");
        J.merge(d, c.params);
        d.remove("token");
        d.addProperty("id", Long.parseLong(id));
        d.addProperty("userId", s.userId);
        d.addProperty("deviceID", deviceId);
        if (!d.has("deviceTitle")) {
            d.addProperty("deviceTitle", J.str(d, "deviceName", ""));
        }
        d.addProperty("loginTime", System.currentTimeMillis());
        return id;
    }

    /** A multipart "file" becomes the user's avatar; an "etag" (file already uploaded) names it. */
    private static Object avatar(Call c) throws ApiError {
        JsonObject u = c.user();
        String url;
        byte[] file = c.files.isEmpty() ? null : c.files.values().iterator().next();
        if (file != null) {
            String key = "avatar-" + J.str(u, "id") + "-" + c.store.newToken().substring(0, 8);
            c.store.files.put(key, file);
            url = c.baseUrl() + "/files/" + key;
            JsonObject row = new JsonObject();
            row.addProperty("userId", J.lng(u, "id", 0));
            row.addProperty("key", key);
            row.addProperty("size", file.length);
            c.store.table("avatars").insert(row);
        } else {
            // The etag of a file uploaded under an "oss/policy" names that file; else it is the url.
            JsonObject upload = UploadApi.uploadByEtag(c.store, c.required("etag"));
            url = upload != null ? J.str(upload, "url") : c.required("etag");
        }
        u.addProperty("avatarSmall", url);
        u.addProperty("avatarMid", url);
        u.addProperty("avatarOriginal", url);
        touch(u);
        return url;
    }
}
