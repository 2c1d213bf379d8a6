// Stand-in for the ShareSDK sharing library's cn.sharesdk.wechat.friends.Wechat (sharing to
// WeChat chats): hands the content to that app (package com.tencent.mm) through ACTION_SEND;
// see cn.sharesdk.framework.Platform.
package cn.sharesdk.wechat.friends;

import android.content.Context;
import android.content.Intent;

import cn.sharesdk.framework.Platform;

public class Wechat extends Platform {

	public static final String NAME = "Wechat";

	public Wechat(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Intent buildShareIntent(String title, String text, String url) {
		return sendTo("com.tencent.mm", title, text);
	}
}
