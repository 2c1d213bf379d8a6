// Stand-in for the chat SDK's com.easemob.chat.EMChatConfig (its environment setting), written from
// the app's calls.
package com.easemob.chat;

public class EMChatConfig {

	public enum EMEnvMode {
		/**
		 * Only the sandbox mode is here. The SDK's enum also has a production mode.
		 */
		EMSandboxMode
	}
}
