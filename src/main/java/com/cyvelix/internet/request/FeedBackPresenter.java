/*
 * Requests for the create-ticket screen, each with optional loading dialog text.
 */
package com.cyvelix.internet.request;

import java.io.File;
import java.util.Map;

/**
 * 创建工单
 */
public interface FeedBackPresenter {

    void createTicket(boolean isShow, String loading, Map<String, String> params);

    void uploadAttachment(boolean isShow, String loading, File file);
}
