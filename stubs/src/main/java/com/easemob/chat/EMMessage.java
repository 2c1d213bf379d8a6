// Stand-in for the chat SDK's com.easemob.chat.EMMessage (one chat message: sender, receiver,
// direction, status, body and attributes), written from the app's calls.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Keeps one chat message in memory: each new message gets a random UUID id and the current clock
 * time, and copyForReceiver gives the receiving side a copy with the same id and time, the same
 * body object, a separate attribute map and a link back through origin. The attribute getters turn
 * a stored string into an int, boolean or JSON value; when nothing usable is stored, the int and
 * boolean getters return the default and the JSON getters throw EaseMobException.
 */
public class EMMessage {

	public enum Type {
		TXT, IMAGE, VIDEO, LOCATION, VOICE, FILE, CMD
	}

	public enum ChatType {
		Chat, GroupChat, ChatRoom
	}

	public enum Direct {
		SEND, RECEIVE
	}

	public enum Status {
		SUCCESS, FAIL, INPROGRESS, CREATE
	}

	public Direct direct;
	public Status status = Status.CREATE;
	/** The receiver has read it (set on the sender's copy by a read ack). */
	public boolean isAcked;
	/** The receiver's client got it (set on the sender's copy). */
	public boolean isDelivered;

	private final Type type;
	private ChatType chatType = ChatType.Chat;
	private String from;
	private String to;
	private String msgId;
	private long msgTime;
	private boolean unread;
	private MessageBody body;
	private final Map<String, Object> attributes = new LinkedHashMap<String, Object>();
	/** On a receiver's copy: the sender's copy, which gets the acks. */
	EMMessage origin;

	private EMMessage(Type type, Direct direct) {
		this.type = type;
		this.direct = direct;
		this.msgId = UUID.randomUUID().toString();
		this.msgTime = System.currentTimeMillis();
	}

	/** A message from the logged-in user. */
	public static EMMessage createSendMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.SEND);
		message.from = EMChatManager.getInstance().getCurrentUser();
		return message;
	}

	/** A message to the logged-in user, unread until read. */
	public static EMMessage createReceiveMessage(Type type) {
		EMMessage message = new EMMessage(type, Direct.RECEIVE);
		message.to = EMChatManager.getInstance().getCurrentUser();
		message.unread = true;
		message.status = Status.SUCCESS;
		return message;
	}

	/** The copy that reaches a receiver of this message. */
	synchronized EMMessage copyForReceiver() {
		EMMessage copy = new EMMessage(type, Direct.RECEIVE);
		copy.chatType = chatType;
		copy.from = from;
		copy.to = to;
		copy.msgId = msgId;
		copy.msgTime = msgTime;
		copy.body = body;
		copy.attributes.putAll(attributes);
		copy.unread = true;
		copy.status = Status.SUCCESS;
		copy.origin = this;
		return copy;
	}

	public Type getType() {
		return type;
	}

	public synchronized ChatType getChatType() {
		return chatType;
	}

	public synchronized void setChatType(ChatType chatType) {
		this.chatType = chatType;
	}

	public synchronized void addBody(MessageBody body) {
		this.body = body;
	}

	public synchronized MessageBody getBody() {
		return body;
	}

	public synchronized String getFrom() {
		return from;
	}

	public synchronized void setFrom(String from) {
		this.from = from;
	}

	public synchronized String getTo() {
		return to;
	}

	public synchronized void setTo(String to) {
		this.to = to;
	}

	/** The user name, or the group id for group chats, the message goes to. */
	public synchronized void setReceipt(String to) {
		this.to = to;
	}

	public synchronized String getMsgId() {
		return msgId;
	}

	public synchronized void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public synchronized long getMsgTime() {
		return msgTime;
	}

	public synchronized void setMsgTime(long msgTime) {
		this.msgTime = msgTime;
	}

	public synchronized void setAcked(boolean acked) {
		this.isAcked = acked;
	}

	public synchronized void setDelivered(boolean delivered) {
		this.isDelivered = delivered;
	}

	public synchronized void setUnread(boolean unread) {
		this.unread = unread;
	}

	synchronized boolean isUnread() {
		return unread;
	}

	/** The id of the conversation this message belongs to, seen from its own side. */
	synchronized String getConversationId() {
		if (chatType == ChatType.Chat) {
			return direct == Direct.RECEIVE ? from : to;
		}
		return to;
	}

	public synchronized void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, int value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, boolean value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, JSONObject value) {
		attributes.put(key, value);
	}

	public synchronized void setAttribute(String key, JSONArray value) {
		attributes.put(key, value);
	}

	public synchronized String getStringAttribute(String key, String defaultValue) {
		Object value = attributes.get(key);
		return value == null ? defaultValue : value.toString();
	}

	public synchronized int getIntAttribute(String key, int defaultValue) {
		Object value = attributes.get(key);
		if (value instanceof Number) {
			return ((Number) value).intValue();
		}
		if (value instanceof String) {
			try {
				return Integer.parseInt(((String) value).trim());
			} catch (NumberFormatException e) {
				return defaultValue;
			}
		}
		return defaultValue;
	}

	public synchronized boolean getBooleanAttribute(String key, boolean defaultValue) {
		Object value = attributes.get(key);
		if (value instanceof Boolean) {
			return (Boolean) value;
		}
		if ("true".equals(value)) {
			return true;
		}
		if ("false".equals(value)) {
			return false;
		}
		return defaultValue;
	}

	public synchronized JSONObject getJSONObjectAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value instanceof JSONObject) {
			return (JSONObject) value;
		}
		if (value instanceof String) {
			try {
				return new JSONObject((String) value);
			} catch (JSONException e) {
				throw new EaseMobException("attribute " + key + " is not a JSON object");
			}
		}
		throw new EaseMobException("attribute " + key + " not found");
	}

	public synchronized JSONArray getJSONArrayAttribute(String key) throws EaseMobException {
		Object value = attributes.get(key);
		if (value instanceof JSONArray) {
			return (JSONArray) value;
		}
		if (value instanceof String) {
			try {
				return new JSONArray((String) value);
			} catch (JSONException e) {
				throw new EaseMobException("attribute " + key + " is not a JSON array");
			}
		}
		throw new EaseMobException("attribute " + key + " not found");
	}

	@Override
	public synchronized String toString() {
		return "msg{from:" + from + ", to:" + to + ", id:" + msgId + ", type:" + type + ", chatType:" + chatType
				+ ", direct:" + direct + ", status:" + status + ", time:" + msgTime + ", body:" + body
				+ ", attributes:" + attributes + "}";
	}
}
