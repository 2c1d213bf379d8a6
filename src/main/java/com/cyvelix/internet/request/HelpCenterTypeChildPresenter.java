/*
 * Requests for the article list: articles of one forum, all articles paged, or a search by query.
 */
package com.cyvelix.internet.request;

/**
 * 帮助中心文章列表
 */
public interface HelpCenterTypeChildPresenter {

    void getTicketPostByID(boolean isShow, String loading, String forumId, int page, int perPage);

    void getTicketPostList(boolean isShow, String loading, int page, int perPage);

    void searchDocument(boolean isShow, String loading, String query);
}
