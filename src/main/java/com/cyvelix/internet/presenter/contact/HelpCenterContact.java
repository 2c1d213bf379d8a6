/*
 * Loads the help center's category list and runs document searches, passing each JSON reply to the
 * HelpCenterResponseAPI given at construction. Both requests go through HttpRequestManager with an
 * HttpSubscriber whose anonymous callback sends success bodies to onLoadResult or
 * onLoadSearchResult and failures to onError. The two parse methods differ only in the array they
 * read (categories or posts) and the response method they call. Both write BaseContact's
 * resultCode and resultMessage fields.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.api.OnLoadHelpCenterDataListener;
import com.cyvelix.internet.presenter.response.HelpCenterResponseAPI;
import com.cyvelix.internet.request.HelpCenterPresenter;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.service.KFSDKEntityBuilder;
import com.cyvelix.model.service.ModelManager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HelpCenterContact extends BaseContact implements OnLoadHelpCenterDataListener, HelpCenterPresenter {
    private HelpCenterResponseAPI helpCenterResponseAPI;

    public HelpCenterContact(Context context, HelpCenterResponseAPI responseAPI) {
        super(context);
        this.helpCenterResponseAPI = responseAPI;
    }

    @Override
    public void onLoadResult(String success) {
        try {
            int allCount = 0;
            JSONObject jObject = new JSONObject(success);
            List<HelpCenterItem> list = new ArrayList<>();
            if (jObject.has("error")) {
                resultCode = jObject.getInt("error");
                // getString throws when an error reply lacks a message key, and the broad catch
                // then swallows it, so no callback reaches the view.
                resultMessage = jObject.getString("message");
            } else {
                // The array is turned back into text because getHelpCenterItemList takes a JSON
                // string. allCount is taken from next_page, not from the list size.
                JSONArray array = jObject.getJSONArray("categories");
                list.addAll(ModelManager.getInstance().getHelpCenterItemList(array.toString()));
                resultCode = 0;
                allCount = KFSDKEntityBuilder.safeInt(jObject, "next_page");
            }
            if (helpCenterResponseAPI != null) {
                helpCenterResponseAPI.onSuccess(resultCode, resultMessage, allCount, list);
            }
        } catch (Exception e) {
            // Any exception during parsing, including one from ModelManager, is only logged, and
            // the view gets neither onSuccess nor onError.
            e.printStackTrace();
        }
    }

    @Override
    public void onError(String error) {
        // The error text is not forwarded to the view.
        if (helpCenterResponseAPI != null) {
            helpCenterResponseAPI.onError();
        }
    }

    @Override
    public void onLoadSearchResult(String success) {
        try {
            int allCount = 0;
            JSONObject jObject = new JSONObject(success);
            List<HelpCenterItem> list = new ArrayList<>();
            if (jObject.has("error")) {
                resultCode = jObject.getInt("error");
                resultMessage = jObject.getString("message");
            } else {
                // Search replies carry posts rather than categories but map to the same
                // HelpCenterItem list. They go to onSearchSuccess so the view can tell them apart
                // from the category list.
                JSONArray array = jObject.getJSONArray("posts");
                list.addAll(ModelManager.getInstance().getHelpCenterItemList(array.toString()));
                resultCode = 0;
                allCount = KFSDKEntityBuilder.safeInt(jObject, "next_page");
            }
            if (helpCenterResponseAPI != null) {
                helpCenterResponseAPI.onSearchSuccess(resultCode, resultMessage, allCount, list);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void getTicketCategoriesList(boolean isShow, String loading, int page, int perPage) {
        HttpRequestManager.getInstance(context).sendGetTicketCategoriesListRequest(context, page, perPage, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                // Qualified with HelpCenterContact.this because an unqualified onError inside the
                // anonymous HttpResultCallBack would call that callback's own onError and recurse
                // without end.
                HelpCenterContact.this.onError(error);
            }

            @Override
            public void onSuccess(String success) {
                onLoadResult(success);
            }
        }));
    }

    @Override
    public void searchDocument(boolean isShow, String loading, String searchKey) {
        HttpRequestManager.getInstance(context).sendSearchDocumentRequest(context, searchKey, new HttpSubscriber(context, isShow, loading, new HttpResultCallBack() {
            @Override
            public void onError(String error) {
                // Qualified for the same reason as in getTicketCategoriesList.
                HelpCenterContact.this.onError(error);
            }

            @Override
            public void onSuccess(String success) {
                onLoadSearchResult(success);
            }
        }));
    }
}
