// Part of the stand-in for the AMap search SDK (com.amap.api.services): the SDK answers its
// listeners later, on the main thread; so does this stand-in.
package com.amap.api.services.core;

import android.os.Handler;
import android.os.Looper;

public final class SearchCallbacks {

	/** Code of a search that went through (this SDK generation answers 0 for success). */
	public static final int SUCCESS = 0;

	private static Handler handler;

	private SearchCallbacks() {
	}

	public static synchronized void post(Runnable callback) {
		if (handler == null) {
			handler = new Handler(Looper.getMainLooper());
		}
		handler.post(callback);
	}
}
