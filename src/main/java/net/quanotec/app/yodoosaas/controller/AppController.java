/*
 * Holds the logged-in user's chat credentials, platform token and user object, sets up the HuanXin
 * (EMChat) SDK once in the main process, and runs background loads of groups, colleagues, friends,
 * contacts and blacklist. Getters cache the model's value in a field after the first non-null
 * read, and setters write to the model first and update the field only when the model reports
 * success. Each load method keeps a loading flag, so calls made while one is in flight do nothing
 * and never call back. Each also keeps a synced flag that is written to the model and read back in
 * initChat, and clearSession resets both kinds of flag and releases per-user caches. initChat must
 * run first, since it creates the model and the listener lists. Subclasses supply the model and
 * override the connection hooks.
 */
package net.quanotec.app.yodoosaas.controller;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Log;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMValueCallBack;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatConfig;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMChatOptions;
import com.easemob.chat.EMContactManager;
import com.easemob.chat.EMGroupManager;
import com.easemob.exceptions.EaseMobException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.YodooHXSDKModel;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.TravelBookApi;
import net.quanotec.app.yodoosaas.api.WilddogPaths;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.DatabaseManager;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.StaticDataRepository;
import net.quanotec.app.yodoosaas.db.UnreadConversationCache;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.db.YodooDbManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.ChatDataHelper;
import net.quanotec.app.yodoosaas.model.DefaultHXSDKModel;
import net.quanotec.app.yodoosaas.model.NotifySettings;
import net.quanotec.app.yodoosaas.util.CredentialUtil;

/**
 * 平台控制器抽象类, 用于管理当前登录用户, 提供监听器，缓存群聊与联系人等基础数据
 *
 */
public abstract class AppController {

	/**
	 * Set by the constructor, so getInstance and getSession return null until a subclass is
	 * constructed.
	 */
	private static AppController instance = null;

	/**
	 * Set by the first initChat call, before the process check, so getProcessName and the SDK
	 * setup can use it.
	 */
	protected Context context = null;

	/**
	 * Backing store for every getter and setter below. Many methods cast it to YodooHXSDKModel or
	 * DefaultHXSDKModel, so a subclass model must pass those casts.
	 */
	protected NotifySettings model = null;

	protected EMConnectionListener connectionListener = null;

	/**
	 * HuanXin user name
	 */
	protected String username = null;
	/**
	 * HuanXin user password
	 */
	protected String password = null;

	/**
	 * Platform access token
	 */
	protected String accessToken = null;

	/**
	 * Filled lazily by getDeviceId. Like the other cached user values, clearSession leaves it as
	 * is.
	 */
	protected String deviceId = null;

	/**
	 * Platform user object
	 */
	protected User currentUser = null;

	/**
	 * Guards initChat: once true, later calls return at once without touching the SDK again.
	 */
	private boolean initialized = false;

	protected ChatDataHelper chatDataHelper = null;

	/**
	 * Created on the first getChatMessageStore call and reused after that.
	 */
	private net.quanotec.app.yodoosaas.model.ChatMessageStore chatMessageStore = null;

	/**
	 * The five listener lists are created only in initChat, so add, remove and notify calls need a
	 * successful initChat first.
	 */
	private List<AccountCallback> stateListeners;

	private List<ConnectionListener> contactListeners;

	private List<SessionListener> sessionListeners;

	private List<SessionListener> roomListeners;

	private List<SessionListener> presenceListeners;

	/**
	 * Loading flags. Each is set while its request is in flight, so repeat calls do nothing. It is
	 * cleared when a result is reported and by clearSession.
	 */
	private boolean groupsLoading = false;

	private boolean groupListLoading = false;

	private boolean contactsLoading = false;

	private boolean friendsLoading = false;

	private boolean memberListLoading = false;

	/**
	 * Synced flags. Each becomes true after a successful load and is written to the model, which
	 * initChat reads back after a restart.
	 */
	private boolean userListSynced = false;

	private boolean memberListSynced = false;

	private boolean blacklistLoading = false;

	private boolean groupsSynced = false;

	private boolean groupListSynced = false;

	private boolean contactsSynced = false;

	private boolean blacklistSynced = false;

	private boolean appInitialized = false;


