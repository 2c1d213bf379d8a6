// Stand-in for the chat SDK's com.easemob.chat.EMChatOptions (per-app chat settings), written from
// the app's calls. Read by EMChatManager and EMContactManager.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMChatOptions {

	private boolean acceptInvitationAlways;
	private boolean useRoster = true;
	private boolean requireAck = true;
	private boolean requireDeliveryAck = true;
	private int numberOfMessagesLoaded = 20;
	private boolean chatroomOwnerLeaveAllowed = true;
	private boolean notifyBySoundAndVibrate = true;
	private List<String> groupsOfNotificationDisabled;
	private boolean mobileNotifyEnabled = true;

	/** Friend requests are accepted without asking the user. */
	public synchronized void setAcceptInvitationAlways(boolean value) {
		acceptInvitationAlways = value;
	}

	synchronized boolean isAcceptInvitationAlways() {
		return acceptInvitationAlways;
	}

	/** Whether the chat server's friend roster is used; without it the contact list is empty. */
	public synchronized void setUseRoster(boolean value) {
		useRoster = value;
	}

	synchronized boolean isUseRoster() {
		return useRoster;
	}

	/** Read acks reach the sender only when set. */
	public synchronized void setRequireAck(boolean value) {
		requireAck = value;
	}

	synchronized boolean isRequireAck() {
		return requireAck;
	}

	/** Delivery acks reach the sender only when set. */
	public synchronized void setRequireDeliveryAck(boolean value) {
		requireDeliveryAck = value;
	}

	synchronized boolean isRequireDeliveryAck() {
		return requireDeliveryAck;
	}

	/** Kept for the app; this in-memory store always holds every message of a conversation. */
	public synchronized void setNumberOfMessagesLoaded(int value) {
		numberOfMessagesLoaded = value;
	}

	/**
	 * Stored and never read in this stub, so an owner may always leave a chat room here. In the
	 * SDK, a chat room owner may leave only when this is set.
	 */
	public synchronized void allowChatroomOwnerLeave(boolean value) {
		chatroomOwnerLeaveAllowed = value;
	}

	/** Kept for the app; notifications are raised by the app itself. */
	public synchronized void setNotifyBySoundAndVibrate(boolean value) {
		notifyBySoundAndVibrate = value;
	}

	/** Whether this phone is told of new messages; when not, every message is a silent one. */
	public synchronized boolean isMobileNotifyEnabled() {
		return mobileNotifyEnabled;
	}

	public synchronized void setMobileNotifyEnabled(boolean enabled) {
		mobileNotifyEnabled = enabled;
	}

	public synchronized void setGroupsOfNotificationDisabled(List<String> groupIds) {
		groupsOfNotificationDisabled = groupIds == null ? null : new ArrayList<String>(groupIds);
	}

	public synchronized List<String> getGroupsOfNotificationDisabled() {
		return groupsOfNotificationDisabled;
	}
}
