// Stand-in for the chat SDK's com.easemob.chat.EMChatManager (log in/out, conversations, sending
// and saving messages, event listeners, file download, voice/video calls), written from the app's
// calls. Works in process memory against EMChatServer. Result callbacks (EMCallBack) run on the
// SDK's worker thread, as the app expects; listeners are called on the main looper, save a
// connection listener added while logged in, which hears onConnected on the worker as in the SDK.
// Voice and video calls carry their signalling between the users' sessions like messages (no
// media): the callee's app gets the incoming-call broadcast when logged in, answering connects
// both sides, refusing or hanging up ends both; each side hears its states on its own listeners.
package com.easemob.chat;

import android.content.Context;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.EMNotifierEvent.Event;
import com.easemob.exceptions.EMServiceNotReadyException;
import com.easemob.exceptions.EaseMobException;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.EnumSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

public class EMChatManager {

	private static final EMChatManager instance = new EMChatManager();

	private final EMChatOptions chatOptions = new EMChatOptions();
	private String currentUser;
	private final List<EMConnectionListener> connectionListeners = new CopyOnWriteArrayList<EMConnectionListener>();
	/** Each listener with the events it wants. */
	private final Map<EMEventListener, Set<Event>> eventListeners = new LinkedHashMap<EMEventListener, Set<Event>>();

	/** Call state listeners by the user logged in when each was added (that user's phone). */
	private final Map<String, List<EMCallStateChangeListener>> callStateListeners =
			new Hashtable<String, List<EMCallStateChangeListener>>();

	public static EMChatManager getInstance() {
		return instance;
	}

	public EMChatOptions getChatOptions() {
		return chatOptions;
	}

	// ---- session

	public synchronized String getCurrentUser() {
		return currentUser;
	}

	/**
	 * Logs the user in on the worker thread. The first login of a name registers it with the
	 * password; later ones must match. Then the connection listeners hear onConnected, and what
	 * reached the user meanwhile is announced (once the app called EMChat.setAppInited).
	 */
	public void login(final String username, final String password, final EMCallBack callback) {
		EMChat.runInBackground(new Runnable() {
			@Override
			public void run() {
				int error = EMChatServer.checkLogin(username, password);
				if (error != 0) {
					if (callback != null) {
						callback.onError(error, error == EMChatServer.ERROR_INVALID_USER ? "invalid user name"
								: "invalid password");
					}
					return;
				}
				synchronized (EMChatManager.this) {
					currentUser = username;
				}
				// A new session: what reached the user waits until the app says its screens listen.
				EMChat.getInstance().resetAppInited();
				if (callback != null) {
					callback.onSuccess();
				}
				for (final EMConnectionListener listener : connectionListeners) {
					EMChat.runOnMain(new Runnable() {
						@Override
						public void run() {
							listener.onConnected();
						}
					});
				}
				deliverPending(true);
			}
		});
	}

