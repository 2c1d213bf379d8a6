// Stand-in for the chat SDK's com.easemob.chat.EMConversation (the messages exchanged with one user
// or in one group, in time order), written from the app's calls.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.List;

public class EMConversation {

	public enum EMConversationType {
		Chat, GroupChat, ChatRoom
	}

	private final String username;
	private final EMConversationType type;
	private final List<EMMessage> messages = new ArrayList<EMMessage>();

	public EMConversation(String username, boolean isGroup) {
		this(username, isGroup ? EMConversationType.GroupChat : EMConversationType.Chat);
	}

	EMConversation(String username, EMConversationType type) {
		this.username = username;
		this.type = type;
	}

	public String getUserName() {
		return username;
	}

	public boolean isGroup() {
		return type != EMConversationType.Chat;
	}

	/**
	 * Adds the message in time order. A message with the same id already here is replaced by it,
	 * so adding and then saving a message keeps one copy.
	 */
	public synchronized void addMessage(EMMessage message) {
		String msgId = message.getMsgId();
		for (int i = 0; i < messages.size(); i++) {
			EMMessage old = messages.get(i);
			if (old == message || (msgId != null && msgId.equals(old.getMsgId()))) {
				messages.remove(i);
				break;
			}
		}
		long time = message.getMsgTime();
		int index = messages.size();
		while (index > 0 && messages.get(index - 1).getMsgTime() > time) {
			index--;
		}
		messages.add(index, message);
	}

	/** A snapshot, oldest first. */
	public synchronized List<EMMessage> getAllMessages() {
		return new ArrayList<EMMessage>(messages);
	}

	public synchronized EMMessage getLastMessage() {
		return messages.isEmpty() ? null : messages.get(messages.size() - 1);
	}

	public synchronized int getMsgCount() {
		return messages.size();
	}

	/** Received messages not yet read. */
	public synchronized int getUnreadMsgCount() {
		int count = 0;
		for (EMMessage message : messages) {
			if (message.isUnread() && message.direct == EMMessage.Direct.RECEIVE) {
				count++;
			}
		}
		return count;
	}

	public synchronized void markAllMessagesAsRead() {
		for (EMMessage message : messages) {
			message.setUnread(false);
		}
	}

	public synchronized void removeMessage(String msgId) {
		for (int i = 0; i < messages.size(); i++) {
			if (msgId != null && msgId.equals(messages.get(i).getMsgId())) {
				messages.remove(i);
				return;
			}
		}
	}

	synchronized EMMessage getMessage(String msgId) {
		for (EMMessage message : messages) {
			if (msgId != null && msgId.equals(message.getMsgId())) {
				return message;
			}
		}
		return null;
	}

	synchronized void clear() {
		messages.clear();
	}
}
