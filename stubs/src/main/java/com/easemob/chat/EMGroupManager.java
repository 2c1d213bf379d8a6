// Stand-in for the chat SDK's com.easemob.chat.EMGroupManager (the user's groups: the device's copy
// and the chat server's), written from the app's calls. Works in process memory against
// EMChatServer; group change listeners are called on the main looper.
package com.easemob.chat;

import com.easemob.EMGroupChangeListener;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMGroupManager {

	private static final EMGroupManager instance = new EMGroupManager();

	private final List<EMGroupChangeListener> listeners = new CopyOnWriteArrayList<EMGroupChangeListener>();

	public static EMGroupManager getInstance() {
		return instance;
	}

	public void addGroupChangeListener(EMGroupChangeListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	public void removeGroupChangeListener(EMGroupChangeListener listener) {
		listeners.remove(listener);
	}

	private static Map<String, EMGroup> local() {
		return EMChatServer.localGroupsOf(EMChatManager.getInstance().getCurrentUser());
	}

	/** The device's copy of the groups is kept in memory, so it is always loaded. */
	public void loadAllGroups() {
		local();
	}

	public List<EMGroup> getAllGroups() {
		Map<String, EMGroup> local = local();
		synchronized (local) {
			return new ArrayList<EMGroup>(local.values());
		}
	}

	public EMGroup getGroup(String groupId) {
		return local().get(groupId);
	}

	public void createOrUpdateLocalGroup(EMGroup group) {
		local().put(group.getGroupId(), group);
	}

	public EMGroup getGroupFromServer(String groupId) throws EaseMobException {
		loggedInUser();
		EMGroup group = EMChatServer.groupCopy(groupId);
		if (group == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_FOUND, "group not found: " + groupId);
		}
		return group;
	}

	/** The groups the user belongs to on the server; they replace the device's copy. */
	public List<EMGroup> getGroupsFromServer() throws EaseMobException {
		List<EMGroup> groups = EMChatServer.groupsOf(loggedInUser());
		Map<String, EMGroup> local = local();
		synchronized (local) {
			local.clear();
			for (EMGroup group : groups) {
				local.put(group.getGroupId(), group);
			}
		}
		return groups;
	}

	/** Lets a user who applied join the group; the user hears that the application was accepted. */
	public void acceptApplication(String username, String groupId) throws EaseMobException {
		final String user = loggedInUser();
		if (!EMChatServer.addMember(groupId, username)) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_FOUND, "group not found: " + groupId);
		}
		final EMGroup group = EMChatServer.groupCopy(groupId);
		EMChatServer.addNotice(username, new Runnable() {
			@Override
			public void run() {
				EMGroupManager manager = getInstance();
				manager.createOrUpdateLocalGroup(group);
				for (EMGroupChangeListener listener : manager.listeners) {
					listener.onApplicationAccept(group.getGroupId(), group.getGroupName(), user);
				}
			}
		});
		EMChatManager.getInstance().deliverPending(false);
	}

	private static String loggedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return user;
	}

	// ---- notices from the server, run on the main looper

	/** A group the user is in was made or changed; a new member hears the owner's invitation. */
	static Runnable groupSaved(final EMGroup group, final boolean invited) {
		return new Runnable() {
			@Override
			public void run() {
				EMGroupManager manager = getInstance();
				manager.createOrUpdateLocalGroup(group.copy());
				if (invited) {
					for (EMGroupChangeListener listener : manager.listeners) {
						listener.onInvitationReceived(group.getGroupId(), group.getGroupName(), group.owner, "");
					}
				}
			}
		};
	}

	/** The user was removed from a group, or the group was dissolved. */
	static Runnable groupLeft(final EMGroup group, final boolean destroyed) {
		return new Runnable() {
			@Override
			public void run() {
				EMGroupManager manager = getInstance();
				local().remove(group.getGroupId());
				for (EMGroupChangeListener listener : manager.listeners) {
					if (destroyed) {
						listener.onGroupDestroy(group.getGroupId(), group.getGroupName());
					} else {
						listener.onUserRemoved(group.getGroupId(), group.getGroupName());
					}
				}
			}
		};
	}
}
