/*
 * Sends requests through one static AsyncHttpClient with a shared cookie store, so every instance
 * carries the same session. Each instance holds its own request settings: headers, timeout,
 * dialog, cache, login flag, tag and callback. A post, put, get or delete builds an Apache
 * request, resolve makes the full URI, and send copies the settings onto it and hands it to the
 * client. The answer arrives on the main thread, where deliver unpacks it and calls the callback
 * at most once. setKeys has to run before the first request, or paths resolve against an empty
 * base.
 */
package net.quanotec.app.yodoosaas.api;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URI;
import java.nio.charset.Charset;
import java.util.LinkedHashMap;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.view.Progress;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.BasicCookieStore;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;

/**
 * One request to the app's server, sent with the shared android-async-http client.
 * <p>
 * The server answers with a JSON envelope: the status under the code key ("statusCode"), the
 * payload under the data key ("data") and a text under "msg" (BaseHttpApi sets the keys and the
 * base URL with setKeys). Status 200 hands the payload, parsed to the type given to the send
 * method, to ResponseCallback.onSuccess; any other status goes to onFailure with the status and
 * its message, after the ResponseCodeHandler has seen it. A request that gets no answer, or an
 * HTTP error, goes to onFailure with the HTTP status (0 when there was no answer). A login
 * request (setIsLoginApi) hands the whole envelope to onSuccess and leaves the status to its
 * caller. Callbacks run on the main thread.
 * <p>
 * The session is kept in the client's cookies: the server sets it when the login answers and
 * every later request sends it back; getSessionId reads it.
 */
public class HttpRequest<T> {

    private static final String TAG = "HttpRequest";

    /**
     * 请求结果回调
     */
    public interface ResponseCallback<T> {
        void onSuccess(T data);

        void onFailure(int statusCode, String message);
    }

    /**
     * Sees the status code of every answer before the callback does.
     */
    public interface ResponseCodeHandler {
        /**
         * @return true when the code asked for a new login and was handled
         */
        boolean handleLoginRequired(int code);
    }

    private static final String MESSAGE_KEY = "msg";
    private static final String SESSION_COOKIE = "JSESSIONID";
    private static final String CONTENT_TYPE = "Content-Type";
    private static final String JSON_TYPE = "application/json;charset=UTF-8";
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    /**
     * One client and one cookie store for the whole process; the static block attaches the store,
     * so a login made by any instance is sent by all later ones.
     */
    private static final Client client = new Client();
    private static final BasicCookieStore cookieStore = new BasicCookieStore();
    private static final Gson gson = new Gson();

    /**
     * Set by setKeys; read by resolve and deliver on every request.
     */
    private static String baseUrl = "";
    private static String dataKey = "data";
    private static String codeKey = "statusCode";
    /**
     * Static, so it sees the codes of every request; null means no one is told.
     */
    private static ResponseCodeHandler responseCodeHandler;

    static {
        client.setCookieStore(cookieStore);
    }

    private Context context;
    private int timeout;
    private ResponseCallback<T> callback;
    /**
     * showDialog, cacheable and the timeout are read when send runs; loginApi and callback are
     * read only when the answer arrives, so changing them in between still takes effect.
     */
    private boolean showDialog = true;
    private boolean cacheable = true;
    private boolean loginApi;
    private Object tag;
    private Class<?> requestClass;
    private Class<?> responseClass;
    /**
     * Starts with the JSON content type from prepare; the LinkedHashMap keeps the order in which
     * headers are set on the request.
     */
    private final Map<String, String> headers = new LinkedHashMap<String, String>();
    /**
     * Loading dialog of this request, set by showDialog and cleared by dismissDialog.
     */
    private Dialog dialog;

    public HttpRequest(Context context) {
        this(context, 0);
    }

    /**
     * @param timeout connect and read timeout of this request in ms; 0 keeps the client's
     */
    public HttpRequest(Context context, int timeout) {
        this.context = context;
        this.timeout = timeout;
        prepare();
    }

    // ---------------------------------------------------------------- shared set-up

    public static AsyncHttpClient getClient() {
        return client;
    }

