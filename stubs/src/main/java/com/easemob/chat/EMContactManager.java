// Stand-in for the chat SDK's com.easemob.chat.EMContactManager (friend roster, friend requests and
// blacklist), written from the app's calls. Works in process memory against EMChatServer; the
// contact listener is called on the main looper, and a notice that finds none waits with the user's
// other notices until one is set.
package com.easemob.chat;

import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EMContactManager {

	private static final EMContactManager instance = new EMContactManager();

	private volatile EMContactListener contactListener;

	public static EMContactManager getInstance() {
		return instance;
	}

	public void setContactListener(EMContactListener listener) {
		contactListener = listener;
		if (listener != null) {
			EMChatManager.getInstance().deliverPending(false);
		}
	}

	/**
	 * Sends a friend request; the other user hears it when logged in (and accepts it straight away
	 * when the app accepts every invitation).
	 */
	public void addContact(String username, final String reason) throws EaseMobException {
		final String user = loggedInUser();
		if (username == null || username.equals(user)) {
			throw new EaseMobException(EMChatServer.ERROR_INVALID_ARGUMENT, "can't add " + username);
		}
		EMChatServer.addNotice(username, new Runnable() {
			@Override
			public void run() {
				notifyInvited(user, reason);
			}
		});
		EMChatManager.getInstance().deliverPending(false);
	}

	/** The friends of the logged-in user on the server (none when the roster is not used). */
	public List<String> getContactUserNames() throws EaseMobException {
		String user = loggedInUser();
		if (!EMChatManager.getInstance().getChatOptions().isUseRoster()) {
			return new ArrayList<String>();
		}
		return EMChatServer.friendsOf(user);
	}

	public List<String> getBlackListUsernames() {
		String user = EMChatManager.getInstance().getCurrentUser();
		return user == null ? new ArrayList<String>() : EMChatServer.blacklistOf(user);
	}

	public List<String> getBlackListUsernamesFromServer() throws EaseMobException {
		return EMChatServer.blacklistOf(loggedInUser());
	}

	/** The logged-in user gets no messages from the users on this list. */
	public void saveBlackList(List<String> usernames) {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user != null) {
			EMChatServer.setBlacklist(user, usernames);
		}
	}

	private static String loggedInUser() throws EaseMobException {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		return user;
	}

	// ---- notices, run on the main looper

	void notifyInvited(final String from, final String reason) {
		if (EMChatManager.getInstance().getChatOptions().isAcceptInvitationAlways()) {
			try {
				EMChatManager.getInstance().acceptInvitation(from);
			} catch (EaseMobException e) {
				e.printStackTrace();
			}
			return;
		}
		EMContactListener listener = contactListener;
		if (listener != null) {
			listener.onContactInvited(from, reason);
		} else {
			waitForListener(new Runnable() {
				@Override
				public void run() {
					notifyInvited(from, reason);
				}
			});
		}
	}

	void notifyAgreed(final String username) {
		EMContactListener listener = contactListener;
		if (listener != null) {
			listener.onContactAgreed(username);
			listener.onContactAdded(Collections.singletonList(username));
		} else {
			waitForListener(new Runnable() {
				@Override
				public void run() {
					notifyAgreed(username);
				}
			});
		}
	}

	/** A notice that no listener heard is held for the logged-in user until a listener is set. */
	private static void waitForListener(Runnable notice) {
		String user = EMChatManager.getInstance().getCurrentUser();
		if (user != null) {
			EMChatServer.addNotice(user, notice);
		}
	}

	void notifyAdded(final String username) {
		EMChat.runOnMain(new Runnable() {
			@Override
			public void run() {
				EMContactListener listener = contactListener;
				if (listener != null) {
					listener.onContactAdded(Collections.singletonList(username));
				}
			}
		});
	}
}
