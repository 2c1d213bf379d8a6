// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.noonesdk.PushServiceFactory
// (the push service can't be reached here). Its service registers the device locally: the device
// id is made once per installation, kept in the app's preferences, and handed to the callback.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;

import java.util.UUID;

public class PushServiceFactory {

	private static final String PREFS = "cloud_push_service";
	private static final String KEY_DEVICE_ID = "device_id";

	private static LocalPushService service;

	public static synchronized void init(Context context) {
		if (service == null) {
			service = new LocalPushService();
		}
	}

	/** Call init first; before it this returns null. */
	public static synchronized CloudPushService getCloudPushService() {
		return service;
	}

	private static class LocalPushService implements CloudPushService {

		private volatile String deviceId;

		@Override
		public void register(Context context, final CommonCallback callback) {
			// register never reaches a server and so never calls onFailed, unlike the Alibaba
			// Cloud SDK, which reports a failed registration there.
			SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
			String id = prefs.getString(KEY_DEVICE_ID, null);
			if (id == null) {
				id = UUID.randomUUID().toString().replace("-", "");
				prefs.edit().putString(KEY_DEVICE_ID, id).apply();
			}
			deviceId = id;
			if (callback != null) {
				final String response = "register success, deviceId: " + id;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						callback.onSuccess(response);
					}
				});
			}
		}

		@Override
		public String getDeviceId() {
			return deviceId;
		}
	}
}