	/**
	 * 语音、视频通话进行中
	 */
	public boolean isCalling;
	/**
	 * Public flags written directly by callers. Nothing in this class reads them.
	 */
	public boolean isVideoCalling;


	protected AppController() {
		// Each construction replaces the shared instance, so the latest controller wins.
		instance = this;
	}

	/**
	 * 当前用户是否已登录
	 */
	public boolean isReady() {
		// True only when the SDK session is logged in and a platform user is stored. Either one
		// alone is not enough.
		return isChatLoggedIn() && hasCurrentUser();
	}

	/**
	 * 是否有当前用户
	 */
	public boolean hasCurrentUser() {
		// Goes through getCurrentUser, so the first call may load the user from the model.
		return getCurrentUser() != null;
	}

	/**
	 * 环信是否已登录
	 */
	public boolean isChatLoggedIn() {
		return EMChat.getInstance().isLoggedIn();
	}

	/**
	 * Runs once per controller. Returns false in any process other than the main one. The model
	 * must be a YodooHXSDKModel, or the casts below throw ClassCastException.
	 */
	public synchronized boolean initChat(Context context) {
		// A repeat call returns true and ignores the new context. The first context stays in use.
		if (initialized) {
			return true;
		}
		// Stored before the process check because getProcessName reads this.context. Even a false
		// return leaves the context and the model set.
		this.context = context;

		// step 1: create model and do some settings
		model = createModel();
		// 子类未提供model时使用默认实现
		if(model == null) {
			model = new YodooHXSDKModel(context);
		}

		// A null name, or one that differs from the model's package name ignoring case, returns
		// false before any SDK call. initialized stays false, so a later call starts over,
		// including a fresh createModel.
		String processAppName = getProcessName(android.os.Process.myPid());
		Log.d("HXSDKHelper", "process app name : " + processAppName);
		// if there is application running in
		// another process,we don't need to init again
		if (processAppName == null || !processAppName.equalsIgnoreCase(model.getPackageName())) {
			Log.e("HXSDKHelper", "enter the service process!");
			// 此时不是主进程，直接返回
			return false;
		}

		EMChat.getInstance().init(context);

		String appkey = CredentialUtil.PasswordUtil.getAppKey(context);
		// set Appkey
		EMChat.getInstance().setAppkey(appkey);

		// The sandbox environment is chosen only when the model asks for it. Otherwise the SDK
		// keeps its default environment.
		if (model.isSandboxMode()) {
			EMChat.getInstance().setEnv(EMChatConfig.EMEnvMode.EMSandboxMode);
		}

		// 设置是否是debug模式
		if (model.isDebugMode()) {
			EMChat.getInstance().setDebugMode(CommonConfig.initialized);
		}

		Log.d("HXSDKHelper", "initialize EMChat SDK");
		// step 2: SDK related settings
		initChatOptions();

		// step 3: 注册连接监听
		initConnectionListener();

		// The lists are CopyOnWriteArrayList, so the notify methods iterate over a snapshot. A
		// listener that adds or removes listeners inside its callback therefore causes no
		// ConcurrentModificationException.
		sessionListeners = new CopyOnWriteArrayList<>();
		presenceListeners = new CopyOnWriteArrayList<>();
		contactListeners = new CopyOnWriteArrayList<>();
		roomListeners = new CopyOnWriteArrayList<>();
		stateListeners = new CopyOnWriteArrayList<>();

		// Restores the six synced flags saved by earlier runs. After a restart, the is...Synced
		// getters report the last known state before any load runs.
		groupsSynced = model.isGroupsSynced();
		groupListSynced = ((YodooHXSDKModel) model).isGroupListSynced();
		contactsSynced = model.isContactsSynced();
		blacklistSynced = model.isBlacklistSynced();
		userListSynced = ((DefaultHXSDKModel) model).isUserListSynced();
		memberListSynced = ((DefaultHXSDKModel) model).isMemberListSynced();

		// Set last, so an exception partway through, from the SDK or from a cast, leaves
		// initialized false.
		initialized = true;
		return true;
	}

	/**
	 * initChat是否已完成
	 */
	public boolean isChatInitialized(Context context) {
		return initialized;
	}

	/**
	 * getSession returns this same object.
	 */
	public static AppController getInstance() {
		return instance;
	}

