/*
 * Callbacks to the create-ticket screen: the create result, uploaded attachments, and request
 * failure.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.Attachment;

import java.util.List;

/**
 * 创建工单界面。code为0表示成功，否则message是错误信息
 */
public interface FeedBackResponseAPI {

    void loadCreateTicketData(int code, String message);

    void loadUploadAttachmentData(int code, String message, List<Attachment> attachments);

    void onError();
}
