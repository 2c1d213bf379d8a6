// Stand-in for the iFlytek speech SDK's com.iflytek.cloud.SpeechUtility (set-up of the speech
// service with the app's id). The speech service itself can't be reached here: see SpeechRecognizer.
package com.iflytek.cloud;

import android.content.Context;

public class SpeechUtility {

	private static SpeechUtility utility;

	private final Context context;
	private final String params;

	private SpeechUtility(Context context, String params) {
		this.context = context;
		this.params = params;
	}

	/** params: "key=value" pairs separated by ',', e.g. "appid=12345678". */
	public static synchronized SpeechUtility createUtility(Context context, String params) {
		Context appContext = context.getApplicationContext();
		utility = new SpeechUtility(appContext != null ? appContext : context, params);
		return utility;
	}

	static synchronized SpeechUtility getUtility() {
		return utility;
	}
}
