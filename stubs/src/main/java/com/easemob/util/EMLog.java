// Stand-in for the chat SDK's com.easemob.util.EMLog (its logger), written from the app's calls;
// hands on to android.util.Log.
package com.easemob.util;

import android.util.Log;

public class EMLog {

	public static void d(String tag, String message) {
		Log.d(tag, message);
	}

	public static void e(String tag, String message) {
		Log.e(tag, message);
	}
}
