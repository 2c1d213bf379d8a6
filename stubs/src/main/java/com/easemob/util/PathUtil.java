// Stand-in for the chat SDK's com.easemob.util.PathUtil (where chat files are kept), written from
// the app's calls. Pictures go to chat/image under the app's files folder.
package com.easemob.util;

import android.content.Context;

import com.easemob.chat.EMChat;

import java.io.File;

public class PathUtil {

	private static final PathUtil instance = new PathUtil();

	public static PathUtil getInstance() {
		return instance;
	}

	public File getImagePath() {
		Context context = EMChat.getInstance().getAppContext();
		File base = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"));
		File dir = new File(base, "chat" + File.separator + "image");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
