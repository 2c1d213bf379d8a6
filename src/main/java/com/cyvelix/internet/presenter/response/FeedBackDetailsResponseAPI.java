/*
 * Callbacks to the ticket detail screen, one per request result, plus onError for failed requests.
 * Each result carries the code and message alongside the parsed models.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.Attachment;
import com.cyvelix.model.Comment;
import com.cyvelix.model.Requester;

import java.util.List;

/**
 * 工单详情界面。code为0表示成功，否则message是错误信息
 */
public interface FeedBackDetailsResponseAPI {

    /**
     * @param nextPage 服务端的next_page，用于分页
     */
    void loadTicketReplyDetailData(int code, String message, int nextPage, List<Comment> comments, Requester requester);

    /**
     * position echoes the value given to replyTicket, so the screen can update that row.
     */
    void loadReplyTicketData(int code, String message, int position, Requester requester);

    void loadUploadAttachmentData(int code, String message, List<Attachment> attachments);

    void onError();
}
