// Stand-in for the chat SDK's com.easemob.EMEventListener (new messages, offline messages, command
// messages and acks), written from the app's calls. Called on the main looper.
package com.easemob;

public interface EMEventListener {

	void onEvent(EMNotifierEvent event);
}
