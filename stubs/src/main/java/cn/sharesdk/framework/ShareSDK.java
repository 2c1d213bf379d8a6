// Stand-in for the ShareSDK sharing library's cn.sharesdk.framework.ShareSDK (set-up and the
// platforms by name). Sharing hands the content to the other app through Android: see Platform.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.system.text.ShortMessage;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import java.util.HashMap;
import java.util.Map;

public class ShareSDK {

	private static Context context;
	private static final Map<String, Platform> platforms = new HashMap<String, Platform>();

	/** The context shares start from; call before getPlatform. */
	public static synchronized void initSDK(Context context) {
		ShareSDK.context = context;
	}

	/** Forgets the platforms made so far, and what they held. */
	public static synchronized void deleteCache() {
		platforms.clear();
	}

	/** The platform of that name (e.g. Wechat.NAME), or null for a name this SDK does not know. */
	public static synchronized Platform getPlatform(String name) {
		Platform platform = platforms.get(name);
		if (platform == null) {
			if (Wechat.NAME.equals(name)) {
				platform = new Wechat(context);
			} else if (WechatMoments.NAME.equals(name)) {
				platform = new WechatMoments(context);
			} else if (QQ.NAME.equals(name)) {
				platform = new QQ(context);
			} else if (SinaWeibo.NAME.equals(name)) {
				platform = new SinaWeibo(context);
			} else if (ShortMessage.NAME.equals(name)) {
				platform = new ShortMessage(context);
			} else {
				// Only these five names give a platform here; ShareSDK itself also serves the
				// other platforms its set-up includes.
				return null;
			}
			platforms.put(name, platform);
		}
		return platform;
	}
}