	/** Logs out on the worker thread; the user's data stays on the server for the next login. */
	public void logout(final EMCallBack callback) {
		EMChat.runInBackground(new Runnable() {
			@Override
			public void run() {
				endCall();
				synchronized (EMChatManager.this) {
					currentUser = null;
				}
				EMChat.getInstance().resetAppInited();
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/** Sets the logged-in user's nickname on the server; false when nobody is logged in. */
	public boolean updateCurrentUserNick(String nick) {
		String user = getCurrentUser();
		if (user == null) {
			return false;
		}
		EMChatServer.setNick(user, nick);
		return true;
	}

	/**
	 * As in the SDK, a listener added while a user is logged in is told so at once: it hears
	 * onConnected on the worker thread.
	 */
	public void addConnectionListener(final EMConnectionListener listener) {
		if (listener != null && !connectionListeners.contains(listener)) {
			connectionListeners.add(listener);
			if (getCurrentUser() != null) {
				EMChat.runInBackground(new Runnable() {
					@Override
					public void run() {
						listener.onConnected();
					}
				});
			}
		}
	}

	public void removeConnectionListener(EMConnectionListener listener) {
		connectionListeners.remove(listener);
	}

	/** The app raises its own notifications, so there is no notifier state to reset here. */
	public void activityResumed() {
	}

	// ---- event listeners

	public void registerEventListener(EMEventListener listener) {
		synchronized (eventListeners) {
			eventListeners.put(listener, EnumSet.allOf(Event.class));
		}
	}

	public void registerEventListener(EMEventListener listener, Event[] events) {
		synchronized (eventListeners) {
			eventListeners.put(listener, events.length == 0 ? EnumSet.noneOf(Event.class)
					: EnumSet.copyOf(Arrays.asList(events)));
		}
	}

	public void unregisterEventListener(EMEventListener listener) {
		synchronized (eventListeners) {
			eventListeners.remove(listener);
		}
	}

	/** Calls the listeners registered for the event on the main looper. */
	void dispatch(final Event event, final Object data) {
		EMChat.runOnMain(new Runnable() {
			@Override
			public void run() {
				List<Map.Entry<EMEventListener, Set<Event>>> entries;
				synchronized (eventListeners) {
					entries = new ArrayList<Map.Entry<EMEventListener, Set<Event>>>(eventListeners.entrySet());
				}
				EMNotifierEvent notifierEvent = new EMNotifierEvent(event, data);
				for (Map.Entry<EMEventListener, Set<Event>> entry : entries) {
					if (entry.getValue().contains(event)) {
						entry.getKey().onEvent(notifierEvent);
					}
				}
			}
		});
	}

	/** Announces what reached the logged-in user, as offline messages after a login. */
	void deliverPending() {
		deliverPending(true);
	}

	void deliverPending(boolean offline) {
		String user = getCurrentUser();
		if (user == null || !EMChat.getInstance().isAppInited()) {
			return;
		}
		List<EMMessage> messages = EMChatServer.takePendingMessages(user);
		List<Runnable> notices = EMChatServer.takePendingNotices(user);
		List<EMMessage> arrived = new ArrayList<EMMessage>();
		List<EMMessage> commands = new ArrayList<EMMessage>();
		for (EMMessage message : messages) {
			if (message.getType() == EMMessage.Type.CMD) {
				commands.add(message);
			} else if (offline) {
				arrived.add(message);
			} else {
				dispatch(Event.EventNewMessage, message);
			}
			final EMMessage sent = message.origin;
			if (sent != null && chatOptions.isRequireDeliveryAck()) {
				sent.setDelivered(true);
				EMChatServer.addNotice(sent.getFrom(), new Runnable() {
					@Override
					public void run() {
						dispatch(Event.EventDeliveryAck, sent);
					}
				});
			}
		}
		if (!arrived.isEmpty()) {
			dispatch(Event.EventOfflineMessage, arrived);
		}
		for (EMMessage command : commands) {
			dispatch(Event.EventNewCMDMessage, command);
		}
		for (Runnable notice : notices) {
			EMChat.runOnMain(notice);
		}
	}

	// ---- conversations

	/** The live table of the logged-in user's conversations. */
	public Hashtable<String, EMConversation> getAllConversations() {
		return EMChatServer.conversationsOf(getCurrentUser());
	}

	/** The conversation with a user or group, made as a one-to-one chat when there is none yet. */
	public EMConversation getConversation(String username) {
		return EMChatServer.conversation(getAllConversations(), username, EMConversation.EMConversationType.Chat);
	}

	public EMConversation getConversationByType(String username, EMConversation.EMConversationType type) {
		return EMChatServer.conversation(getAllConversations(), username, type);
	}

	/** The logged-in user's conversations are kept in memory, so they are always loaded. */
	public void loadAllConversations() {
		getAllConversations();
	}

	public int getUnreadMsgsCount() {
		int count = 0;
		Hashtable<String, EMConversation> table = getAllConversations();
		synchronized (table) {
			for (EMConversation conversation : table.values()) {
				count += conversation.getUnreadMsgCount();
			}
		}
		return count;
	}

	/** Removes the conversation from the list, with its messages when deleteMessages is set. */
	public boolean deleteConversation(String username, boolean isGroup, boolean deleteMessages) {
		EMConversation conversation = getAllConversations().remove(username);
		if (conversation == null) {
			return false;
		}
		if (deleteMessages) {
			conversation.clear();
		}
		return true;
	}

	public boolean deleteAllConversation() {
		Hashtable<String, EMConversation> table = getAllConversations();
		synchronized (table) {
			boolean any = !table.isEmpty();
			for (EMConversation conversation : table.values()) {
				conversation.clear();
			}
			table.clear();
			return any;
		}
	}

	/** Empties the conversation and keeps it in the list. */
	public boolean clearConversation(String username) {
		EMConversation conversation = getAllConversations().get(username);
		if (conversation == null) {
			return false;
		}
		conversation.clear();
		return true;
	}

	public EMMessage getMessage(String msgId) {
		Hashtable<String, EMConversation> table = getAllConversations();
		synchronized (table) {
			for (EMConversation conversation : table.values()) {
				EMMessage message = conversation.getMessage(msgId);
				if (message != null) {
					return message;
				}
			}
		}
		return null;
	}

	/** Puts the message in its conversation, replacing a saved message with the same id. */
	public void saveMessage(EMMessage message) {
		String id = message.getConversationId();
		if (id == null) {
			return;
		}
		EMChatServer.conversation(getAllConversations(), id, EMChatServer.typeOf(message.getChatType()))
				.addMessage(message);
	}

	/** Leaving a chat room drops its conversation; rooms keep no members here. */
	public void leaveChatRoom(String roomId) {
		deleteConversation(roomId, true, true);
	}

	// ---- sending

	/**
	 * Sends the message from the logged-in user: a chat message to one user, a group message to the
	 * group's other members. It is kept in the sender's conversation (command messages are not) and
	 * ends with status SUCCESS, or FAIL with the exception.
	 */
	public void sendMessage(EMMessage message) throws EaseMobException {
		String user = getCurrentUser();
		if (user == null) {
			message.status = EMMessage.Status.FAIL;
			throw new EaseMobException(EMChatServer.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		if (message.getTo() == null || message.getBody() == null) {
			message.status = EMMessage.Status.FAIL;
			throw new EaseMobException(EMChatServer.ERROR_INVALID_ARGUMENT, "message has no receiver or body");
		}
		if (message.getFrom() == null) {
			message.setFrom(user);
		}
		message.direct = EMMessage.Direct.SEND;
		message.status = EMMessage.Status.INPROGRESS;
		if (message.getBody() instanceof FileMessageBody) {
			FileMessageBody body = (FileMessageBody) message.getBody();
			body.upload();
			if (body.getRemoteUrl() == null) {
				message.status = EMMessage.Status.FAIL;
				throw new EaseMobException(EMChatServer.ERROR_FILE, "file not found: " + body.getLocalUrl());
			}
		}
		if (message.getType() != EMMessage.Type.CMD) {
			// kept among the sender's conversations (another account's, when the message names it)
			EMChatServer.conversation(EMChatServer.conversationsOf(message.getFrom()), message.getConversationId(),
					EMChatServer.typeOf(message.getChatType())).addMessage(message);
		}
		EMChatServer.send(message);
		message.status = EMMessage.Status.SUCCESS;
		deliverPending(false);
	}

	/** Sends on the worker thread and reports there. */
	public void sendMessage(final EMMessage message, final EMCallBack callback) {
		EMChat.runInBackground(new Runnable() {
			@Override
			public void run() {
				try {
					if (message == null) {
						throw new EaseMobException(EMChatServer.ERROR_INVALID_ARGUMENT, "no message");
					}
					sendMessage(message);
				} catch (EaseMobException e) {
					if (callback != null) {
						callback.onError(e.getErrorCode(), e.getMessage());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		});
	}

	/**
	 * Tells the sender of a received message that it was read: the sender's copy is marked acked and
	 * the sender hears EventReadAck. Nothing is sent when read acks are switched off.
	 */
	public void ackMessageRead(String username, String msgId) throws EaseMobException {
		if (getCurrentUser() == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		if (!chatOptions.isRequireAck()) {
			return;
		}
		EMConversation conversation = getAllConversations().get(username);
		EMMessage message = conversation == null ? null : conversation.getMessage(msgId);
		if (message == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_FOUND, "message not found: " + msgId);
		}
		final EMMessage sent = message.origin;
		if (sent != null) {
			sent.setAcked(true);
			EMChatServer.addNotice(sent.getFrom(), new Runnable() {
				@Override
				public void run() {
					dispatch(Event.EventReadAck, sent);
				}
			});
		}
	}

	/**
	 * A message the user is not to be told of: any message while this phone's notifications are
	 * off, else a group message whose notifications the user switched off.
	 */
	public boolean isSlientMessage(EMMessage message) {
		if (!chatOptions.isMobileNotifyEnabled()) {
			return true;
		}
		if (message.getChatType() == EMMessage.ChatType.Chat) {
			return false;
		}
		List<String> muted = chatOptions.getGroupsOfNotificationDisabled();
		return muted != null && muted.contains(message.getTo());
	}

	// ---- friends

	/** Accepts a friend request: both users are friends, and the requester hears that it was agreed. */
	public void acceptInvitation(final String username) throws EaseMobException {
		final String user = getCurrentUser();
		if (user == null) {
			throw new EaseMobException(EMChatServer.ERROR_NOT_LOGGED_IN, "not logged in");
		}
		EMChatServer.addFriends(user, username);
		EMChatServer.addNotice(username, new Runnable() {
			@Override
			public void run() {
				EMContactManager.getInstance().notifyAgreed(user);
			}
		});
		EMContactManager.getInstance().notifyAdded(username);
	}

	// ---- files

	/**
	 * Downloads a file (an http(s) or file URL, or a path) to localPath on a thread of its own,
	 * sending the headers along, and reports progress and the result from that thread.
	 */
	public void downloadFile(final String remoteUrl, final String localPath, final Map<String, String> headers,
			final EMCallBack callback) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					download(remoteUrl, localPath, headers, callback);
				} catch (Exception e) {
					if (callback != null) {
						callback.onError(EMChatServer.ERROR_FILE, e.toString());
					}
					return;
				}
				if (callback != null) {
					callback.onSuccess();
				}
			}
		}, "EMChat download").start();
	}

	private static void download(String remoteUrl, String localPath, Map<String, String> headers,
			EMCallBack callback) throws IOException {
		URL url = remoteUrl.startsWith("/") ? new File(remoteUrl).toURI().toURL() : new URL(remoteUrl);
		URLConnection connection = url.openConnection();
		if (headers != null) {
			for (Map.Entry<String, String> header : headers.entrySet()) {
				connection.setRequestProperty(header.getKey(), header.getValue());
			}
		}
		if (connection instanceof HttpURLConnection) {
			int code = ((HttpURLConnection) connection).getResponseCode();
			if (code >= 400) {
				throw new IOException("HTTP " + code + " for " + remoteUrl);
			}
		}
		long total = connection.getContentLength();
		File file = new File(localPath);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		InputStream in = connection.getInputStream();
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				byte[] buffer = new byte[8192];
				long done = 0;
				int lastPercent = -1;
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
					done += n;
					if (total > 0 && callback != null) {
						int percent = (int) (done * 100 / total);
						if (percent != lastPercent) {
							lastPercent = percent;
							callback.onProgress(percent, null);
						}
					}
				}
			} finally {
				out.close();
			}
		} finally {
			in.close();
		}
	}

	// ---- calls (signalling only)

	public void addCallStateChangeListener(EMCallStateChangeListener listener) {
		String user = String.valueOf(getCurrentUser());
		List<EMCallStateChangeListener> list = callStateListeners.get(user);
		if (list == null) {
			list = new CopyOnWriteArrayList<EMCallStateChangeListener>();
			callStateListeners.put(user, list);
		}
		if (listener != null && !list.contains(listener)) {
			list.add(listener);
		}
	}

	public void addVoiceCallStateChangeListener(EMCallStateChangeListener listener) {
		addCallStateChangeListener(listener);
	}

	public void makeVoiceCall(String username) throws EMServiceNotReadyException {
		startCall(username, false);
	}

	public void makeVideoCall(String username) throws EMServiceNotReadyException {
		startCall(username, true);
	}

	/**
	 * The caller hears CONNECTING; the callee's phone rings (the incoming-call broadcast) once the
	 * callee is logged in, and then the caller hears CONNECTED. A busy callee ends the call.
	 */
	private void startCall(String username, boolean video) throws EMServiceNotReadyException {
		String user = getCurrentUser();
		if (user == null) {
			throw new EMServiceNotReadyException("not logged in");
		}
		if (EMChatServer.callOf(user) != null) {
			throw new EMServiceNotReadyException("already in a call");
		}
		EMChatServer.Call call = EMChatServer.startCall(user, username, video);
		reportCall(user, EMCallStateChangeListener.CallState.CONNECTING, EMCallStateChangeListener.CallError.ERROR_NONE);
		if (call == null) {
			reportCall(user, EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_BUSY);
		} else {
			EMChatServer.addNotice(username, ring(call));
		}
		deliverPending(false);
	}

	/** What the callee's app does when the call reaches it: tell the caller, broadcast the call. */
	private Runnable ring(final EMChatServer.Call call) {
		return new Runnable() {
			@Override
			public void run() {
				if (!EMChatServer.ring(call)) {
					return;
				}
				reportCall(call.caller, EMCallStateChangeListener.CallState.CONNECTED,
						EMCallStateChangeListener.CallError.ERROR_NONE);
				android.content.Intent intent = new android.content.Intent(getIncomingCallBroadcastAction());
				intent.putExtra("from", call.caller);
				intent.putExtra("type", call.video ? "video" : "voice");
				processContext().sendBroadcast(intent);
			}
		};
	}

	/**
	 * The process's application, to broadcast from; the context given to init when it is not
	 * known (a test host starts a new application for each test in one process).
	 */
	private static Context processContext() {
		try {
			Object application = Class.forName("android.app.ActivityThread").getMethod("currentApplication")
					.invoke(null);
			if (application != null) {
				return (Context) application;
			}
		} catch (ReflectiveOperationException e) {
			// not an Android runtime: the context given to init
		}
		return EMChat.getInstance().getAppContext();
	}

	/** A call state for the user's listeners, heard when that user is logged in. */
	private void reportCall(final String user, final EMCallStateChangeListener.CallState state,
			final EMCallStateChangeListener.CallError error) {
		EMChatServer.addNotice(user, new Runnable() {
			@Override
			public void run() {
				List<EMCallStateChangeListener> list = callStateListeners.get(user);
				for (EMCallStateChangeListener listener : list == null
						? new ArrayList<EMCallStateChangeListener>() : list) {
					listener.onCallStateChanged(state, error);
				}
			}
		});
	}

	/** The ringing call to the logged-in user, or null. */
	private EMChatServer.Call incomingCall() {
		EMChatServer.Call call = EMChatServer.callOf(getCurrentUser());
		return call != null && call.callee.equals(getCurrentUser()) && !call.answered ? call : null;
	}

	/** Answers the ringing call: both sides hear ACCEPTED. */
	public void answerCall() throws EaseMobException {
		EMChatServer.Call call = incomingCall();
		if (call == null) {
			throw new EaseMobException(EMChatServer.ERROR_CALL, "no incoming call");
		}
		call.answered = true;
		reportCall(call.caller, EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
		reportCall(call.callee, EMCallStateChangeListener.CallState.ACCEPTED, EMCallStateChangeListener.CallError.ERROR_NONE);
		deliverPending(false);
	}

	/** Refuses the ringing call: it ends, and the caller hears it was rejected. */
	public void rejectCall() throws EaseMobException {
		EMChatServer.Call call = incomingCall();
		if (call == null || !EMChatServer.endCall(call)) {
			throw new EaseMobException(EMChatServer.ERROR_CALL, "no incoming call");
		}
		reportCall(call.caller, EMCallStateChangeListener.CallState.DISCONNNECTED,
				EMCallStateChangeListener.CallError.REJECTED);
		reportCall(call.callee, EMCallStateChangeListener.CallState.DISCONNNECTED,
				EMCallStateChangeListener.CallError.ERROR_NONE);
		deliverPending(false);
	}

	/** Hangs up the logged-in user's call, if any: both sides (the callee once rung) hear DISCONNNECTED. */
	public void endCall() {
		EMChatServer.Call call = EMChatServer.callOf(getCurrentUser());
		if (call == null || !EMChatServer.endCall(call)) {
			return;
		}
		reportCall(call.caller, EMCallStateChangeListener.CallState.DISCONNNECTED,
				EMCallStateChangeListener.CallError.ERROR_NONE);
		if (call.rung) {
			reportCall(call.callee, EMCallStateChangeListener.CallState.DISCONNNECTED,
					EMCallStateChangeListener.CallError.ERROR_NONE);
		}
		deliverPending(false);
	}

	/** Calls here never go through a relay. */
	public boolean isDirectCall() {
		// A fixed value in this stub. In the SDK, this reports whether the current call runs
		// straight between the two phones or through a relay server.
		return true;
	}

	/** The broadcast the callee's app gets for an incoming call (extras "from" and "type"). */
	public String getIncomingCallBroadcastAction() {
		Context context = EMChat.getInstance().getAppContext();
		return (context != null ? context.getPackageName() : "com.easemob.chat") + ".INCOMING_CALL";
	}
}
