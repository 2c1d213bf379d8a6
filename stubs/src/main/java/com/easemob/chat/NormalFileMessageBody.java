// Stand-in for the chat SDK's com.easemob.chat.NormalFileMessageBody (any file), written from the
// app's calls.
package com.easemob.chat;

import java.io.File;

public class NormalFileMessageBody extends FileMessageBody {

	public NormalFileMessageBody(File file) {
		super(file);
	}
}
