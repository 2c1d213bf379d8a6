/*
 * Drives a ticket's detail screen: it loads the reply history, posts a reply and uploads
 * attachments. Each action goes through HttpRequestManager with an HttpSubscriber whose anonymous
 * callback forwards the raw JSON to a parse method here. Each parse method applies the server's
 * error convention (an error key plus a message) and reports a code, a message and parsed models
 * to the FeedBackDetailsResponseAPI, while network failures go to onRequestError. The
 * reply-history parse writes BaseContact's shared resultCode and resultMessage fields, but the
 * reply parse uses its own locals.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadFeedBackDetailsDataListener;
import com.cyvelix.internet.presenter.response.FeedBackDetailsResponseAPI;
import com.cyvelix.internet.request.FeedBackDetailsPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackDetailsContact extends BaseContact implements OnLoadFeedBackDetailsDataListener, FeedBackDetailsPresenter {
    private FeedBackDetailsResponseAPI responseAPI;

    public FeedBackDetailsContact(Context context, FeedBackDetailsResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    @Override
    public void onRequestError(String error) {
        // The failure text is discarded, so the view gets a bare onError.
        if (responseAPI != null) {
            responseAPI.onError();
        }
    }

    @Override
    public void onLoadGetTicketReplyDetailData(String success) {
        try {
            int allCount = 0;
            Requester requester = null;
            JSONObject jObject = new JSONObject(success);
            List<Comment> list = new ArrayList<>();
            // Any error key marks failure: requester stays null and the list stays empty, so the
            // view receives the code, the message, 0, an empty list and null.
            if (jObject.has("error")) {
                resultCode = jObject.getInt("error");
                resultMessage = KFSDKEntityBuilder.safeGet(jObject, "message");
            } else {
                // allCount is filled from the next_page key, not from the number of comments
                // parsed.
                allCount = KFSDKEntityBuilder.safeInt(jObject, "next_page");
                // The request object is rebuilt into a Requester from its JSON text, and the
                // comments array becomes a Comment list through ModelManager.
                requester = ModelManager.getInstance().buildRequester(KFSDKEntityBuilder.safeObject(jObject, "request").toString());
                JSONArray array = KFSDKEntityBuilder.safeArray(jObject, "comments");
                list.addAll(ModelManager.getInstance().getCommentList(array));
                // resultCode becomes 0 only after all parsing above has succeeded. If any of those
                // steps throws JSONException, the view gets no callback.
                resultCode = 0;
            }
            if (responseAPI != null) {
                responseAPI.loadTicketReplyDetailData(resultCode, resultMessage, allCount, list, requester);
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged, and the view hears nothing for this load.
            e.printStackTrace();
        }
    }

    // 上传附件之后会返回Attachment相关信息
    @Override
    public void onLoadUploadAttachmentData(String success) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            // The error key must be present: getInt throws when it is missing, and the catch then
            // skips the callback.
            int code = jsonObject.getInt("error");
            List<Attachment> list = new ArrayList<>();
            String message = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            // Only code 0 reads datas, so error 0 with two entries yields two Attachments. A
            // non-zero code yields an empty list and the server message.
            if (code == 0) {
                JSONArray jsonArray = jsonObject.getJSONArray("datas");
                list.addAll(ModelManager.getInstance().buildAttachmentList(jsonArray.toString()));
            }
            if (responseAPI != null) {
                responseAPI.loadUploadAttachmentData(code, message, list);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * @param success 服务端返回的回复工单响应结果，不含error时回复成功，含error时message为错误信息
     */
    @Override
    public void onLoadReplyTicketData(String success, int position) {
        try {
            // These locals shadow BaseContact's fields, so reply results leave the shared state
            // untouched, and resultMessage stays null on success.
            int resultCode;
            String resultMessage = null;
            JSONObject jsonObject = new JSONObject(success);
            Requester requester = null;
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            } else {
                // Success requires a request object. If it is missing, getJSONObject throws and
                // the broad catch below swallows the exception without any callback.
                JSONObject requestJson = jsonObject.getJSONObject("request");
                requester = ModelManager.getInstance().buildRequester(requestJson.toString());
                resultCode = 0;
            }
            if (responseAPI != null) {
                // position is returned unchanged so the view can match the result to the item it
                // was sent for.
                responseAPI.loadReplyTicketData(resultCode, resultMessage, position, requester);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void replyTicket(boolean isShow, String loading, final int position, Map<String, String> params) {
        // position is captured by the anonymous callback and handed to onLoadReplyTicketData along
        // with the response body.
        HttpRequestManager.getInstance(context).sendReplyTicketRequest(context, params, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(String success) {
                onLoadReplyTicketData(success, position);
            }
        }));
    }

    @Override
    public void getTicketReplyDetail(boolean isShow, String loading, String ticketId, int page, int per_page) {
        // ticketId, page and per_page go to the request manager as given, and the body is parsed
        // by onLoadGetTicketReplyDetailData.
        HttpRequestManager.getInstance(context).sendGetTicketReplyDetailRequest(context, ticketId, page, per_page, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(String success) {
                onLoadGetTicketReplyDetailData(success);
            }
        }));
    }

    @Override
    public void uploadAttachment(boolean isShow, String loading, File file) {
        // Uses the same upload request as the ticket-creation screen, but parses the reply with
        // onLoadUploadAttachmentData here.
        HttpRequestManager.getInstance(context).uploadAttachment(context, file, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(String success) {
                onLoadUploadAttachmentData(success);
            }
        }));
    }
}
