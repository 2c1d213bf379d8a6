// Stand-in for the chat SDK's com.easemob.chat.CmdMessageBody (a command message: an action handed
// to the receiver's listeners, not kept in conversations), written from the app's calls.
package com.easemob.chat;

public class CmdMessageBody extends MessageBody {

	public String action;

	public CmdMessageBody(String action) {
		this.action = action;
	}

	@Override
	public String toString() {
		return "cmd:\"" + action + "\"";
	}
}
