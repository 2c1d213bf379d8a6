// Stand-in for the DiDi ride-hailing open SDK's com.sdu.didi.openapi.DIOpenSDK, under the names
// the app calls (registerApp, showDDPage). The SDK registers the app with DiDi and opens DiDi's
// own ride pages, which are another company's service and can't be had here: registration is
// kept, and opening the pages logs the request instead.
package com.sdu.didi.openapi;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;

public class DIOpenSDK {

	private static final String TAG = "DIOpenSDK";

	private static String appId;
	private static String appSecret;

	/** Registers the app with its DiDi app id and secret. */
	public static synchronized void registerApp(Context context, String appId, String appSecret) {
		DIOpenSDK.appId = appId;
		DIOpenSDK.appSecret = appSecret;
	}

	/**
	 * Opens DiDi's ride page for the user the params name ("appid", "secret", "phone"). Returns
	 * false when the app has not registered first.
	 */
	public static synchronized boolean showDDPage(Context context, HashMap<String, String> params) {
		if (appId == null || appSecret == null) {
			Log.w(TAG, "DiDi page asked for before the app registered");
			return false;
		}
		Log.i(TAG, "DiDi ride page is not available here; asked for phone " + params.get("phone"));
		return true;
	}
}
