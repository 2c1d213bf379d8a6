/*
 * Requests for the category screen: one page of categories, or a document search.
 */
package com.cyvelix.internet.request;

/**
 * 帮助中心分类
 */
public interface HelpCenterPresenter {

    void getTicketCategoriesList(boolean isShow, String loading, int page, int perPage);

    void searchDocument(boolean isShow, String loading, String searchKey);
}
