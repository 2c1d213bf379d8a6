// Stand-in for the chat SDK's com.easemob.chat.FileMessageBody (content kept in a file: a local
// copy and the server's copy), written from the app's calls.
package com.easemob.chat;

import java.io.File;
import java.util.UUID;

public abstract class FileMessageBody extends MessageBody {

	String fileName;
	String localUrl;
	String remoteUrl;
	String secret;

	FileMessageBody(File file) {
		this.fileName = file.getName();
		this.localUrl = file.getAbsolutePath();
	}

	public String getFileName() {
		return fileName;
	}

	public String getLocalUrl() {
		return localUrl;
	}

	public String getRemoteUrl() {
		return remoteUrl;
	}

	public String getSecret() {
		return secret;
	}

	/**
	 * The in-process server keeps the file where the sender has it, so the server's copy is that
	 * file's URL; downloadFile fetches it from there.
	 */
	synchronized void upload() {
		if (remoteUrl == null && localUrl != null && new File(localUrl).isFile()) {
			remoteUrl = new File(localUrl).toURI().toString();
			secret = UUID.randomUUID().toString();
		}
	}

	@Override
	public String toString() {
		return getClass().getSimpleName() + ":" + fileName + ",localUrl:" + localUrl + ",remoteUrl:" + remoteUrl;
	}
}