	public Context getContext() {
		return context;
	}

	public NotifySettings getModel() {
		return model;
	}

	/**
	 * 新消息提醒设置
	 */
	public NotifySettings getNotifySettings() {
		return model;
	}

	/**
	 * 聊天SDK的设置
	 */
	public EMChatOptions getSettings() {
		// Reads the options straight from the SDK, so it reflects what initChatOptions applied.
		return EMChatManager.getInstance().getChatOptions();
	}

	public static AppController getSession() {
		return instance;
	}

	/**
	 * 获取当前登录用户名(环信id)
	 */
	public String getCurrentUserId() {
		// A null from the model is not cached, so each call asks the model again until a name is
		// stored.
		if (username == null) {
			username = model.getUsername();
		}
		return username;
	}

	public String getPassword() {
		if (password == null) {
			password = model.getPassword();
		}
		return password;
	}

	/**
	 * 获取当前登录用户token
	 */
	public String getToken() {
		if (accessToken == null) {
			accessToken = ((YodooHXSDKModel) model).getAccessToken();
		}
		return accessToken;
	}
	
	public String getDeviceId() {
		if (deviceId == null) {
			deviceId = ((YodooHXSDKModel) model).getDeviceId();
		}
		return deviceId;
	}

	/**
	 * 获取当前登录用户
	 */
	public User getCurrentUser() {
		// Cached after the first non-null read. setCurrentUser updates the cache only when the
		// model accepts the value, and clearSession does not reset it.
		if (currentUser == null) {
			currentUser = ((YodooHXSDKModel) model).getCurrentUser();
		}
		return currentUser;
	}
	// Setters

	public void setUsername(String username) {
		// A null name is ignored and the previous value is kept. The value is kept in memory only
		// when the model saved it.
		if (username != null && model.setUsername(username)) {
			this.username = username;
		}
	}

	public void setPassword(String password) {
		// Unlike setUsername, null is passed through to the model. setEaseMobCallback relies on
		// this to clear the stored password, and the field changes only if the model reports
		// success.
		if (model.setPassword(password)) {
			this.password = password;
		}
	}

	public void setToken(String value) {
		// An empty or null token is ignored, and the old token is kept.
		if (!TextUtils.isEmpty(value) && ((YodooHXSDKModel) model).setAccessToken(value)) {
			accessToken = value;
		}
	}
	
	public void setDeviceId(String value) {
		if (((YodooHXSDKModel) model).setDeviceId(value)) {
			deviceId = value;
		}
	}

	public void setCurrentUser(User currentUser) {
		if (((YodooHXSDKModel) model).setCurrentUser(currentUser)) {
			this.currentUser = currentUser;
		}
	}

	/**
	 * The session id lives only in the model and is never cached in a field, unlike the access
	 * token.
	 */
	public void setSessionId(String token) {
		((YodooHXSDKModel) model).setToken(token);
	}
	
	public String getSessionId() {
		return ((YodooHXSDKModel) model).getToken();
	}

	/**
	 * 设置属性
	 */
	protected void initChatOptions() {
		// Copies the model's invitation, roster and receipt preferences into the SDK options, then
		// builds the chat data helper. initChat calls it after EMChat init and the app key are
		// set.
		Log.d("HXSDKHelper", "init HuanXin Options");

		// 获取到EMChatOptions对象
		EMChatOptions options = EMChatManager.getInstance().getChatOptions();
		// 是否自动接受好友邀请
		options.setAcceptInvitationAlways(model.isAcceptInvitationAlways());
		// 是否使用环信的好友关系
		options.setUseRoster(model.isUseRoster());
		// 设置是否需要已读回执
		options.setRequireAck(model.isRequireAck());
		// 设置是否需要已送达回执
		options.setRequireDeliveryAck(model.isRequireDeliveryAck());
		// 设置从db初始化加载时, 每个conversation需要加载msg的个数
		options.setNumberOfMessagesLoaded(1);

		// Created here, so getMessageManager returns null until initChat reaches this step. The
		// default createDataListener gives null.
		chatDataHelper = createChatDataHelper();
		// init receives the context stored by initChat, so this step cannot run meaningfully
		// before initChat.
		chatDataHelper.init(context);
		chatDataHelper.setDataListener(createDataListener());
	}

