// Stand-in for the chat SDK's com.easemob.util.TextFormater (file sizes for display), written from
// the app's calls.
package com.easemob.util;

import java.text.DecimalFormat;

public class TextFormater {

	/** e.g. 512 -> "512B", 2048 -> "2.00KB", 3145728 -> "3.00MB". */
	public static String getDataSize(long size) {
		DecimalFormat format = new DecimalFormat("0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024L * 1024) {
			return format.format(size / 1024f) + "KB";
		} else if (size < 1024L * 1024 * 1024) {
			return format.format(size / 1024f / 1024f) + "MB";
		}
		return format.format(size / 1024f / 1024f / 1024f) + "GB";
	}
}
