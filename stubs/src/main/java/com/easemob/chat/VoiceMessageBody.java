// Stand-in for the chat SDK's com.easemob.chat.VoiceMessageBody (a voice recording and its length
// in seconds), written from the app's calls.
package com.easemob.chat;

import java.io.File;

public class VoiceMessageBody extends FileMessageBody {

	private final int length;

	public VoiceMessageBody(File voiceFile, int length) {
		super(voiceFile);
		this.length = length;
	}

	public int getLength() {
		return length;
	}
}
