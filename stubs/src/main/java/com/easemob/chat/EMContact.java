// Stand-in for the chat SDK's com.easemob.chat.EMContact (a chat user: user name and nickname),
// written from the app's calls; the app's user classes extend it.
package com.easemob.chat;

public class EMContact {

	protected String username;
	protected String nick;

	public EMContact() {
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getNick() {
		return nick;
	}

	public void setNick(String nick) {
		this.nick = nick;
	}
}
