/*
 * Result callbacks for creating a ticket and uploading an attachment.
 */
package com.cyvelix.internet.api;

/**
 * 创建工单、上传附件的返回结果
 */
public interface OnLoadFeedBackListener {

    void onRequestError(String error);

    void onCreateTicketSuccess(String success);

    void onUploadAttachment(String success);
}
