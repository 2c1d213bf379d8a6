// Stand-in for the chat SDK's com.easemob.util.DeviceUuidFactory (a stable id of this device),
// written from the app's calls. The id comes from ANDROID_ID where there is one, else it is random,
// and it is kept in the app's preferences so it stays the same.
package com.easemob.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;

import java.nio.charset.Charset;
import java.util.UUID;

public class DeviceUuidFactory {

	private static final String PREFS_FILE = "device_id.xml";
	private static final String PREFS_DEVICE_ID = "device_id";

	private final String uuid;

	public DeviceUuidFactory(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
		String id = prefs.getString(PREFS_DEVICE_ID, null);
		if (id == null) {
			String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			id = androidId != null && !androidId.isEmpty()
					? UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8"))).toString()
					: UUID.randomUUID().toString();
			prefs.edit().putString(PREFS_DEVICE_ID, id).commit();
		}
		uuid = id;
	}

	public String getDeviceUuid() {
		return uuid;
	}
}
