/*
 * Opens WebActivity and passes the URL in the bundle under the key "content".
 */
package net.quanotec.app.yodoosaas.util;

import android.os.Bundle;

import net.quanotec.app.base.BaseLifecycle;
import net.quanotec.app.yodoosaas.activity.WebActivity;

public class WebNavigator {

	public static void openWeb(BaseLifecycle activity, String url) {
		Bundle bundle = new Bundle();
		bundle.putString("content", url);
		activity.openActivity(WebActivity.class, bundle);
	}

}
