/*
 * Callbacks to the help-center category screen for list and search results, each carrying the next
 * page and items.
 */
package com.cyvelix.internet.presenter.response;

import com.cyvelix.model.HelpCenterItem;

import java.util.List;

/**
 * 帮助中心分类界面。code为0表示成功，否则message是错误信息
 */
public interface HelpCenterResponseAPI {

    void onSuccess(int code, String message, int nextPage, List<HelpCenterItem> list);

    void onSearchSuccess(int code, String message, int nextPage, List<HelpCenterItem> list);

    void onError();
}
