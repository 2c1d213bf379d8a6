// Stand-in for the ShareSDK sharing library's cn.sharesdk.tencent.qq.QQ (sharing to
// QQ): hands the content to that app (package com.tencent.mobileqq) through ACTION_SEND;
// see cn.sharesdk.framework.Platform.
package cn.sharesdk.tencent.qq;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {

	public static final String NAME = "QQ";

	public QQ(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Intent buildShareIntent(String title, String text, String url) {
		return sendTo("com.tencent.mobileqq", title, text);
	}
}
