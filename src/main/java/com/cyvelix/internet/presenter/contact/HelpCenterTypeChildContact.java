/*
 * Loads post lists for a help-center sub-page: a document search, the posts of one forum, or all
 * posts. The class implements HttpResultCallBack itself and passes this to every HttpSubscriber,
 * so all three requests share one parse path that expects a posts array. Every reply is reported
 * through the same onSuccess, so the HelpCenterTypeChildResponseAPI cannot tell which request
 * answered. Parse results are written to BaseContact's resultCode and resultMessage.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.presenter.response.HelpCenterTypeChildResponseAPI;
import com.cyvelix.internet.request.HelpCenterTypeChildPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterTypeChildContact extends BaseContact implements HttpResultCallBack, HelpCenterTypeChildPresenter {

    private HelpCenterTypeChildResponseAPI responseAPI;

    public HelpCenterTypeChildContact(Context context, HelpCenterTypeChildResponseAPI responseAPI) {
        super(context);
        this.responseAPI = responseAPI;
    }

    /**
     * Takes no error text, so a failure reaches the view as a bare onError.
     */
    private void onRequestError() {
        if (responseAPI != null) {
            responseAPI.onError();
        }
    }

    private void onRequestSuccess(String success) {
        try {
            int allCount = 0;
            JSONObject jObject = new JSONObject(success);
            List<HelpCenterItem> list = new ArrayList<>();
            if (jObject.has("error")) {
                resultCode = jObject.getInt("error");
                // An error reply needs a message key: without one getString throws, and the catch
                // skips the callback.
                resultMessage = jObject.getString("message");
            } else {
                // Every request sent from here must return a posts array, and allCount is the
                // next_page value.
                JSONArray array = jObject.getJSONArray("posts");
                list.addAll(ModelManager.getInstance().getHelpCenterItemList(array.toString()));
                resultCode = 0;
                allCount = KFSDKEntityBuilder.safeInt(jObject, "next_page");
            }
            if (responseAPI != null) {
                responseAPI.onSuccess(resultCode, resultMessage, allCount, list);
            }
        } catch (Exception e) {
            // A parse failure is only logged, and the view receives no callback for that reply.
            e.printStackTrace();
        }
    }


    @Override
    public void searchDocument(boolean isShow, String loading, String query) {
        // Passing this routes the reply to onSuccess or onError below, which are shared with the
        // other two requests.
        HttpRequestManager.getInstance(context).sendSearchDocumentRequest(context, query, new HttpSubscriber(context, isShow, loading, this));
    }


    @Override
    public void getTicketPostByID(boolean isShow, String loading, String forumId, int page, int perPage) {
        // forumId, page and perPage are passed through unchanged.
        HttpRequestManager.getInstance(context).sendGetTicketPostByIDRequest(context, forumId, page, perPage, new HttpSubscriber(context, isShow, loading, this));
    }

    @Override
    public void getTicketPostList(boolean isShow, String loading, int page, int perPage) {
        HttpRequestManager.getInstance(context).sendGetTicketPostListRequest(context, page, perPage, new HttpSubscriber(context, isShow, loading, this));
    }

    @Override
    public void onError(String error) {
        onRequestError();
    }

    @Override
    public void onSuccess(String success) {
        onRequestSuccess(success);
    }
}
