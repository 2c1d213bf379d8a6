// Stand-in for the chat SDK's com.easemob.chat.EMContactListener (friend roster changes), written
// from the app's calls. Called on the main looper.
package com.easemob.chat;

import java.util.List;

public interface EMContactListener {

	void onContactAdded(List<String> usernameList);

	void onContactDeleted(List<String> usernameList);

	void onContactInvited(String username, String reason);

	void onContactAgreed(String username);

	void onContactRefused(String username);
}
