/*
 * Builds one request from raw HTTP parts. The constructor splits and URL-decodes the path and
 * drops a leading "api" segment. It puts the query pairs into params, then reads the body by
 * Content-Type: multipart parts, form fields, or JSON, where an object is merged into params after
 * the query. Handlers read params through the typed getters. They resolve the caller's session
 * from the first token found in headers, then params, then cookies.
 */
package stubs.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.Headers;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the app server's request handling: one request to the server replacement, its
 * path, its parameters (query string, form fields and a JSON object body merged into one object)
 * and the session of the token it carries.
 */
final class Call {
    final String method;
    /** The path without the leading "api" segment and without empty segments: "users/queryUserInfo". */
    final String path;
    final List<String> segments;
    final Headers headers;
    final JsonObject params = new JsonObject();
    /** The body's bytes as sent. */
    final byte[] raw;
    /** The JSON body as sent (an object or an array), or null. */
    final JsonElement body;
    /** Uploaded files of a multipart body, by field name. */
    final Map<String, byte[]> files = new HashMap<String, byte[]>();
    final Store store;
    /** The HTTP status an error answer goes out with (the API answers errors with 200). */
    int errorHttpStatus = 200;
    /** Headers the answer carries besides the JSON (a login sets the token here). */
    final Map<String, String> responseHeaders = new HashMap<String, String>();

    Call(Store store, String method, String rawPath, String rawQuery, Headers headers, byte[] bodyBytes) {
        this.store = store;
        this.method = method;
        this.headers = headers;
        this.segments = normalize(rawPath);
        this.path = join(segments);
        parseForm(rawQuery, params);
        this.raw = bodyBytes == null ? new byte[0] : bodyBytes;
        this.body = parseBody(headers.getFirst("Content-Type"), bodyBytes);
    }

    static List<String> normalize(String rawPath) {
        List<String> segs = new ArrayList<String>();
        for (String s : rawPath.split("/")) {
            if (!s.isEmpty()) {
                segs.add(decode(s));
            }
        }
        if (!segs.isEmpty() && "api".equals(segs.get(0))) {
            segs.remove(0);
        }
        return segs;
    }

    static String join(List<String> segs) {
        StringBuilder sb = new StringBuilder();
        for (String s : segs) {
            if (sb.length() > 0) {
                sb.append('/');
            }
            sb.append(s);
        }
        return sb.toString();
    }

