// Stand-in for the ShareSDK sharing library's cn.sharesdk.sina.weibo.SinaWeibo (sharing to
// Sina Weibo): hands the content to that app (package com.sina.weibo) through ACTION_SEND;
// see cn.sharesdk.framework.Platform.
package cn.sharesdk.sina.weibo;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class SinaWeibo extends Platform {

	public static final String NAME = "SinaWeibo";

	public SinaWeibo(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Intent buildShareIntent(String title, String text, String url) {
		return sendTo("com.sina.weibo", title, text);
	}
}
