/*
 * Singleton that sends every help-center and chat request through one shared AsyncHttpClient. Each
 * public method gets its URL from NewSDKInterface and passes it to get, post or upload. GET adds
 * the common user parameters as a query string, while POST and upload put them in the form body.
 * Every path calls subscriber.onStart before sending. Response bytes are decoded as UTF-8 and
 * handed to the subscriber on the main thread, and a failure with an empty body reports the error
 * message or the HTTP status instead.
 */
package com.cyvelix.internet;

import android.content.Context;
import android.os.Looper;

import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.UnsupportedEncodingException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 帮助中心的请求：地址由NewSDKInterface按用户的帮助中心地址生成，每个请求都带公共参数
 * （HttpRequestParams）。服务端返回的文本交给HttpSubscriber，在主线程回调。
 */
public class HttpRequestManager {

    private static HttpRequestManager instance;

    /**
     * One client is shared by all requests, so they share its connection settings.
     */
    private final AsyncHttpClient client = new AsyncHttpClient();

    private HttpRequestManager() {
    }

    /**
     * The context is not used; the instance is created lazily under the class lock, so concurrent
     * first calls still make only one.
     */
    public static synchronized HttpRequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new HttpRequestManager();
        }
        return instance;
    }

    // ---------------------------------------------------------------- 用户

    /**
     * 注册帮助中心用户
     */
    public void sendInitTicketUserRequest(Context context, HttpSubscriber subscriber) {
        // Null params: the form carries only the common fields appid, name and phone.
        post(context, NewSDKInterface.getInitTicketUserApi(context), null, subscriber);
    }

    // ---------------------------------------------------------------- 帮助中心

    public void sendGetTicketCategoriesListRequest(Context context, int page, int perPage, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getOrderCategoriesList(context, page, perPage), subscriber);
    }

    /**
     * The search key goes into the URL, so it is URL-encoded first, the same as forum and ticket
     * ids below.
     */
    public void sendSearchDocumentRequest(Context context, String searchKey, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getSearchDocument(HttpRequestParams.encode(searchKey), context), subscriber);
    }

    public void sendGetTicketPostByIDRequest(Context context, String forumId, int page, int perPage, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getOrderPostById(HttpRequestParams.encode(forumId), page, perPage, context), subscriber);
    }

    public void sendGetTicketPostListRequest(Context context, int page, int perPage, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getAllPostsList(context, page, perPage), subscriber);
    }

    // ---------------------------------------------------------------- 工单

    public void sendCreateTicketRequest(Context context, Map<String, String> params, HttpSubscriber subscriber) {
        post(context, NewSDKInterface.createOrder(context), params, subscriber);
    }

    public void sendReplyTicketRequest(Context context, Map<String, String> params, HttpSubscriber subscriber) {
        post(context, NewSDKInterface.replyOrder(context), params, subscriber);
    }

    public void sendGetTicketReplyDetailRequest(Context context, String ticketId, int page, int perPage, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getOrderReplyDetail(HttpRequestParams.encode(ticketId), page, perPage, context), subscriber);
    }

    /**
     * 上传工单附件（表单字段upload）
     */
    public void uploadAttachment(Context context, File file, HttpSubscriber subscriber) {
        upload(context, NewSDKInterface.uploadAttachment(context), file, null, subscriber);
    }

    // ---------------------------------------------------------------- 对话

    /**
     * 开始对话：返回访客id、机器人设置和已有的消息
     */
    public void sendInitIMUserRequest(Context context, HttpSubscriber subscriber) {
        post(context, NewSDKInterface.getInitIMUserApi(context), null, subscriber);
    }

    public void sendChatMessageRequest(Context context, int visitorId, String message, HttpSubscriber subscriber) {
        // Insertion order puts visitor_id before message, after the common fields that
        // createParams adds first.
        Map<String, String> params = new LinkedHashMap<>();
        params.put("visitor_id", String.valueOf(visitorId));
        params.put("message", message);
        post(context, NewSDKInterface.getSendChatMessageApi(context), params, subscriber);
    }

    /**
     * 发送文件消息（表单字段upload）
     */
    public void uploadChatAttachment(Context context, int visitorId, File file, HttpSubscriber subscriber) {
        upload(context, NewSDKInterface.getUploadAttachmentAPI(context), file, String.valueOf(visitorId), subscriber);
    }

    /**
     * 获取messageId之后的未读消息
     */
    public void sendGetIMMessageRequest(Context context, int visitorId, int messageId, HttpSubscriber subscriber) {
        get(context, NewSDKInterface.getImMessageCount(context, visitorId, messageId), subscriber);
    }

    // ---------------------------------------------------------------- 发送

    private void get(Context context, String url, HttpSubscriber subscriber) {
        // Trace: "x/list" gets "?", "x/list?page=1" gets "&", and "x/list?" or "x/list?a=1&" get
        // nothing, so the common query joins without a doubled or missing separator.
        String separator = url.endsWith("?") || url.endsWith("&") ? "" : (url.contains("?") ? "&" : "?");
        // Runs before the request is issued, so any loading dialog is up before a callback can
        // arrive.
        subscriber.onStart();
        client.get(context, url + separator + HttpRequestParams.getCommunalParams(context), createHandler(subscriber));
    }

    private void post(Context context, String url, Map<String, String> params, HttpSubscriber subscriber) {
        RequestParams requestParams = createParams(context, params);
        subscriber.onStart();
        client.post(context, url, requestParams, createHandler(subscriber));
    }

    private void upload(Context context, String url, File file, String visitorId, HttpSubscriber subscriber) {
        RequestParams requestParams = createParams(context, null);
        // Null for ticket attachments, so only chat uploads carry visitor_id.
        if (visitorId != null) {
            requestParams.put("visitor_id", visitorId);
        }
        try {
            // The library throws FileNotFoundException here when the file cannot be read.
            requestParams.put("upload", file);
        } catch (FileNotFoundException e) {
            // Reported before onStart, so no dialog was ever shown, and the return keeps the
            // request from being sent.
            subscriber.onError(e.getMessage());
            return;
        }
        subscriber.onStart();
        client.post(context, url, requestParams, createHandler(subscriber));
    }

    private RequestParams createParams(Context context, Map<String, String> params) {
        // Common fields go in first; a caller key equal to appid, name or phone is put later and
        // replaces the common value.
        RequestParams requestParams = new RequestParams(HttpRequestParams.getCommunalMap(context));
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                requestParams.put(entry.getKey(), entry.getValue());
            }
        }
        return requestParams;
    }

    private AsyncHttpResponseHandler createHandler(final HttpSubscriber subscriber) {
        // Bound to the main looper, so subscriber callbacks, and the dialog dismissal inside them,
        // run on the UI thread.
        return new AsyncHttpResponseHandler(Looper.getMainLooper()) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                subscriber.onSuccess(text(responseBody));
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                String body = text(responseBody);
                // Fallback order: the server's body text, then the exception message, then for
                // example "HTTP 500" when neither is present.
                if (body.length() == 0) {
                    body = error != null && error.getMessage() != null ? error.getMessage() : "HTTP " + statusCode;
                }
                subscriber.onError(body);
            }
        };
    }

    private static String text(byte[] body) {
        // A missing body becomes "", which lets onFailure fall back to the error message or
        // status.
        if (body == null) {
            return "";
        }
        try {
            return new String(body, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported on Java, so this wrap into an unchecked exception is not
            // expected to happen.
            throw new IllegalStateException(e);
        }
    }
}