    private JsonElement parseBody(String contentType, byte[] bytes) {
        if (bytes == null || bytes.length == 0) {
            return null;
        }
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            parseMultipart(contentType, bytes);
            return null;
        }
        String text = new String(bytes, StandardCharsets.UTF_8).trim();
        if (type.contains("x-www-form-urlencoded")) {
            parseForm(text, params);
            return null;
        }
        JsonElement json = J.parse(text);
        if (json != null && (json.isJsonObject() || json.isJsonArray())) {
            if (json.isJsonObject()) {
                J.merge(params, json.getAsJsonObject());
            }
            return json;
        }
        if (text.contains("=")) {
            parseForm(text, params);
        }
        return null;
    }

    private static void parseForm(String text, JsonObject into) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = decode(eq < 0 ? pair : pair.substring(0, eq));
            String value = eq < 0 ? "" : decode(pair.substring(eq + 1));
            into.addProperty(key, value);
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    /** Reads the parts of a multipart body: text fields go to params, files to files. */
    private void parseMultipart(String contentType, byte[] bytes) {
        int b = contentType.toLowerCase().indexOf("boundary=");
        if (b < 0) {
            return;
        }
        String boundary = contentType.substring(b + 9).trim();
        int semi = boundary.indexOf(';');
        if (semi >= 0) {
            boundary = boundary.substring(0, semi);
        }
        boundary = boundary.replace("\"", "");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(bytes, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < bytes.length && bytes[start] == '-' && bytes[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the delimiter
            int next = indexOf(bytes, delimiter, start);
            if (next < 0) {
                break;
            }
            int headerEnd = indexOf(bytes, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headerEnd < 0 || headerEnd > next) {
                break;
            }
            String partHeaders = new String(bytes, start, headerEnd - start, StandardCharsets.UTF_8);
            int dataStart = headerEnd + 4;
            int dataEnd = next - 2; // CRLF before the next delimiter
            ByteArrayOutputStream data = new ByteArrayOutputStream();
            if (dataEnd > dataStart) {
                data.write(bytes, dataStart, dataEnd - dataStart);
            }
            String name = headerValue(partHeaders, "name");
            String fileName = headerValue(partHeaders, "filename");
            if (name != null) {
                if (fileName != null) {
                    files.put(name, data.toByteArray());
                    params.addProperty(name, fileName);
                } else {
                    params.addProperty(name, new String(data.toByteArray(), StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerValue(String headers, String key) {
        String lower = headers.toLowerCase();
        int i = lower.indexOf(" " + key + "=\"");
        if (i < 0) {
            i = lower.indexOf(";" + key + "=\"");
        }
        if (i < 0) {
            return null;
        }
        int start = i + key.length() + 3;
        int end = headers.indexOf('"', start);
        return end < 0 ? null : headers.substring(start, end);
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * The token the client sent: header "token" (or "Authorization", with or without "Bearer "),
     * else parameter "token", else cookie "token" or "JSESSIONID".
     */
    String token() {
        for (String name : new String[]{"token", "Authorization", "X-Token", "accessToken"}) {
            String v = headers.getFirst(name);
            if (!J.empty(v)) {
                v = v.trim();
                return v.regionMatches(true, 0, "Bearer ", 0, 7) ? v.substring(7).trim() : v;
            }
        }
        String p = J.str(params, "token");
        if (!J.empty(p)) {
            return p;
        }
        String cookies = headers.getFirst("Cookie");
        if (cookies != null) {
            for (String c : cookies.split(";")) {
                int eq = c.indexOf('=');
                if (eq > 0) {
                    String key = c.substring(0, eq).trim();
                    if ("token".equals(key) || "JSESSIONID".equals(key)) {
                        return c.substring(eq + 1).trim();
                    }
                }
            }
        }
        return null;
    }

    /** The session of the token sent, or null. */
    Store.Session sessionOrNull() {
        String t = token();
        return t == null ? null : store.sessions.get(t);
    }

    Store.Session session() throws ApiError {
        Store.Session s = sessionOrNull();
        if (s == null || store.user(s.userId) == null) {
            throw new ApiError(ApiError.NOT_LOGGED_IN, "未登录或登录已失效");
        }
        return s;
    }

    /** The stored record of the logged-in user (changes to it are kept). */
    JsonObject user() throws ApiError {
        return store.user(session().userId);
    }

    long userId() throws ApiError {
        return session().userId;
    }

    /** The logged-in user's company id; fails when the user has none. */
    long orgId() throws ApiError {
        long orgId = J.lng(user(), "orgId", 0);
        if (orgId <= 0) {
            throw new ApiError(ApiError.NO_COMPANY, "尚未加入企业", String.valueOf(userId()));
        }
        return orgId;
    }

    String str(String key) {
        return J.str(params, key);
    }

    String required(String key) throws ApiError {
        String v = J.str(params, key);
        if (J.empty(v)) {
            throw new ApiError(ApiError.BAD_PARAMS, "缺少参数 " + key);
        }
        return v.trim();
    }

    long lng(String key, long def) {
        return J.lng(params, key, def);
    }

    int intv(String key, int def) {
        return J.intv(params, key, def);
    }

    /** The body as a JSON array (a bare array body, or params[key] holding one), or empty. */
    JsonArray array(String key) {
        if (body != null && body.isJsonArray()) {
            return body.getAsJsonArray();
        }
        if (key != null && params.has(key)) {
            JsonElement e = params.get(key);
            if (e.isJsonArray()) {
                return e.getAsJsonArray();
            }
            JsonElement parsed = e.isJsonPrimitive() ? J.parse(e.getAsString()) : null;
            if (parsed != null && parsed.isJsonArray()) {
                return parsed.getAsJsonArray();
            }
        }
        return new JsonArray();
    }

    /** The base URL this request reached the server under, "http://127.0.0.1:PORT". */
    String baseUrl() {
        String host = headers.getFirst("Host");
        return "http://" + (host == null ? "127.0.0.1" : host);
    }
}
