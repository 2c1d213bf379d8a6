/*
 * Result callback: the server's text on success, or a failure reason.
 */
package com.cyvelix.internet.api;

/**
 * 请求结果回调：onSuccess收到服务端返回的文本，onError收到失败原因。在主线程回调
 */
public interface HttpResultCallBack {

    void onSuccess(String result);

    void onError(String error);
}
