package stubs.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;

/**
 * Stands in for the app server's error answers: a status code and message that the server
 * replacement puts into the JSON envelope ("statusCode", "data") instead of a result.
 */
final class ApiError extends Exception {
    private static final long serialVersionUID = 1L;

    /** No session for the token sent (missing, unknown or logged out). */
    static final int NOT_LOGGED_IN = 1001;
    /** A required parameter is missing or malformed. */
    static final int BAD_PARAMS = 1002;
    /** Logged in from a device not yet verified (account protection on). */
    static final int DEVICE_NOT_VERIFIED = 1003;
    /** Nothing stored under the given id, or no data. */
    static final int NO_DATA = 1004;
    /** The password does not match the registered one. */
    static final int WRONG_PASSWORD = 1005;
    /** No account registered under the mobile number. */
    static final int NO_ACCOUNT = 1006;
    /** Not allowed for this user's role. */
    static final int NO_PERMISSION = 1007;
    /** The mobile number is registered already. */
    static final int MOBILE_REGISTERED = 1014;
    /** The account has no company yet; the data carries the user id. */
    static final int NO_COMPANY = 1019;
    /** Staff may not invite (the company switched it off). */
    static final int INVITE_NOT_ALLOWED = 1029;
    /** The app version the client reports is older than one the server requires. */
    static final int UPGRADE_REQUIRED = 90000;

    final int code;
    /** What goes into the envelope's "data": the message, or what the app reads there. */
    final transient JsonElement data;

    ApiError(int code, String message) {
        this(code, message, message);
    }

    ApiError(int code, String message, String data) {
        this(code, message, new JsonPrimitive(data));
    }

    ApiError(int code, String message, JsonElement data) {
        super(message);
        this.code = code;
        this.data = data;
    }
}
