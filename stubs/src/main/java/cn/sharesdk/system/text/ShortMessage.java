// Stand-in for the ShareSDK sharing library's cn.sharesdk.system.text.ShortMessage (sharing by text
// message): opens the device's messaging app with the text; see cn.sharesdk.framework.Platform.
package cn.sharesdk.system.text;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.Platform;

public class ShortMessage extends Platform {

	public static final String NAME = "ShortMessage";

	public ShortMessage(Context context) {
		super(context);
	}

	@Override
	public String getName() {
		return NAME;
	}

	@Override
	protected Intent buildShareIntent(String title, String text, String url) {
		Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
		intent.putExtra("sms_body", text);
		return intent;
	}
}
