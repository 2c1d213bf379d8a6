// Stand-in for the chat SDK's com.easemob.EMConnectionListener (connection state of the chat
// session), written from the app's calls. Called on the main looper.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
