/*
 * Sends the ticket-creation and attachment-upload requests through HttpRequestManager and turns
 * each JSON reply into a call on the FeedBackResponseAPI given at construction. Each request wraps
 * an anonymous HttpResultCallBack in an HttpSubscriber. Its onSuccess hands the raw body to the
 * matching parse method, and its onError goes to onRequestError. Parsing writes the resultCode and
 * resultMessage fields inherited from BaseContact, so those values persist from one reply to the
 * next.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadFeedBackListener;
import com.cyvelix.internet.presenter.response.FeedBackResponseAPI;
import com.cyvelix.internet.request.FeedBackPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.Attachment;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedBackContact extends BaseContact implements OnLoadFeedBackListener, FeedBackPresenter {
    private FeedBackResponseAPI responseAPI;

    public FeedBackContact(Context context, FeedBackResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    @Override
    public void onRequestError(String error) {
        // The error text is dropped, so the view only learns that a request failed. When
        // responseAPI is null, every result is ignored.
        if (responseAPI != null) {
            responseAPI.onError();
        }
    }

    /**
     * @param success 服务端返回的创建工单响应结果，不含error时创建成功，含error时message为错误信息
     */
    @Override
    public void onCreateTicketSuccess(String success) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            // Creation counts as successful when the reply has no error key. A reply with error 3
            // and a message yields code 3 with that message, while a reply without error yields
            // code 0.
            if (jsonObject.has("error")) {
                resultCode = jsonObject.getInt("error");
                resultMessage = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            } else {
                resultCode = 0;
            }
            if (responseAPI != null) {
                responseAPI.loadCreateTicketData(resultCode, resultMessage);
            }
        } catch (JSONException e) {
            // Malformed JSON or a non-integer error value is only logged, and responseAPI gets no
            // callback at all, neither success nor error.
            e.printStackTrace();
        }

    }

    @Override
    public void onUploadAttachment(String success) {
        try {
            JSONObject jsonObject = new JSONObject(success);
            // Unlike ticket creation, the upload reply must carry an error key: getInt throws
            // JSONException when it is missing, and the catch below then skips the callback.
            int code = jsonObject.getInt("error");
            List<Attachment> list = new ArrayList<>();
            String message = KFSDKEntityBuilder.safeGet(jsonObject, "message");
            // Only code 0 reads datas. Any other code reports the server message together with an
            // empty list, never null.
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

    @Override
    public void uploadAttachment(boolean isShow, String loading, File file) {
        // isShow and loading go to HttpSubscriber unchanged, and the anonymous callback routes the
        // raw body to onUploadAttachment.
        HttpRequestManager.getInstance(context).uploadAttachment(context, file, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(String success) {
                onUploadAttachment(success);
            }
        }));
    }

    @Override
    public void createTicket(boolean isShow, String loading, Map<String, String> params) {
        HttpRequestManager.getInstance(context).sendCreateTicketRequest(context, params, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                onRequestError(error);
            }

            @Override
            public void onSuccess(String success) {
                onCreateTicketSuccess(success);
            }
        }));
    }
}
