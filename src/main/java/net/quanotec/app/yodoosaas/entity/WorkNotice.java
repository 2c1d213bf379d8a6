/*
 * Wraps one entry of a message list around an optional chat conversation. Each getter prefers a
 * value that was set explicitly. When that value is empty or absent, the getter derives it from
 * the conversation: the name from its user name, the text from a digest of its last message, and
 * the time from that message's timestamp. The display-name lookup maps two fixed list keys to
 * resource strings and any other user name to the stored user's remark.
 */
package net.quanotec.app.yodoosaas.entity;

import android.content.Context;
import android.text.Spanned;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.SmileUtils;
import net.quanotec.app.yodoosaas.util.UserCache;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class WorkNotice {

	/** 对方的用户名或群聊的群id 或者系统通知 */
	private String username;
	/** 和对话展示的名称 */
	private String nickname;
	/** 最新消息 */
	private String message;

	private EMConversation conversation;

	public EMConversation getConversation() {
		return conversation;
	}

	public void setConversation(EMConversation conversation) {
		this.conversation = conversation;
	}

	public String getTimestampString() {
		return DateUtil.formatTime(new Date(getMsgTime()));
	}

	/**
	 * With no conversation, the current time is used. If reading the last message throws, the
	 * exception is swallowed and the current time is used as well, so this method never throws.
	 */
	public long getMsgTime() {
		long time;
		try {
			time = conversation == null ? new Date().getTime() : conversation.getLastMessage().getMsgTime();
		} catch (Exception e) {
			time = System.currentTimeMillis();
		}
		return time;
	}

	public boolean hasNewMessage() {
		return conversation != null && conversation.getUnreadMsgCount() > 0;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getUsername() {
		// An empty or null username falls back to the conversation's user name, or to null when
		// there is no conversation.
		return TextUtils.isEmpty(username) ? (conversation == null ? null : conversation.getUserName()) : username;
	}

	public Spanned getFaceMessage(Context context, int id) {
		String message = getMessage(context);
		// Returns null, not an empty span, when no text can be found.
		return TextUtils.isEmpty(message) ? null : SmileUtils.getSmiledText(context, message, id);
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getMessage(Context context) {
		return TextUtils.isEmpty(message) ? getLocationMessage(context) : message;
	}

	private String getLocationMessage(Context context) {
		return conversation == null ? null : getMessageDigest(conversation.getLastMessage(), context);
	}

	private String getString(Context context, int key) {
		return context.getString(key);
	}

	private String getMessageDigest(EMMessage emMessage, Context context) {
		return UserCache.getMessageDigest(emMessage, context, false);
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getNickname(Context context) {
		return TextUtils.isEmpty(nickname) ? getMsgNickname(context) : nickname;
	}

	private String getMsgNickname(Context context) {
		String username = getUsername();
		if (username == null) {
			return null;
		}
		String name;
		// item_groups and item_new_friends are reserved entry keys, not user names. Every other
		// value is looked up in the user store.
		switch (username) {
		case "item_groups":
			name = getString(context, R.string.group_chat);
			break;
		case "item_new_friends":
			name = getString(context, R.string.Application_and_notify);
			break;
		default:
			name = UserManager.getInstance(context).getUser(username).getRemark();
			break;
		}
		return name;
	}

}
