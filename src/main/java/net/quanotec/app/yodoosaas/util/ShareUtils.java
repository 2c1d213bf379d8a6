/*
 * Shares content through ShareSDK. Each share method initialises the SDK and clears its cache,
 * then fills ShareParams. It picks the platform by name, attaches one shared listener, starts the
 * share, and switches off AppUtils' lock check. The listener switches the check back on when the
 * share completes, fails or is cancelled. share and copy apply this to the app's own web URL.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.yodoo.fkb.brcc.android.R;

import java.util.HashMap;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.BaseActivity;

public class ShareUtils {

	/**
	 * All shares use this single static listener, and each of its three callbacks re-enables the
	 * lock check.
	 */
	private static PlatformActionListener shareListener = new PlatformActionListener() {
		@Override
		public void onError(Platform arg0, int arg1, Throwable arg2) {
			arg2.printStackTrace();
			AppUtils.setLockCheckEnabled(true);
		}

		@Override
		public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
			// 分享成功
			AppUtils.setLockCheckEnabled(true);
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// 取消分享
			AppUtils.setLockCheckEnabled(true);
		}
	};

	public static void shareWithSdk(Context context, String title, String text, String url, String name) {
		shareToPlatform(context, title, text, url, name);
	}

	/**
	 * Puts the URL on the clipboard through NetworkUtil, then shows a confirmation toast.
	 */
	public static void copy(BaseActivity context, String url) {
		NetworkUtil.copy(url, context);
		context.showToast(R.string.toast_copied);
	}

	/**
	 * The name argument is the ShareSDK platform name and must be non-null. The url serves as
	 * title link, image URL, site URL and link.
	 */
	public static void shareToPlatform(Context context, String title, String text, String url, String name) {
		ShareSDK.initSDK(context);
		ShareSDK.deleteCache();
		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(title);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(text);
		sp.setImageUrl(url);
		sp.setImagePath("");
		sp.setSite(context.getString(com.cyvelix.library.R.string.app_name));
		sp.setSiteUrl(url);
		sp.setUrl(url);

		// 配置不同平台的分享参数
		if (name.equals(Wechat.NAME) || name.equals(WechatMoments.NAME)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		Platform platform = ShareSDK.getPlatform(name);
		platform.setPlatformActionListener(shareListener);
		platform.share(sp);

		// The lock check stays off until one of the listener callbacks runs.
		AppUtils.setLockCheckEnabled(false);
	}

	public static void shareWithDefaultTitle(Context context, String name, String url, String imageUrl, String icon) {

		// Passing null text makes shareWebPage fall back to the default share text.
		shareWebPage(context, name, null, url, imageUrl, icon);
	}

	/**
	 * Here icon is the platform name and name is the title. An empty title or text falls back to
	 * string resources.
	 */
	public static void shareWebPage(Context context, String name, String text, String url, String imageUrl, String icon) {

		ShareSDK.initSDK(context);
		ShareSDK.deleteCache();

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(TextUtils.isEmpty(name) ? context.getString(R.string.share_title) : name);
		sp.setTitleUrl(url); // 标题的超链接
		sp.setText(TextUtils.isEmpty(text) ? context.getString(R.string.qrcode_shar_txt) : text);
		sp.setImageUrl(imageUrl);
		sp.setImagePath("");

		sp.setSite(context.getString(com.cyvelix.library.R.string.app_name));
		sp.setSiteUrl(url);

		sp.setUrl(url);

		// 配置不同平台的分享参数
		if (icon.equals(Wechat.NAME) || icon.equals(WechatMoments.NAME)) {
			sp.setShareType(Platform.SHARE_WEBPAGE);
		}

		Platform platform = ShareSDK.getPlatform(icon);
		platform.setPlatformActionListener(shareListener);
		platform.share(sp);

		AppUtils.setLockCheckEnabled(false);
	}

	public static void shareByShortMessage(Context context, String name, String text, String url) {

		ShareSDK.initSDK(context);
		ShareSDK.deleteCache();

		Platform.ShareParams sp = new Platform.ShareParams();
		sp.setTitle(TextUtils.isEmpty(name) ? context.getString(R.string.share_title) : name);
		sp.setTitleUrl(url); // 标题的超链接
		// The default SMS text is built from name (the inviter's nickname, which the callers pass)
		// and url.
		sp.setText(TextUtils.isEmpty(text) ? context.getString(R.string.lable_share_short_message_model, name, url) : text);
		sp.setImagePath("");

		sp.setSite(context.getString(com.cyvelix.library.R.string.app_name));
		sp.setSiteUrl(url);

		sp.setUrl(url);

		// This method always shares by SMS and sets no image URL.
		Platform platform = ShareSDK.getPlatform(ShortMessage.NAME);
		platform.setPlatformActionListener(shareListener);
		platform.share(sp);

		AppUtils.setLockCheckEnabled(false);
	}

	/**
	 * 把本应用推荐给朋友：分享应用的网址到 platform（ShareSDK 的平台名）
	 */
	public static void share(Context context, String platform) {
		String url = CredentialUtil.Server.getWebUrl();
		if (ShortMessage.NAME.equals(platform)) {
			// The nickname becomes the SMS title and is also placed in the default text.
			shareByShortMessage(context, YodooApplication.getInstance().getCurrentUser().getNickname(), null, url);
		} else {
			// Sina Weibo gets its own image URL resource, and all other platforms share one.
			String imageUrl = context.getString(SinaWeibo.NAME.equals(platform)
					? R.string.share_sina_image_url : R.string.share_image_url);
			shareWithDefaultTitle(context, null, url, imageUrl, platform);
		}
	}

	/**
	 * 复制本应用的网址
	 */
	public static void copy(BaseActivity context) {
		// Copies the same web URL that share uses.
		copy(context, CredentialUtil.Server.getWebUrl());
	}

}
