// Stand-in for the ShareSDK sharing library's cn.sharesdk.framework.Platform (one app to share to).
// share() hands the content to that app through an Android intent: ACTION_SEND for the apps named by
// their package, a text message for ShortMessage. The listener then hears, on the main thread,
// onComplete once the intent has gone out, or onError when no app on the device takes it.
package cn.sharesdk.framework;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashMap;

public abstract class Platform {

	public static final int SHARE_TEXT = 1;
	public static final int SHARE_WEBPAGE = 4;
	public static final int ACTION_SHARE = 9;

	/** What to share; each platform uses the fields it can carry. */
	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private String imageUrl;
		private String imagePath;
		private String site;
		private String siteUrl;
		private String url;
		private int shareType = SHARE_TEXT;

		public void setTitle(String title) {
			this.title = title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public void setImageUrl(String imageUrl) {
			this.imageUrl = imageUrl;
		}

		public void setImagePath(String imagePath) {
			this.imagePath = imagePath;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}
	}

	private final Context context;
	private PlatformActionListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());

	protected Platform(Context context) {
		this.context = context;
	}

	public abstract String getName();

	/** The intent that carries the content to this platform's app. */
	protected abstract Intent buildShareIntent(String title, String text, String url);

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	public void share(ShareParams params) {
		String url = !TextUtils.isEmpty(params.url) ? params.url : params.titleUrl;
		String text = params.text == null ? "" : params.text;
		// The address travels after the text, unless the text holds it already.
		if (!TextUtils.isEmpty(url) && !text.contains(url)) {
			text = TextUtils.isEmpty(text) ? url : text + " " + url;
		}
		// Image, site and share type are stored in ShareParams but never read here, while ShareSDK
		// passes them on to platforms that carry images or web pages.
		Intent intent = buildShareIntent(params.title, text, url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		final PlatformActionListener target = listener;
		try {
			context.startActivity(intent);
			final HashMap<String, Object> result = new HashMap<String, Object>();
			result.put("title", params.title);
			result.put("text", text);
			result.put("url", url);
			// onCancel is never called here, and onComplete does not wait for the other app;
			// ShareSDK itself reports the platform's own outcome, a cancel included.
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (target != null) {
						target.onComplete(Platform.this, ACTION_SHARE, result);
					}
				}
			});
		} catch (final ActivityNotFoundException e) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					if (target != null) {
						target.onError(Platform.this, ACTION_SHARE, e);
					}
				}
			});
		}
	}

	/** ACTION_SEND of the text to the app with that package. */
	protected static Intent sendTo(String appPackage, String title, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.setPackage(appPackage);
		if (title != null) {
			intent.putExtra(Intent.EXTRA_SUBJECT, title);
			intent.putExtra(Intent.EXTRA_TITLE, title);
		}
		intent.putExtra(Intent.EXTRA_TEXT, text);
		return intent;
	}
}
