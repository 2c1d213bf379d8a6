// Stand-in for the Alibaba Cloud push SDK's com.alibaba.sdk.android.push.CloudPushService (this
// device's registration with the push service). See noonesdk.PushServiceFactory.
package com.alibaba.sdk.android.push;

import android.content.Context;

public interface CloudPushService {

	/** Registers this device; the callback hears the outcome on the main thread. */
	void register(Context context, CommonCallback callback);

	/** The id the push service knows this device by, null before register succeeded. */
	String getDeviceId();
}