	/**
	 * Subclasses override this to receive chat data events. The returned value is handed straight
	 * to setDataListener.
	 */
	protected ChatDataHelper.ChatDataListener createDataListener() {
		return null;
	}

	protected void initConnectionListener() {
		Log.d("HXSDKHelper", "init listener");

		// Error codes -1023 and -1014 go to onAccountRemoved and onKicked, any other code goes to
		// onDisconnected2, and onConnected goes to onConnected2. All four hooks are empty here, so
		// a subclass must override them to react.
		connectionListener = new EMConnectionListener() {
			@Override
			public void onDisconnected(int error) {
				if (error == -1023) {
					onAccountRemoved();
				} else if (error == -1014) {
					onKicked();
				} else {
					onDisconnected2(error);
				}
			}

			@Override
			public void onConnected() {
				onConnected2();
			}
		};
		// Registered once per controller, because initialized stops a second initChat from
		// reaching this step.
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	protected void onKicked() {
	}

	protected void onAccountRemoved() {
	}

	protected void onConnected2() {
	}

	protected void onDisconnected2(int error) {
	}

	/**
	 * Returns the name of the process with this pid, or null if the process list is unavailable or
	 * no entry matches. A name that is not an installed package, such as one with a process
	 * suffix, makes getApplicationInfo throw. The loop then moves on and ends with null, which
	 * initChat treats as not the main process.
	 */
	private String getProcessName(int pid) {
		ActivityManager am = (ActivityManager) this.context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> l = am.getRunningAppProcesses();
		if (l == null) {
			return null;
		}
		Iterator<ActivityManager.RunningAppProcessInfo> i = l.iterator();
		PackageManager pm = this.context.getPackageManager();
		while (i.hasNext()) {
			ActivityManager.RunningAppProcessInfo info = (ActivityManager.RunningAppProcessInfo) (i.next());
			try {
				if (info.pid == pid) {
					// 进程名对应的应用不存在时会抛出异常
					pm.getApplicationLabel(pm.getApplicationInfo(info.processName,
							PackageManager.GET_META_DATA));
					return info.processName;
				}
			} catch (Exception e) {
			}
		}
		return null;
	}

	/**
	 * 获取聊天数据帮助类(新消息提醒)
	 */
	public ChatDataHelper getMessageManager() {
		return chatDataHelper;
	}

	public ChatDataHelper getChatHelper() {
		return getMessageManager();
	}

	/**
	 * 消息存储, 界面恢复时刷新
	 */
	public net.quanotec.app.yodoosaas.model.ChatMessageStore getChatMessageStore() {
		if (chatMessageStore == null) {
			chatMessageStore = new net.quanotec.app.yodoosaas.model.ChatMessageStore();
		}
		return chatMessageStore;
	}

	protected ChatDataHelper createChatDataHelper() {
		return new ChatDataHelper();
	}

	/**
	 * 添加状态变化监听器
	 */
	public synchronized void addAccountCallback(AccountCallback listener) {
		// Null listeners and listeners already present are ignored. contains decides presence by
		// equals.
		if (listener != null && !stateListeners.contains(listener)) {
			stateListeners.add(listener);
		}
	}

	/**
	 * 移除状态变化监听器
	 */
	public synchronized void removeAccountCallback(AccountCallback listener) {
		// Removing a null or absent listener does nothing.
		if (listener != null && stateListeners.contains(listener)) {
			stateListeners.remove(listener);
		}
	}

	/**
	 * 添加联系人变化监听器
	 */
	public synchronized void addConnectionListener(ConnectionListener listener) {
		if (listener != null && !contactListeners.contains(listener)) {
			contactListeners.add(listener);
		}
	}

	/**
	 * 移除联系人变化监听器
	 */
	public synchronized void removeConnectionListener(ConnectionListener listener) {
		if (listener != null && contactListeners.contains(listener)) {
			contactListeners.remove(listener);
		}
	}

	/**
	 * 从服务端加载所属群组
	 */
	public synchronized void loginChat(final EMCallBack callback) {
		// The request runs on a new thread, and the callback is called on that thread. If the chat
		// login has ended by the time the request returns, no callback fires and groupsLoading
		// stays set until clearSession clears it.
		if (!groupsLoading) {
			// Set under the lock, so only one request thread runs at a time. The thread body
			// itself runs outside the lock.
			groupsLoading = true;

			new Thread() {

				public void run() {
					try {
						// A blocking server call, hence the separate thread. An EaseMobException
						// marks groups unsynced and reports its error code to the callback.
						EMGroupManager.getInstance().getGroupsFromServer();
						// 有可能此时用户已登出
						if (isChatLoggedIn()) {
							// Results are written only while the SDK session is still logged in,
							// so a logout during the request is not followed by a synced flag.
							model.setGroupsSynced(true);
							groupsSynced = true;
							groupsLoading = false;
							if (callback != null) {
								callback.onSuccess();
							}
						}
					} catch (EaseMobException e) {
						model.setGroupsSynced(false);
						groupsSynced = false;
						groupsLoading = false;
						if (callback != null) {
							callback.onError(e.getErrorCode(), e.toString());
						}
					}
				}
			}.start();
		}
	}

	/**
	 * 从服务端加载群组列表
	 */
	public synchronized void loadGroups(final ResponseCallback<List<Group>> callback) {
		// A missing current user fails at once with code 500 and the message from ErrorMessages.
		// No request is made, and the loading flag is cleared again.
		if (!groupListLoading) {
			groupListLoading = true;
			if (!hasCurrentUser()) {
				groupListLoading = false;
				if (callback != null) {
					callback.onFailure(500, ErrorMessages.getMessage(500));
				}
			} else {
				ResponseCallback<List<Group>> callback2 = new ResponseCallback<List<Group>>() {
					@Override
					public void onSuccess(List<Group> data) {
						// Checked again when the reply arrives. If the user was cleared meanwhile,
						// the data is dropped, the caller gets the same 500 failure, and
						// groupListSynced is left as it was.
						if (!hasCurrentUser()) {
							groupListLoading = false;
							if (callback != null) {
								String message = ErrorMessages.getMessage(500);
								callback.onFailure(500, message);
							}
						} else {
							((DefaultHXSDKModel) (model)).setGroupListSynced(true);
							groupListSynced = true;
							groupListLoading = false;
							if (callback != null) {
								callback.onSuccess(data);
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						// Code 1004 counts as success with an empty list: groups are marked synced
						// and the callback gets a new empty ArrayList. Any other code marks them
						// unsynced and forwards the code and message.
						if (errorCode == 1004) {
							// 用户没有所属群组
							((DefaultHXSDKModel) (model)).setGroupListSynced(true);
							groupListSynced = true;
							groupListLoading = false;
							if (callback != null) {
								List<Group> data = new ArrayList<Group>();
								callback.onSuccess(data);
							}
						} else {
							((DefaultHXSDKModel) (model)).setGroupListSynced(false);
							groupListSynced = false;
							groupListLoading = false;
							if (callback != null) {
								callback.onFailure(errorCode, errorMessage);
							}
						}
					}
				};

				// The id comes from YodooApplication's current user, not from this controller's
				// getCurrentUser.
				int orgId = YodooApplication.getInstance().getCurrentUser().getId();
				YodooApi.getInstance(context).queryGroups(orgId, callback2);
			}
		}
	}

	/**
	 * 通知登录(服务端群组同步)结果. Listeners run on the caller's thread while this controller's
	 * lock is held.
	 */
	public synchronized void setLoggedIn(boolean ready) {
		for (SessionListener listener : sessionListeners) {
			listener.onChanged(ready);
		}
	}

	/**
	 * 通知群组列表同步结果
	 */
	public synchronized void setGroupSynced(boolean ready) {
		// Notifies stateListeners, the list filled by addAccountCallback, with the same lock and
		// thread as setLoggedIn.
		for (AccountCallback listener : stateListeners) {
			listener.onStateChanged(ready);
		}
	}

	/**
	 * 从服务端加载所有同事
	 */
	public synchronized void loadColleagues(final ResponseCallback<List<User>> callback) {
		// Same pattern as loadGroups: friendsLoading guards overlap, a missing user fails with
		// 500, code 1004 becomes an empty success, and a success sets userListSynced.
		if (!friendsLoading) {
			friendsLoading = true;
			if (!hasCurrentUser()) {
				friendsLoading = false;
				if (callback != null) {
					callback.onFailure(500, ErrorMessages.getMessage(500));
				}
			} else {
				ResponseCallback<List<User>> callback2 = new ResponseCallback<List<User>>() {
					@Override
					public void onSuccess(List<User> data) {
						if (!hasCurrentUser()) {
							friendsLoading = false;
							if (callback != null) {
								String message = ErrorMessages.getMessage(500);
								callback.onFailure(500, message);
							}
						} else {
							((DefaultHXSDKModel) model).setUserListSynced(true);
							userListSynced = true;
							friendsLoading = false;
							if (callback != null) {
								callback.onSuccess(data);
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						if (errorCode == 1004) {
							// 用户没有好友
							((DefaultHXSDKModel) (model)).setUserListSynced(true);
							userListSynced = true;
							friendsLoading = false;
							if (callback != null) {
								List<User> data = new ArrayList<User>();
								callback.onSuccess(data);
							}
						} else {
							((DefaultHXSDKModel) (model)).setUserListSynced(false);
							userListSynced = false;
							friendsLoading = false;
							if (callback != null) {
								callback.onFailure(errorCode, errorMessage);
							}
						}
					}
				};

				// Colleagues come from queryOrgUsers and drive userListSynced.
				YodooApi.getInstance(context).queryOrgUsers(callback2);
			}
		}
	}
	
	/**
	 * 从服务端加载好友(已删除成员)列表
	 */
	public synchronized void loadFriends(final ResponseCallback<List<User>> callback) {
		// Same pattern again with memberListLoading. Results set memberListSynced, which
		// isDeletedUserSynced returns.
		if (!memberListLoading) {
			memberListLoading = true;

			if (!hasCurrentUser()) {
				memberListLoading = false;
				if (callback != null) {
					callback.onFailure(500, ErrorMessages.getMessage(500));
				}
			} else {
				ResponseCallback<List<User>> callback2 = new ResponseCallback<List<User>>() {
					@Override
					public void onSuccess(List<User> data) {
						if (!hasCurrentUser()) {
							memberListLoading = false;
							if (callback != null) {
								String message = ErrorMessages.getMessage(500);
								callback.onFailure(500, message);
							}
						} else {
							((DefaultHXSDKModel) model).setMemberListSynced(true);
							memberListSynced = true;
							memberListLoading = false;
							if (callback != null) {
								callback.onSuccess(data);
							}
						}
					}

					@Override
					public void onFailure(int errorCode, String errorMessage) {
						if (errorCode == 1004) {
							// 没有成员数据
							((DefaultHXSDKModel) model).setMemberListSynced(true);
							memberListSynced = true;
							memberListLoading = false;
							if (callback != null) {
								List<User> data = new ArrayList<User>();
								callback.onSuccess(data);
							}
						} else {
							((DefaultHXSDKModel) model).setMemberListSynced(false);
							memberListSynced = false;
							memberListLoading = false;
							if (callback != null) {
								callback.onFailure(errorCode, errorMessage);
							}
						}
					}
				};

				// Friends come from queryDeletedUsers and drive memberListSynced.
				YodooApi.getInstance(context).queryDeletedUsers(callback2);
			}
		}
	}

	/**
	 * 从服务端加载所有联系人
	 */
	public synchronized void loadContacts(final EMValueCallBack<List<String>> callback) {
		// contactsLoading guards overlap. The SDK call blocks, so it runs on a new thread, and the
		// callback fires on that thread.
		if (!contactsLoading) {
			contactsLoading = true;

			new Thread() {

				@Override
				public void run() {
					try {
						// 从服务器获取联系人列表

						List<String> usernames = EMContactManager.getInstance()
								.getContactUserNames();

						// 有可能此时用户已退出
						if (isChatLoggedIn()) {
							model.setContactsSynced(true);
							contactsSynced = true;
							contactsLoading = false;
							if (callback != null) {
								callback.onSuccess(usernames);
							}
						}

					} catch (Exception e) {
						model.setContactsSynced(false);
						contactsSynced = false;
						contactsLoading = false;
						e.printStackTrace();
						// Every exception resets the flags, but only an EaseMobException reaches
						// the callback. For any other exception the caller hears nothing.
						if (callback != null && (e instanceof EaseMobException)) {
							callback.onError(((EaseMobException) e).getErrorCode(), e.toString());
						}
					}

				}
			}.start();
		}
	}

	/**
	 * 从服务端加载黑名单列表
	 */
	public synchronized void loadBlackList(final EMValueCallBack<List<String>> callback) {
		// Same structure as loadContacts, except that only EaseMobException is caught, and it
		// reaches the callback whenever one is given.
		if (!blacklistLoading) {
			blacklistLoading = true;
			new Thread() {

				@Override
				public void run() {
					try {
						// 从服务器获取黑名单列表
						List<String> usernames = EMContactManager.getInstance()
								.getBlackListUsernamesFromServer();

						// 有可能此时用户已退出
						if (EMChat.getInstance().isLoggedIn()) {
							// Login is checked directly on EMChat, the same check that
							// isChatLoggedIn makes.
							model.setBlacklistSynced(true);
							blacklistSynced = true;
							blacklistLoading = false;
							if (callback != null) {
								callback.onSuccess(usernames);
							}
						}
					} catch (EaseMobException e) {
						model.setBlacklistSynced(false);
						blacklistSynced = false;
						blacklistLoading = false;
						e.printStackTrace();

						if (callback != null) {
							callback.onError(e.getErrorCode(), e.toString());
						}
					}

				}
			}.start();
		}
	}

	/**
	 * 通知同事列表同步结果
	 */
	public synchronized void setUserSynced(boolean ready) {
		// Notifies contactListeners, the list filled by addConnectionListener.
		for (ConnectionListener listener : contactListeners) {
			listener.onChanged(ready);
		}
	}

	/**
	 * 通知联系人同步结果
	 */
	public synchronized void setContactSynced(boolean ready) {
		// Notifies presenceListeners with the contact sync result, under the controller lock.
		for (SessionListener listener : presenceListeners) {
			listener.onChanged(ready);
		}
	}

	/**
	 * 通知黑名单同步结果
	 */
	public synchronized void setBlackListSynced(boolean ready) {
		for (SessionListener listener : roomListeners) {
			listener.onChanged(ready);
		}
	}

	/**
	 * 联系人加载是否成功
	 */
	public boolean isContactSynced() {
		// These getters read only the in-memory flags. initChat loads them from the model, and the
		// load methods and clearSession update them.
		return contactsSynced;
	}

	/**
	 * 同事列表加载是否成功
	 */
	public boolean isUserSynced() {
		return userListSynced;
	}

	/**
	 * 好友(已删除成员)列表加载是否成功
	 */
	public boolean isDeletedUserSynced() {
		return memberListSynced;
	}

	/**
	 * 登录后从服务端加载群聊是否成功
	 */
	public boolean isLoginSucceed() {
		return groupsSynced;
	}

	/**
	 * 群聊是否加载成功
	 */
	public boolean isGroupSynced() {
		return groupListSynced;
	}

	/**
	 * 从服务端加载的黑名单是否成功
	 */
	public boolean isBlackListSynced() {
		return blacklistSynced;
	}

	/**
	 * setAppInited is called at most once per login. clearSession clears the flag so the next
	 * login calls it again.
	 */
	public synchronized void loadAllData() {
		if (!appInitialized) {
			EMChat.getInstance().setAppInited();
			appInitialized = true;
		}
	}
	
	public synchronized void loadCache() {
		Log.e("HXSDKHelper", "loadCachas=====");
		// Each load starts with a null callback, so neither results nor failures are reported
		// back.
		BusinessApi businessApi = BusinessApi.getInstance(context);
		businessApi.loadCurrencies(null);
		businessApi.loadExpenseStandards(null);
		TravelBookApi.getInstance(context).loadCityList(null);
		StaticDataRepository.getInstance(context).refreshStaticData();
	}

	/**
	 * 群组加载完成后重新加载基础数据缓存
	 */
	public void refreshGroupCache() {
		// refreshGroupCache, initGroupData and reloadUserData all just call loadCache.
		loadCache();
	}

	public void initGroupData() {
		loadCache();
	}

	/**
	 * 重新连接后重新加载基础数据缓存
	 */
	public void reloadUserData() {
		loadCache();
	}

	/**
	 * 退出登录，重置状态
	 *
	 * @param callback
	 * 		退出回调
	 */
	public void setEaseMobCallback(final EMCallBack callback) {
		// Order of steps: platform logout, stored password cleared, local state reset with the
		// databases closed, then the SDK logout. The SDK logout's result is forwarded to callback
		// on whatever thread the SDK calls back on.
		YodooApi.getInstance(context).logout();
		setPassword(null);
		clearSession();
		EMChatManager.getInstance().logout(new EMCallBack() {
			@Override
			public void onSuccess() {
				if (callback != null) {
					callback.onSuccess();
				}
			}

			@Override
			public void onError(int code, String message) {
				if (callback != null) {
					callback.onError(code, message);
				}
			}

			@Override
			public void onProgress(int progress, String message) {
				if (callback != null) {
					callback.onProgress(progress, message);
				}
			}
		});
	}

	/**
	 * 重置用户状态
	 */
	public synchronized void clearSession() {
		// Runs under the lock shared with the load and notify methods. Clearing the loading flags
		// lets a new load start at once, even while a request from the previous user is still in
		// flight and may still write its result later.
		DatabaseManager.getInstance().closeDatabases();
		YodooDbManager.getInstance().release();
		// 重置
		groupsLoading = false;
		groupListLoading = false;
		contactsLoading = false;
		blacklistLoading = false;
		friendsLoading = false;
		memberListLoading = false;

		// 标记
		model.setGroupsSynced(false);
		((DefaultHXSDKModel) model).setGroupListSynced(false);
		model.setContactsSynced(false);
		model.setBlacklistSynced(false);
		((DefaultHXSDKModel) model).setUserListSynced(false);
		((DefaultHXSDKModel) model).setMemberListSynced(false);

		groupsSynced = false;
		groupListSynced = false;
		contactsSynced = false;
		blacklistSynced = false;
		userListSynced = false;
		memberListSynced = false;

		appInitialized = false;
		// Both the in-memory flags and the model's persisted flags are cleared, so initChat after a
		// restart starts unsynced.
		model.resetSyncFlags();
		// Drops per-user singletons, including PushRegistry, so the next user gets fresh instances
		// with their own preferences and schedule cache.
		releaseManagers();
	}

	/**
	 * 登录新用户前断开并重置上一用户的状态
	 */
	public void disconnect() {
		// disconnect, clearUserData and initUserData are all aliases of clearSession. The cached
		// username, password, token, device id and current user stay in this controller.
		clearSession();
	}

	public void clearUserData() {
		clearSession();
	}

	public void initUserData() {
		clearSession();
	}

	/**
	 * 是否开启日程提醒推送到会话
	 */
	public boolean isSchedulePushEnabled() {
		// This and isFromNotification both return the model's receive-notify setting.
		return model.isReceiveNotify();
	}

	/**
	 * 日程提醒是否以会话消息推送, 此时查看日程时把该会话标记为已读
	 */
	public boolean isFromNotification() {
		return isSchedulePushEnabled();
	}

	/**
	 * 是否已登录到公司(有当前用户)
	 */
	public boolean isCompanyMode() {
		// isCompanyMode and isConnected only delegate to hasCurrentUser and isChatLoggedIn.
		return hasCurrentUser();
	}

	/**
	 * 聊天服务是否已连接
	 */
	public boolean isConnected() {
		return isChatLoggedIn();
	}

	private void releaseManagers() {
		// All resets share one try block, so an exception from one skips the resets after it. The
		// exception is only printed, not rethrown.
		try {
			ExpensesController.release();
			CurrencyCache.reset();
			PushRegistry.reset();
            ExpenseController.reset();
			WilddogPaths.clearInstance();
			UnreadConversationCache.reset();
			GroupManager.clearInstance();
			UserManager.clearInstance();
			ChatMessageStore.reset();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * May return null, in which case initChat uses a YodooHXSDKModel.
	 */
	protected abstract NotifySettings createModel();

	/**
	 * One type serves three lists, for session, presence and room (blacklist) notifications.
	 */
	public interface SessionListener {

		void onChanged(boolean ready);
	}


	public interface ConnectionListener {
		void onChanged(boolean ready);
	}

	/**
	 * Called by setGroupSynced with the group-list result.
	 */
	public interface AccountCallback {
		void onStateChanged(boolean registred);
	}
}
