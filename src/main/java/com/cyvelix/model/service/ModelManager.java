/*
 * Turns server JSON text into model objects by reading each field through KFSDKEntityBuilder, so
 * missing fields become empty strings or 0. Malformed structure still throws JSONException to the
 * caller. Comments reuse the attachment parser for their nested arrays.
 */
package com.cyvelix.model.service;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.HelpCenterItem;
import com.cyvelix.model.Requester;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 把帮助中心服务端返回的JSON转成模型。
 * <ul>
 * <li>分类、分区、文章：{"id", "title"}</li>
 * <li>附件：{"id", "name", "content_url", "token"}</li>
 * <li>回复：{"id", "content", "author_name", "created", "attachments": [附件]}</li>
 * <li>工单：{"id", "title", "description", "status", "created"}</li>
 * </ul>
 * created是秒数。
 */
public class ModelManager {

    private static ModelManager instance;

    /**
     * The instance keeps no state, so sharing one is only about allocation.
     */
    public static synchronized ModelManager getInstance() {
        if (instance == null) {
            instance = new ModelManager();
        }
        return instance;
    }

    public List<HelpCenterItem> getHelpCenterItemList(String jsonArray) throws JSONException {
        // Throws JSONException when the text is not a JSON array.
        JSONArray array = new JSONArray(jsonArray);
        List<HelpCenterItem> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // getJSONObject throws when an element is not an object, so one bad element fails the
            // whole list.
            JSONObject item = array.getJSONObject(i);
            // The server's title field becomes the item's value.
            list.add(new HelpCenterItem(KFSDKEntityBuilder.safeGet(item, "id"), KFSDKEntityBuilder.safeGet(item, "title")));
        }
        return list;
    }

    public List<Attachment> buildAttachmentList(String jsonArray) throws JSONException {
        JSONArray array = new JSONArray(jsonArray);
        List<Attachment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(buildAttachment(array.getJSONObject(i)));
        }
        return list;
    }

    private Attachment buildAttachment(JSONObject item) {
        return new Attachment(KFSDKEntityBuilder.safeGet(item, "id"), KFSDKEntityBuilder.safeGet(item, "name"),
                KFSDKEntityBuilder.safeGet(item, "content_url"), KFSDKEntityBuilder.safeGet(item, "token"));
    }

    public List<Comment> getCommentList(JSONArray array) throws JSONException {
        List<Comment> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.getJSONObject(i);
            list.add(new Comment(KFSDKEntityBuilder.safeGet(item, "id"), KFSDKEntityBuilder.safeGet(item, "content"),
                    KFSDKEntityBuilder.safeGet(item, "author_name"), KFSDKEntityBuilder.safeLong(item, "created"),
                    buildAttachmentList(KFSDKEntityBuilder.safeArray(item, "attachments").toString())));
        }
        return list;
    }

    public Requester buildRequester(String json) throws JSONException {
        // Expects a single JSON object as text; a missing created field becomes 0.
        JSONObject item = new JSONObject(json);
        return new Requester(KFSDKEntityBuilder.safeGet(item, "id"), KFSDKEntityBuilder.safeGet(item, "title"),
                KFSDKEntityBuilder.safeGet(item, "description"), KFSDKEntityBuilder.safeGet(item, "status"),
                KFSDKEntityBuilder.safeLong(item, "created"));
    }
}
