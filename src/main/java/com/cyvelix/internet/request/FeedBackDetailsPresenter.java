/*
 * Requests for the ticket detail screen. isShow and loading choose whether a dialog with that text
 * appears while each request runs.
 */
package com.cyvelix.internet.request;

import java.io.File;
import java.util.Map;

/**
 * 工单详情
 */
public interface FeedBackDetailsPresenter {

    void getTicketReplyDetail(boolean isShow, String loading, String ticketId, int page, int per_page);

    void replyTicket(boolean isShow, String loading, int position, Map<String, String> params);

    void uploadAttachment(boolean isShow, String loading, File file);
}
