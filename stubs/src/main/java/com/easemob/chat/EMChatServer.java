// Stand-in for the chat SDK's server side (the hosted chat service behind com.easemob.chat), kept in
// the memory of this process: accounts, each user's conversations, messages and notices waiting
// for a user who is not logged in, friend rosters, blacklists and groups. The SDK classes of this
// package are its only client; only one user is logged in at a time, and what reaches another user
// (a message, a notice, a call and its states)
// is there when that user logs in.
//
// Groups are made on the chat service by the app's own server (the app never creates one through
// the SDK), so saveGroup and destroyGroup are the two public entry points, for a replacement of
// that server.
package com.easemob.chat;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class EMChatServer {

	static final int ERROR_NOT_LOGGED_IN = 2;
	static final int ERROR_INVALID_USER = 101;
	static final int ERROR_INVALID_PASSWORD = 102;
	static final int ERROR_INVALID_ARGUMENT = 103;
	static final int ERROR_NOT_FOUND = 104;
	static final int ERROR_FILE = 401;
	static final int ERROR_CALL = 601;

	/** The conversations used while nobody is logged in. */
	private static final String NOBODY = "";

	private static final Map<String, String> passwords = new HashMap<String, String>();
	private static final Map<String, String> nicks = new HashMap<String, String>();
	private static final Map<String, Hashtable<String, EMConversation>> conversations =
			new HashMap<String, Hashtable<String, EMConversation>>();
	private static final Map<String, List<EMMessage>> pendingMessages = new HashMap<String, List<EMMessage>>();
	private static final Map<String, List<Runnable>> pendingNotices = new HashMap<String, List<Runnable>>();
	private static final Map<String, Set<String>> rosters = new HashMap<String, Set<String>>();
	private static final Map<String, List<String>> blacklists = new HashMap<String, List<String>>();
	private static final Map<String, EMGroup> groups = new LinkedHashMap<String, EMGroup>();
	private static final Map<String, Map<String, EMGroup>> localGroups = new HashMap<String, Map<String, EMGroup>>();
	/** The call each user is in, the same for both sides. */
	private static final Map<String, Call> calls = new HashMap<String, Call>();

	private EMChatServer() {
	}

	// ---- accounts

	/**
	 * 0 when the user may log in. The first login of a name registers it with its password; later
	 * logins must give the same password.
	 */
	static synchronized int checkLogin(String username, String password) {
		if (username == null || username.trim().isEmpty()) {
			return ERROR_INVALID_USER;
		}
		if (password == null || password.isEmpty()) {
			return ERROR_INVALID_PASSWORD;
		}
		String registered = passwords.get(username);
		// The hosted chat service has no such step: it refuses a name that was never registered,
		// because accounts are made beforehand. Here any new non-blank name with a non-empty
		// password becomes an account on its first login.
		if (registered == null) {
			passwords.put(username, password);
			return 0;
		}
		return registered.equals(password) ? 0 : ERROR_INVALID_PASSWORD;
	}

	static synchronized void setNick(String username, String nick) {
		nicks.put(username, nick);
	}

	// ---- conversations and messages

	/** The live table of a user's conversations, by user name or group id. */
	static synchronized Hashtable<String, EMConversation> conversationsOf(String username) {
		String key = username == null ? NOBODY : username;
		Hashtable<String, EMConversation> table = conversations.get(key);
		if (table == null) {
			table = new Hashtable<String, EMConversation>();
			conversations.put(key, table);
		}
		return table;
	}

	/** The conversation with this id in the table, made with the given type when missing. */
	static EMConversation conversation(Hashtable<String, EMConversation> table, String id,
			EMConversation.EMConversationType type) {
		synchronized (table) {
			EMConversation conversation = table.get(id);
			if (conversation == null) {
				conversation = new EMConversation(id, type);
				table.put(id, conversation);
			}
			return conversation;
		}
	}

	static EMConversation.EMConversationType typeOf(EMMessage.ChatType chatType) {
		switch (chatType) {
			case GroupChat:
				return EMConversation.EMConversationType.GroupChat;
			case ChatRoom:
				return EMConversation.EMConversationType.ChatRoom;
			default:
				return EMConversation.EMConversationType.Chat;
		}
	}

	/**
	 * Hands a sent message to its receivers: the other user of a chat, or the other members of a
	 * group. Each gets its own received, unread copy in its conversation (command messages are only
	 * announced), and the copy waits to be announced to that user's listeners. A receiver who has
	 * blacklisted the sender gets nothing.
	 */
	static synchronized void send(EMMessage message) {
		String from = message.getFrom();
		String to = message.getTo();
		List<String> receivers = new ArrayList<String>();
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			if (!to.equals(from)) {
				receivers.add(to);
			}
		} else {
			EMGroup group = groups.get(to);
			if (group != null) {
				for (String member : group.members) {
					if (!member.equals(from)) {
						receivers.add(member);
					}
				}
			}
		}
		for (String receiver : receivers) {
			List<String> blacklist = blacklists.get(receiver);
			if (blacklist != null && blacklist.contains(from)) {
				continue;
			}
			EMMessage copy = message.copyForReceiver();
			if (copy.getType() != EMMessage.Type.CMD) {
				conversation(conversationsOf(receiver), copy.getConversationId(), typeOf(copy.getChatType()))
						.addMessage(copy);
			}
			listOf(pendingMessages, receiver).add(copy);
		}
	}

	static synchronized List<EMMessage> takePendingMessages(String username) {
		List<EMMessage> list = pendingMessages.remove(username);
		return list == null ? Collections.<EMMessage>emptyList() : list;
	}

	/** Something that happened for a user, run by that user's client on the main looper. */
	static synchronized void addNotice(String username, Runnable notice) {
		listOf(pendingNotices, username).add(notice);
	}

	static synchronized List<Runnable> takePendingNotices(String username) {
		List<Runnable> list = pendingNotices.remove(username);
		return list == null ? Collections.<Runnable>emptyList() : list;
	}

	private static <T> List<T> listOf(Map<String, List<T>> map, String username) {
		List<T> list = map.get(username);
		if (list == null) {
			list = new ArrayList<T>();
			map.put(username, list);
		}
		return list;
	}

	// ---- friends and blacklists

	static synchronized void addFriends(String user, String other) {
		rosterOf(user).add(other);
		rosterOf(other).add(user);
	}

	static synchronized List<String> friendsOf(String username) {
		return new ArrayList<String>(rosterOf(username));
	}

	private static Set<String> rosterOf(String username) {
		Set<String> roster = rosters.get(username);
		if (roster == null) {
			roster = new LinkedHashSet<String>();
			rosters.put(username, roster);
		}
		return roster;
	}

	static synchronized List<String> blacklistOf(String username) {
		List<String> list = blacklists.get(username);
		return list == null ? new ArrayList<String>() : new ArrayList<String>(list);
	}

	static synchronized void setBlacklist(String username, List<String> usernames) {
		blacklists.put(username, new ArrayList<String>(usernames));
	}

	// ---- groups

	/** The groups as the user's device last got them from the server. */
	static synchronized Map<String, EMGroup> localGroupsOf(String username) {
		String key = username == null ? NOBODY : username;
		Map<String, EMGroup> map = localGroups.get(key);
		if (map == null) {
			map = Collections.synchronizedMap(new LinkedHashMap<String, EMGroup>());
			localGroups.put(key, map);
		}
		return map;
	}

	static synchronized EMGroup groupCopy(String groupId) {
		EMGroup group = groups.get(groupId);
		return group == null ? null : group.copy();
	}

	static synchronized List<EMGroup> groupsOf(String username) {
		List<EMGroup> list = new ArrayList<EMGroup>();
		for (EMGroup group : groups.values()) {
			if (group.members.contains(username)) {
				list.add(group.copy());
			}
		}
		return list;
	}

	/** Adds a member to a group; false when there is no such group. */
	static synchronized boolean addMember(String groupId, String username) {
		EMGroup group = groups.get(groupId);
		if (group == null) {
			return false;
		}
		if (!group.members.contains(username)) {
			group.members.add(username);
			group.lastModifiedTime = System.currentTimeMillis();
		}
		return true;
	}

	/**
	 * Creates a group on the chat service, or updates its name, owner and members. The owner is a
	 * member. New members are told they were invited by the owner, removed members that they were
	 * removed.
	 */
	public static void saveGroup(String groupId, String groupName, String owner, Collection<String> members) {
		synchronized (EMChatServer.class) {
			EMGroup group = groups.get(groupId);
			if (group == null) {
				group = new EMGroup(groupId);
				groups.put(groupId, group);
			}
			List<String> before = new ArrayList<String>(group.members);
			Set<String> after = new LinkedHashSet<String>();
			if (owner != null) {
				after.add(owner);
			}
			if (members != null) {
				after.addAll(members);
			}
			synchronized (group) {
				group.groupName = groupName;
				group.owner = owner;
				group.members.clear();
				group.members.addAll(after);
				group.lastModifiedTime = System.currentTimeMillis();
			}
			final EMGroup saved = group.copy();
			for (String member : after) {
				boolean invited = !before.contains(member) && !member.equals(owner);
				addNotice(member, EMGroupManager.groupSaved(saved, invited));
			}
			for (String member : before) {
				if (!after.contains(member)) {
					addNotice(member, EMGroupManager.groupLeft(saved, false));
				}
			}
		}
		EMChatManager.getInstance().deliverPending(false);
	}

	/** Removes a group from the chat service; its members are told it was dissolved. */
	public static void destroyGroup(String groupId) {
		synchronized (EMChatServer.class) {
			EMGroup group = groups.remove(groupId);
			if (group == null) {
				return;
			}
			EMGroup removed = group.copy();
			for (String member : removed.members) {
				addNotice(member, EMGroupManager.groupLeft(removed, true));
			}
		}
		EMChatManager.getInstance().deliverPending(false);
	}

	// ---- calls

	/** A voice or video call between two users; rung once the callee's app got it. */
	static final class Call {
		final String caller;
		final String callee;
		final boolean video;
		volatile boolean rung;
		volatile boolean answered;

		Call(String caller, String callee, boolean video) {
			this.caller = caller;
			this.callee = callee;
			this.video = video;
		}
	}

	static synchronized Call callOf(String username) {
		return calls.get(username);
	}

	/** Starts a call from caller to callee; null when the callee is in a call. */
	static synchronized Call startCall(String caller, String callee, boolean video) {
		if (calls.containsKey(callee)) {
			return null;
		}
		Call call = new Call(caller, callee, video);
		calls.put(caller, call);
		calls.put(callee, call);
		return call;
	}

	/** Marks the call as rung at the callee; false when it has ended meanwhile. */
	static synchronized boolean ring(Call call) {
		call.rung = calls.get(call.callee) == call;
		return call.rung;
	}

	/** Ends the call for both sides; false when it had ended already. */
	static synchronized boolean endCall(Call call) {
		if (calls.get(call.caller) != call) {
			return false;
		}
		calls.remove(call.caller);
		calls.remove(call.callee);
		return true;
	}
}