    /**
     * How often the client retries a request whose connection failed.
     */
    public static void setMaxRetries(int retries) {
        // The retry sleep stays at the library default and only the count changes; it applies to
        // every request, since the client is shared.
        client.setMaxRetriesAndTimeout(retries, AsyncHttpClient.DEFAULT_RETRY_SLEEP_TIME_MILLIS);
    }

    /**
     * @param url     the base that relative paths are resolved against
     * @param dataKey the envelope's payload key
     * @param codeKey the envelope's status key
     */
    public static synchronized void setKeys(String url, String dataKey, String codeKey) {
        // A null url becomes empty, so resolve then builds "/path".
        HttpRequest.baseUrl = url == null ? "" : url;
        HttpRequest.dataKey = dataKey;
        HttpRequest.codeKey = codeKey;
    }

    public static void setResponseCodeHandler(ResponseCodeHandler handler) {
        responseCodeHandler = handler;
    }

    public static ResponseCodeHandler getResponseCodeHandler() {
        return responseCodeHandler;
    }

    /**
     * The session the server set (cookie JSESSIONID), or null before a login.
     */
    public static String getSessionId() {
        // Scans every stored cookie; the first one named JSESSIONID wins.
        for (Cookie cookie : cookieStore.getCookies()) {
            if (SESSION_COOKIE.equals(cookie.getName())) {
                return cookie.getValue();
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- this request

    /**
     * Back to the default headers (JSON content).
     */
    public void prepare() {
        // Also drops the headers added with addHeader.
        headers.clear();
        headers.put(CONTENT_TYPE, JSON_TYPE);
    }

    public void setContext(Context context) {
        this.context = context;
    }

    public void setCallback(ResponseCallback<T> callback) {
        this.callback = callback;
    }

    /**
     * Whether a loading dialog covers the screen while the request runs (default true).
     */
    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    /**
     * false asks every cache on the way for a fresh answer.
     */
    public void setCacheable(boolean cacheable) {
        this.cacheable = cacheable;
    }

    /**
     * A login request hands the whole envelope (a String) to onSuccess.
     */
    public void setIsLoginApi(boolean loginApi) {
        this.loginApi = loginApi;
    }

    /**
     * The tag the request can be cancelled by (AsyncHttpClient.cancelRequestsByTAG).
     */
    public void setTag(Object tag) {
        this.tag = tag;
    }

    /**
     * Same as setTag.
     */
    public void setRequestKey(Object key) {
        setTag(key);
    }

    /**
     * The type the body was built from; kept with the request, parsing follows the send's type.
     */
    public void setRequestClass(Class<?> requestClass) {
        this.requestClass = requestClass;
    }

    /**
     * The type the server answers with; kept with the request, parsing follows the send's type.
     */
    public void setResponseClass(Class<?> responseClass) {
        this.responseClass = responseClass;
    }

    public void addHeader(String name, String value) {
        headers.put(name, value);
    }

    public void removeHeader(String name) {
        headers.remove(name);
    }

    // ---------------------------------------------------------------- bodies

    /**
     * A JSON body.
     */
    public HttpEntity createEntity(String json) throws UnsupportedEncodingException {
        return jsonEntity(json);
    }

    private static HttpEntity jsonEntity(String json) {
        ByteArrayEntity entity = new ByteArrayEntity(json.getBytes(UTF_8));
        entity.setContentType(JSON_TYPE);
        return entity;
    }

    /**
     * Parameters that are sent as the given JSON text.
     */
    public RequestParams buildParams(String json) {
        return new JsonParams(json);
    }

    // ---------------------------------------------------------------- sending

    public void post(String url, HttpEntity entity, Type type) {
        send(new HttpPost(resolve(url, null)), entity, null, type);
    }

    /**
     * The parameters make the body: JSON from buildParams, a multipart form when they hold a
     * file, else a url-encoded form.
     */
    public void post(String url, RequestParams params, Type type) {
        send(new HttpPost(resolve(url, null)), null, params, type);
    }

    /**
     * Posts the object as JSON.
     */
    public void postObject(String url, Object object, Type type) {
        // Gson turns the object into JSON; null fields are left out, as Gson does by default.
        post(url, jsonEntity(gson.toJson(object)), type);
    }

    public void put(String url, HttpEntity entity, Type type) {
        send(new HttpPut(resolve(url, null)), entity, null, type);
    }

    /**
     * Puts the object as JSON.
     */
    public void put(String url, Object object, Type type) {
        put(url, jsonEntity(gson.toJson(object)), type);
    }

    public void get(String url, HttpEntity entity, Type type) {
        // The loopj HttpGet can carry a body, unlike the Apache one, so the entity is sent with
        // the GET.
        send(new com.loopj.android.http.HttpGet(resolve(url, null)), entity, null, type);
    }

    /**
     * The parameters go in the query string.
     */
    public void get(String url, RequestParams params, Type type) {
        // The params go into the URI and null goes to send, so they never become a body and the
        // JSON content type header stays.
        send(new com.loopj.android.http.HttpGet(resolve(url, params)), null, null, type);
    }

    public void delete(String url, HttpEntity entity, Type type) {
        send(new com.loopj.android.http.HttpDelete(resolve(url, null)), entity, null, type);
    }

    /**
     * A relative path is appended to the base URL; repeated slashes in the path are merged.
     */
    private static URI resolve(String url, RequestParams params) {
        String full = url;
        // Only paths without an http or https scheme get the base; absolute URLs are kept.
        if (!url.startsWith("http://") && !url.startsWith("https://")) {
            full = baseUrl + "/" + url;
        }
        full = full.replaceAll("(?<!:)/{2,}", "/");
        // Appends the params as a query string when given; true asks the library to encode the
        // URL.
        return URI.create(AsyncHttpClient.getUrlWithQueryString(true, full, params));
    }

    private void send(HttpEntityEnclosingRequestBase request, HttpEntity entity,
                      RequestParams params, final Type type) {
        // The default and added headers go on first; a content type from the params below then
        // replaces the JSON one, which a multipart body needs for its boundary.
        for (Map.Entry<String, String> header : headers.entrySet()) {
            request.setHeader(header.getKey(), header.getValue());
        }
        if (!cacheable) {
            request.setHeader("Cache-Control", "no-cache");
        }
        // Set on this request's own params, so the shared client's timeouts stay unchanged for
        // other requests.
        if (timeout > 0) {
            request.getParams().setIntParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, timeout);
            request.getParams().setIntParameter(CoreConnectionPNames.SO_TIMEOUT, timeout);
        }
        // The library calls onSuccess for 2xx answers and onFailure otherwise, with status 0 when
        // no answer came; both close the dialog before the callback runs.
        AsyncHttpResponseHandler handler = new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] body) {
                dismissDialog();
                deliver(body == null ? "" : getResponseString(body), type);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] body, Throwable error) {
                dismissDialog();
                Log.w(TAG, "request failed: " + statusCode, error);
                // The callback gets the local text for the HTTP status, not anything from the
                // body.
                fail(statusCode, ErrorMessages.getMessage(statusCode));
            }
        };
        // The tag set here lets cancelRequestsByTAG find this request.
        handler.setTag(tag);
        if (params != null) {
            try {
                // A JsonParams gives the JSON body; other params give a form or multipart body
                // chosen by the library.
                entity = params.getEntity(handler);
                if (entity != null && entity.getContentType() != null) {
                    request.setHeader(entity.getContentType());
                }
            } catch (IOException e) {
                Log.w(TAG, "no body from " + params, e);
                // This fails before showDialog, so no dialog is left open.
                fail(500, ErrorMessages.getMessage(500));
                return;
            }
        }
        if (entity != null) {
            request.setEntity(entity);
        }
        // The dialog is shown just before sending, after every step that could end the request
        // early.
        showDialog();
        // Passing the context lets the client cancel the request by that context.
        client.send(request, handler, context);
    }

    private String getResponseString(byte[] body) {
        return new String(body, UTF_8);
    }

    @SuppressWarnings("unchecked")
    private void deliver(String body, Type type) {
        // The body is handed over raw, so T has to be String for a login request; the status is
        // not checked and the code handler is not called.
        if (loginApi) {
            if (callback != null) {
                callback.onSuccess((T) body);
            }
            return;
        }
        int code;
        JsonObject envelope;
        try {
            envelope = JsonParser.parseString(body).getAsJsonObject();
            // A body that is not a JSON object, or that lacks the code key, throws here and
            // becomes a 500 failure.
            code = envelope.get(codeKey).getAsInt();
        } catch (RuntimeException e) {
            Log.w(TAG, "no envelope in answer: " + body, e);
            fail(500, ErrorMessages.getMessage(500));
            return;
        }
        ResponseCodeHandler codeHandler = responseCodeHandler;
        if (codeHandler != null) {
            // Called for every code, 200 included; its answer is ignored, so the callback still
            // gets onFailure for a login-required code.
            codeHandler.handleLoginRequired(code);
        }
        JsonElement data = envelope.get(dataKey);
        // Any code other than 200 fails even when a payload is present, 201 for example.
        if (code != 200) {
            fail(code, messageOf(envelope, data, code));
            return;
        }
        T result;
        try {
            result = (T) parse(data, type);
        } catch (RuntimeException e) {
            Log.w(TAG, "data does not fit " + type + ": " + data, e);
            fail(500, ErrorMessages.getMessage(500));
            return;
        }
        if (callback != null) {
            callback.onSuccess(result);
        }
    }

    private static Object parse(JsonElement data, Type type) {
        // A missing or null payload gives onSuccess(null), whatever the type.
        if (data == null || data.isJsonNull()) {
            return null;
        }
        if (type == String.class) {
            // A String type takes a JSON primitive as its text and anything else as JSON, so
            // {"a":1} arrives as the string {"a":1}.
            return data.isJsonPrimitive() ? data.getAsString() : data.toString();
        }
        return gson.fromJson(data, type);
    }

    /**
     * The server's "msg", else a text payload, else the local text for the code.
     */
    private static String messageOf(JsonObject envelope, JsonElement data, int code) {
        JsonElement msg = envelope.get(MESSAGE_KEY);
        // An empty msg falls through. Example: {"statusCode":401,"msg":"","data":"expired"} gives
        // "expired"; without text data it gives the ErrorMessages text for 401.
        if (msg != null && msg.isJsonPrimitive() && msg.getAsString().length() > 0) {
            return msg.getAsString();
        }
        if (data != null && data.isJsonPrimitive()) {
            return data.getAsString();
        }
        return ErrorMessages.getMessage(code);
    }

    private void fail(int code, String message) {
        // Without a callback the result is dropped.
        if (callback != null) {
            callback.onFailure(code, message);
        }
    }

    private void showDialog() {
        // The dialog is shown only for an Activity that is not finishing and only on the main
        // thread, since a dialog needs a window and the UI thread.
        if (!showDialog || !(context instanceof Activity) || ((Activity) context).isFinishing()
                || Looper.myLooper() != Looper.getMainLooper()) {
            return;
        }
        try {
            dialog = new Progress(context);
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } catch (RuntimeException e) {
            Log.w(TAG, "no loading dialog", e);
            dialog = null;
        }
    }

    private void dismissDialog() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (RuntimeException e) {
                Log.w(TAG, "loading dialog already gone", e);
            }
        }
        // Cleared in every case, so a later request on this instance starts without a dialog.
        dialog = null;
    }

    /**
     * Parameters whose body is a JSON text.
     */
    private static final class JsonParams extends RequestParams {
        /**
         * Kept as given; getEntity builds a new JSON body from it on each call.
         */
        private final String json;

        JsonParams(String json) {
            this.json = json;
        }

        @Override
        public HttpEntity getEntity(ResponseHandlerInterface progressHandler) {
            return jsonEntity(json);
        }

        @Override
        public String toString() {
            // Lets log lines print the JSON text.
            return json;
        }
    }

    /**
     * The shared client, with one entry for a request built here.
     */
    private static final class Client extends AsyncHttpClient {
        RequestHandle send(HttpUriRequest request, ResponseHandlerInterface handler, Context context) {
            // sendRequest is the library's protected path for a ready request; the null content
            // type means the client adds none, so only the headers set in send apply.
            return sendRequest((DefaultHttpClient) getHttpClient(), getHttpContext(), request, null,
                    handler, context);
        }
    }
}
