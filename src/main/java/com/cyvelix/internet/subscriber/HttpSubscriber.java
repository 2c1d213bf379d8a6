/*
 * Wraps one request's callback with an optional loading dialog. HttpRequestManager calls onStart
 * before sending, then exactly one of onSuccess or onError. Both close the dialog first and then
 * forward the text to the callback when one was given.
 */
package com.cyvelix.internet.subscriber;

import android.app.Activity;
import android.content.Context;

import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.view.ChatProgressDialogView;

/**
 * 一次请求的订阅者：请求开始时按需显示加载框，结束时关闭加载框并把结果交给回调
 */
public class HttpSubscriber {

    private Context context;
    private boolean isShow;
    private String loading;
    private HttpResultCallBack callBack;
    /**
     * Non-null only while a dialog is showing; dismiss resets it.
     */
    private ChatProgressDialogView dialog;

    public HttpSubscriber(Context context, boolean isShow, String loading, HttpResultCallBack callBack) {
        this.context = context;
        this.isShow = isShow;
        this.loading = loading;
        this.callBack = callBack;
    }

    public void onStart() {
        // A dialog needs an Activity window, and one that is finishing is skipped so nothing is
        // shown on a window that is going away.
        if (isShow && context instanceof Activity && !((Activity) context).isFinishing()) {
            dialog = new ChatProgressDialogView(context).setText(loading);
            dialog.show();
        }
    }

    public void onSuccess(String result) {
        // Dismissing before the callback means the dialog is already gone by the time the caller
        // opens another screen or shows an error.
        dismiss();
        if (callBack != null) {
            callBack.onSuccess(result);
        }
    }

    public void onError(String error) {
        dismiss();
        if (callBack != null) {
            callBack.onError(error);
        }
    }

    private void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
            // Cleared so a second call does nothing.
            dialog = null;
        }
    }
}
