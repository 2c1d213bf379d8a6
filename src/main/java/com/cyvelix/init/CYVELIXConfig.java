/*
 * Enum singleton that is the host app's entry point. init first stores the user, then sends the
 * registration request and passes the server's text or error on to an optional callback.
 * startZaldaRixActivity opens the chat screen.
 */
package com.cyvelix.init;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.cyvelix.internet.HttpRequestManager;
import com.cyvelix.internet.api.HttpResultCallBack;
import com.cyvelix.internet.subscriber.HttpSubscriber;
import com.cyvelix.utils.SDKPreference;
import com.valvavia.cyvelix.ZaldaRixActivity;

/**
 * 帮助中心入口：保存用户参数并向帮助中心注册该用户，打开客服对话界面。
 */
public enum CYVELIXConfig {

    INSTANCE;

    /**
     * Keeps the user for every later request and registers it with the help service
     * (/sdkmobile/init/verify). The answer, or the error, goes to callBack when one is given.
     */
    public void init(Context context, UserInfo userInfo, final HttpResultCallBack callBack) {
        // Must come before the request: the request's common parameters are read back from
        // SDKPreference, so saving later would send the previous user or none.
        SDKPreference.saveUserInfo(context, userInfo);
        // isShow is false, so no loading dialog appears and any Context works, not only an
        // Activity.
        HttpRequestManager.getInstance(context).sendInitTicketUserRequest(context, new HttpSubscriber(context, false, null, new HttpResultCallBack() {
            @Override
            public void onSuccess(String result) {
                // callBack may be null, in which case the result is simply dropped.
                if (callBack != null) {
                    callBack.onSuccess(result);
                }
            }

            @Override
            public void onError(String error) {
                if (callBack != null) {
                    callBack.onError(error);
                }
            }
        }));
    }

    /**
     * 打开客服对话界面
     */
    public void startZaldaRixActivity(Activity activity) {
        activity.startActivity(new Intent(activity, ZaldaRixActivity.class));
    }
}
