package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class CredentialUtil {
	/**
	 * The server's address. The code's URL is the default; another host is set with
	 * {@link #setServerUrl(String)} or the system property "yodoo.server.url" (the setter wins),
	 * and then serves both the API and the web pages. BaseHttpApi reads the URL once, when it
	 * loads, so the setting must come before the first API call.
	 */
	public static final class Server {

		public static final String SERVER_URL_PROPERTY = "yodoo.server.url";

		private static volatile String serverUrl;

		/**
		 * Points the app at another host, for example "http://127.0.0.1:8080"; null goes back to
		 * the property or the default.
		 */
		public static void setServerUrl(String url) {
			serverUrl = url;
		}

		/**
		 * The host set by setServerUrl or the system property, without a trailing "/", or null.
		 */
		private static String getOverride() {
			String url = serverUrl;
			if (url == null || url.trim().length() == 0) {
				url = System.getProperty(SERVER_URL_PROPERTY);
			}
			if (url == null || url.trim().length() == 0) {
				return null;
			}
			url = url.trim();
			while (url.endsWith("/")) {
				url = url.substring(0, url.length() - 1);
			}
			return url;
		}

		public static String getServerUrl() {
			String url = getOverride();
			return url != null ? url : "https://www.service.example";
		}

		public static String getWebUrl() {
			String url = getOverride();
			return url != null ? url : "https://www.service.example";
		}

		/**
		 * A partner's web page (the travel agency's sign-on): with another host set, the same path
		 * on that host, which then stands in for the partner; else the partner's own address.
		 */
		public static String getPartnerUrl(String url) {
			String host = getOverride();
			return host == null ? url : host + url.substring(url.indexOf('/', url.indexOf("//") + 2));
		}

	}

	public static final class Wilddog {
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
