/*
 * Reads Android system properties by running getprop, and reports MIUI when its version-name
 * property is non-empty.
 */
package net.quanotec.app.yodoosaas.util;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class SystemPropUtils {
	public static boolean isMiui() {
		boolean isMiui = false;
		try {
			String Super = SystemPropUtils.getSystemProperty("ro.miui.ui.version.name");
			// No output, an empty line or any exception all give false.
			if (!TextUtils.isEmpty(Super)) {
				isMiui = true;
			}
		} catch (Exception e) {

		}
		return isMiui;
	}

	public static String getSystemProperty(String key) throws IOException {
		Process process = Runtime.getRuntime().exec("getprop " + key);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()), 1024);
		// Only the first line of output is returned, or null when there is none.
		String line = bufferedReader.readLine();
		bufferedReader.close();
		return line;
	}

}
