package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class CredentialUtil {
	public static final class OnFileSavedListener {

		public static String getServerUrl() {
			return "https://www.service.example";
		}

		public static String getWebUrl() {
			return "https://www.service.example";
		}

	}

	public static final class current {
		public static String getWilddogUrl() {
			return "https://your-app-id.wilddogio.com";
		}
	}

	public static final class PasswordUtil {
		private static String appKey = "YOUR_ORG#YOUR_APP";
		private static String testAppKey = "YOUR_ORG#YOUR_TEST_APP";

		/**
		 * Reads EASEMOB_APPKEY from the manifest meta-data and stores it in both static keys. If
		 * the lookup throws, the previously held value is returned; a missing key yields null.
		 */
		public static String getAppKey(Context context) {
			try {
				ApplicationInfo appInfo = context.getPackageManager()
						.getApplicationInfo(context.getPackageName(),
								PackageManager.GET_META_DATA);

				// 从AndroidManifest中获取EASEMOB_APPKEY的值
				appKey = appInfo.metaData.getString("EASEMOB_APPKEY");

				testAppKey = appKey;

			} catch (Exception e) {
				e.printStackTrace();
			}

			return appKey;
		}


		public static String getTestPassword() {
			return "YOUR_PASSWORD";
		}

	}

	public static final class VersionInfo {
		public static String getAppInfo(Context context) {
			return PhoneUtils.getAppInfo(context);
		}
	}

}
