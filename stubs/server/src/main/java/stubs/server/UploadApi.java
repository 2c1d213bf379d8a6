/*
 * policy() records each issued name in the store's "uploads" table with a fresh key pair. store()
 * looks that record up by the PUT path's second segment, so a PUT succeeds only after a policy
 * call for that name, before its expiresOn and under its key id. store() then adds etag, length
 * and uploaded to the record, which postFile and uploadByEtag read back.
 */
package stubs.server;

import com.google.gson.JsonObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.Locale;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Stands in for the app server's upload paths and for the object storage service behind them:
 * "oss/policy" issues a policy for one object (endpoint, bucket, key "objects/NAME" and a key
 * pair) and keeps it in "uploads"; the storage SDK then PUTs the bytes to https://ENDPOINT/KEY
 * (this server's TLS listener; a custom-domain endpoint, so the bucket is not in the path),
 * signed with that key pair's id; the bytes are kept and served back by GET /files/NAME, and the
 * PUT answers with the storage callback's body: the envelope with the PostFile {url, etag,
 * fileName, length}. "files/token" issues a Qiniu-format upload token
 * (the Qiniu SDK itself uploads to Qiniu's own hosts, which this server cannot stand in for).
 */
final class UploadApi {
    private UploadApi() {
    }

    /** The bucket of the upload endpoint, also the folder of the keys (first segment of a PUT). */
    static final String BUCKET = "objects";
    /** How long a policy allows its upload, in ms. */
    static final long POLICY_MILLIS = 30 * 60 * 1000L;

    static void register(Server.Routes r) {
        r.add("oss/policy", UploadApi::policy);
        r.add(BUCKET + "/*", UploadApi::put);
        r.add("files/token", c -> {
            c.userId();
            long deadline = System.currentTimeMillis() / 1000 + 3600;
            JsonObject putPolicy = new JsonObject();
            putPolicy.addProperty("scope", BUCKET);
            putPolicy.addProperty("deadline", deadline);
            String encoded = base64Url(putPolicy.toString().getBytes(StandardCharsets.UTF_8));
            return qiniuKeys(c.store)[0] + ":" + base64Url(hmacSha1(qiniuKeys(c.store)[1], encoded)) + ":" + encoded;
        });
    }

    /** Body {userId, orgId, bizCode, size, fileName}: a policy for one new object. */
    private static Object policy(Call c) throws ApiError {
        JsonObject me = c.user();
        String fileName = c.required("fileName");
        long size = c.lng("size", -1);
        String endpoint = Server.ossEndpoint();
        if (endpoint == null) {
            throw new ApiError(ApiError.NO_DATA, "存储服务不可用");
        }
        String biz = J.empty(c.str("bizCode")) ? "file" : c.str("bizCode").replaceAll("[^A-Za-z0-9_]", "");
        int dot = fileName.lastIndexOf('.');
        String ext = dot >= 0 ? fileName.substring(dot).toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9.]", "") : "";
        String name = biz + "-" + J.str(me, "id") + "-" + c.store.newToken().substring(0, 12) + ext;
        String key = BUCKET + "/" + name;
        long expires = System.currentTimeMillis() + POLICY_MILLIS;

        JsonObject rule = new JsonObject();
        rule.addProperty("expiration", expires);
        rule.addProperty("bucket", BUCKET);
        rule.addProperty("key", key);
        rule.addProperty("size", size);
        JsonObject callback = new JsonObject();
        callback.addProperty("callbackBody", "key=" + key + "&fileName=" + fileName);

        JsonObject upload = new JsonObject();
        upload.addProperty("id", name);
        upload.addProperty("key", key);
        upload.addProperty("userId", J.lng(me, "id", 0));
        upload.addProperty("orgId", J.lng(me, "orgId", 0));
        upload.addProperty("bizCode", biz);
        upload.addProperty("fileName", fileName);
        upload.addProperty("size", size);
        upload.addProperty("contentType", contentType(ext));
        upload.addProperty("accessKeyId", "STS." + c.store.newToken().substring(0, 16));
        upload.addProperty("accessKeySecret", c.store.newToken());
        upload.addProperty("expiresOn", expires);
        upload.addProperty("url", c.baseUrl() + "/files/" + name);
        upload.addProperty("uploaded", false);
        c.store.table("uploads").put(name, upload);

        JsonObject p = new JsonObject();
        p.addProperty("endpoint", endpoint);
        p.addProperty("bucket", BUCKET);
        p.addProperty("key", key);
        p.addProperty("accessKeyId", J.str(upload, "accessKeyId"));
        p.addProperty("accessKeySecret", J.str(upload, "accessKeySecret"));
        p.addProperty("policy", Base64.getEncoder().encodeToString(rule.toString().getBytes(StandardCharsets.UTF_8)));
        p.addProperty("callBack", Base64.getEncoder().encodeToString(callback.toString().getBytes(StandardCharsets.UTF_8)));
        p.addProperty("contentType", J.str(upload, "contentType"));
        p.addProperty("objectAcl", "public-read");
        return p;
    }

    /**
     * PUT /KEY (objects/NAME): the object of an issued, unexpired policy, sent with that policy's
     * key id ("Authorization: OSS keyId:signature"); no larger than the size the policy asked for.
     */
    private static Object put(Call c) throws ApiError {
        try {
            return store(c);
        } catch (ApiError e) {
            // The storage service answers a refused upload with an HTTP error.
            c.errorHttpStatus = e.code == ApiError.NO_PERMISSION ? 403 : e.code == ApiError.NO_DATA ? 404 : 400;
            throw e;
        }
    }

    private static Object store(Call c) throws ApiError {
        if (!"PUT".equals(c.method)) {
            throw new ApiError(ApiError.BAD_PARAMS, "只接受 PUT 上传");
        }
        String name = c.segments.get(1);
        JsonObject upload = c.store.table("uploads").get(name);
        if (upload == null || J.lng(upload, "expiresOn", 0) < System.currentTimeMillis()) {
            throw new ApiError(ApiError.NO_DATA, "上传策略不存在或已过期");
        }
        String auth = c.headers.getFirst("Authorization");
        // Only the key id before the colon is compared here, and the signature after it is never
        // checked, unlike the storage service, which recomputes the request's signature and
        // refuses a mismatch.
        if (auth == null || !auth.trim().startsWith("OSS " + J.str(upload, "accessKeyId") + ":")) {
            throw new ApiError(ApiError.NO_PERMISSION, "签名无效");
        }
        long allowed = J.lng(upload, "size", -1);
        if (allowed >= 0 && c.raw.length > allowed) {
            throw new ApiError(ApiError.BAD_PARAMS, "文件大小超出策略");
        }
        String etag = md5(c.raw);
        c.store.files.put(name, c.raw);
        upload.addProperty("etag", etag);
        upload.addProperty("length", c.raw.length);
        upload.addProperty("uploaded", true);
        upload.addProperty("uploadedOn", System.currentTimeMillis());
        c.responseHeaders.put("ETag", "\"" + etag + "\"");
        c.responseHeaders.put("x-oss-request-id", c.store.newToken());
        return postFile(upload);
    }

    /** What the app keeps of an uploaded file (PostFile). */
    static JsonObject postFile(JsonObject upload) {
        JsonObject f = new JsonObject();
        f.addProperty("url", J.str(upload, "url"));
        f.addProperty("etag", J.str(upload, "etag"));
        f.addProperty("fileName", J.str(upload, "fileName"));
        f.addProperty("length", J.lng(upload, "length", 0));
        f.addProperty("saveStatus", 1);
        return f;
    }

    /** The uploaded file whose etag (or key, or url) this is, or null. */
    static JsonObject uploadByEtag(Store store, String etag) {
        if (J.empty(etag)) {
            return null;
        }
        for (JsonObject u : store.table("uploads").all()) {
            if (J.bool(u, "uploaded") && (etag.equals(J.str(u, "etag")) || etag.equals(J.str(u, "key"))
                    || etag.equals(J.str(u, "url")))) {
                return u;
            }
        }
        return null;
    }

    static String contentType(String ext) {
        switch (ext) {
            case ".jpg":
            case ".jpeg":
                return "image/jpeg";
            case ".png":
                return "image/png";
            case ".gif":
                return "image/gif";
            case ".pdf":
                return "application/pdf";
            case ".txt":
                return "text/plain";
            case ".amr":
                return "audio/amr";
            case ".mp4":
                return "video/mp4";
            default:
                return "application/octet-stream";
        }
    }

    /** The server's Qiniu key pair {accessKey, secretKey}, made once per store. */
    private static String[] qiniuKeys(Store store) {
        JsonObject keys = store.table("qiniuKeys").get("1");
        if (keys == null) {
            keys = new JsonObject();
            keys.addProperty("accessKey", store.newToken());
            keys.addProperty("secretKey", store.newToken());
            store.table("qiniuKeys").put("1", keys);
        }
        return new String[]{J.str(keys, "accessKey"), J.str(keys, "secretKey")};
    }

    private static byte[] hmacSha1(String secret, String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
        } catch (java.security.GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String base64Url(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    static String md5(byte[] bytes) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : d) {
                sb.append(String.format("%02X", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
