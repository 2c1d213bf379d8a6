/*
 * Result callbacks for the category list, document search, and failures.
 */
package com.cyvelix.internet.api;

/**
 * 帮助中心分类列表和文档搜索的返回结果
 */
public interface OnLoadHelpCenterDataListener {

    void onLoadResult(String success);

    void onLoadSearchResult(String success);

    void onError(String error);
}
