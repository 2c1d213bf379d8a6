/*
 * Base for presenters: the context plus the result code and message of the most recent response.
 */
package com.cyvelix.internet.presenter.contact;

import android.content.Context;

/**
 * 各presenter共用：context和最近一次返回的结果码、信息
 */
public class BaseContact {

    protected Context context;
    protected int resultCode;
    protected String resultMessage;

    public BaseContact(Context context) {
        this.context = context;
    }
}
