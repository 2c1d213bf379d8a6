/*
 * Result callbacks for the ticket detail screen; the reply callback also carries the list position
 * it belongs to.
 */
package com.cyvelix.internet.api;

/**
 * 工单详情：回复列表、回复工单、上传附件的返回结果
 */
public interface OnLoadFeedBackDetailsDataListener {

    void onRequestError(String error);

    void onLoadGetTicketReplyDetailData(String success);

    void onLoadUploadAttachmentData(String success);

    void onLoadReplyTicketData(String success, int position);
}
