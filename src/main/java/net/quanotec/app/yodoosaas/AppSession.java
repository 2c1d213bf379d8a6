/*
 * Extends the app controller to connect the chat SDK to the app. It builds one chat event listener
 * that routes new, offline, command and acknowledgement events. It also builds a notification
 * helper that decides when and how a message alerts the user, and a data listener that supplies
 * notification titles, texts and the Intent a tap opens. Screens report themselves through
 * setCurrentActivity and removeCurrentActivity. An empty screen list is the signal, used
 * throughout the listener, to store, badge or notify here instead of leaving that work to an open
 * screen. User, contact, group and chat-user maps load lazily from the model and are dropped, with
 * the login fields, when logout succeeds.
 */
package net.quanotec.app.yodoosaas;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.CmdMessageBody;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.easemob.util.EMLog;
import com.easemob.util.EasyUtils;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import net.quanotec.app.yodoosaas.activity.BaseBillDetailActivity.LookType;
import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.activity.VideoCallActivity;
import net.quanotec.app.yodoosaas.activity.VoiceCallActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UnreadConversationCache;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.domain.RobotUser;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.ChatDataHelper;
import net.quanotec.app.yodoosaas.model.ChatDataHelper.ChatDataListener;
import net.quanotec.app.yodoosaas.model.NotifySettings;
import net.quanotec.app.yodoosaas.util.ActivityUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.BadgeUtil;
import net.quanotec.app.yodoosaas.util.UserCache;

/**
 * Every cast of getModel() to YodooHXSDKModel in this class relies on createModel returning
 * createSdkModel. A subclass that changes the model must still return that type.
 */
public class AppSession extends AppController {
    private static final String LOG_TAG = AppSession.class.getSimpleName();

    /**
     * Holds the listener that initEventListener builds and registers with the chat manager. It
     * stays null until initConnectionListener has run.
     */
    protected EMEventListener eventListener = null;

    /**
     * These caches stay null until a getter fills them from the model while a current user id
     * exists. A setter given null clears a cache, so the next getter call reads the model again.
     */
    private Map<String, EasemobUser> easemobUsers;
    private Map<String, RobotUser> robots;
    private Map<String, User> users;
    private Map<String, User> contacts;
    private Map<String, Group> groups;
    /**
     * Tracked screens, newest first, with no duplicates. The event listener treats an empty list
     * as "no screen is open" and does the storing, badge and notification work itself in that
     * case.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    /**
     * The cast holds only when the application controller instance is an AppSession. Otherwise a
     * ClassCastException is thrown.
     */
    public static AppSession getInstance() {
        return (AppSession) AppController.getInstance();
    }

    /**
     * An activity that is already present keeps its old position. It is not moved to the front
     * again, so calling this twice for the same activity leaves the list unchanged.
     */
    public void setCurrentActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(0, activity);
        }
    }

    /**
     * Removing an activity that was never added has no effect. After the last activity is removed,
     * incoming events are handled by the listener itself.
     */
    public void removeCurrentActivity(Activity activity) {
        activities.remove(activity);
    }

    @Override
    protected void initChatOptions() {
        // The base options are set up first. The chatroom-owner-leave flag from the model is then
        // applied over them.
        super.initChatOptions();
        EMChatManager.getInstance().getChatOptions().allowChatroomOwnerLeave(
                ((YodooHXSDKModel) getModel()).isChatroomOwnerLeaveAllowed());
    }

    @Override
    protected void initConnectionListener() {
        super.initConnectionListener();
        // CallReceiver hears the incoming-call broadcast through the manifest, in every start of
        // the app (a receiver registered here would be lost with the first Application).
        // This builds the chat event listener and registers it with the chat manager.
        initEventListener();
    }

    /**
     * Must run on a thread with a Looper. The Handler below binds to the calling thread's Looper,
     * and the sync work posted from events later runs there.
     */
    protected void initEventListener() {
        final Handler handler = new Handler();
        eventListener = new EMEventListener() {
            // Created on the first command message that has a non-empty action. It is registered
            // once and reused for later command messages.
            private BroadcastReceiver br = null;

            @Override
            public void onEvent(EMNotifierEvent event) {
                // Only event data of type EMMessage is unpacked here. For other payloads, such as
                // the offline message list, message stays null.
                EMMessage message = null;
                if (event.getData() instanceof EMMessage) {
                    message = (EMMessage) event.getData();
                    EMLog.d(LOG_TAG,
                            "receive the event : " + event.getEvent() + ","
                                    + "id : " + message.getMsgId());
                }

                switch (event.getEvent()) {
                    case EventNewMessage: // 普通消息
                        if (message != null) {
                            // Runs whether or not a screen is open. The two blocks below act only
                            // when no activity is tracked.
                            ChatMessageStore.saveLastMessageId(context,
                                    message);
                        }
                        if (activities.size() <= 0) {
                            AppController.getInstance().getMessageManager().onNewMessage(message);
                        }
                        if (activities.size() <= 0) {
                            // Example: 3 unread SDK messages plus 2 cached unread conversations
                            // gives a badge of 5. A total of 0, or a logged-out state, clears the
                            // badge instead.
                            int unreadCount = getUnreadCount();
                            if (unreadCount > 0) {
                                BadgeUtil.setBadgeCount(context.getApplicationContext(),
                                        unreadCount);
                            } else {
                                BadgeUtil.resetBadgeCount(context.getApplicationContext());
                            }
                        }
                        break;
                    case EventOfflineMessage: {
                        if (activities.size() <= 0) {
                            EMLog.d(LOG_TAG, "received offline messages");
                            // For offline events the payload is a list of messages, not a single
                            // message. That is why it is cast here and not taken from the message
                            // variable above.
                            List<EMMessage> messages = (List<EMMessage>) event
                                    .getData();
                            AppController.getInstance().getMessageManager().onNewMessages(messages);
                        }
                        break;
                    }
                    case EventNewCMDMessage: {
                        EMLog.d(LOG_TAG, "收到透传消息");
                        assert message != null;
                        // 获取消息body
                        CmdMessageBody cmdMsgBody = (CmdMessageBody) message
                                .getBody();
                        // An empty or null action skips everything in this case, including the
                        // group sync and the toast broadcast.
                        final String action = cmdMsgBody.action;// 获取自定义action

                        if (!TextUtils.isEmpty(action)) {
                            EMLog.d(LOG_TAG,
                                    String.format(
                                            "透传消息：action:%s,message:%s",
                                            action, message.toString()));
                            final String str = context
                                    .getString(R.string.receive_the_passthrough);

                            final String CMD_TOAST_BROADCAST = "easemob.demo.cmd.toast";
                            IntentFilter cmdFilter = new IntentFilter(
                                    CMD_TOAST_BROADCAST);

                            // The quit flag defaults to false and quitUser to null. Without these
                            // attributes the change is treated as a join, and no conversation is
                            // deleted.
                            if (action.equals("userschanged")) {// 组织成员变动
                                final boolean quit = message.getBooleanAttribute(
                                        "quit", false);
                                final String quitUser = message.getStringAttribute("quitUser", null);
                                if (activities.size() <= 0) {// 没有打开的界面时，删除退出用户的会话
                                    // The conversation is deleted only when the user left, a user
                                    // id was sent and no screen is open.
                                    if (quit && !TextUtils.isEmpty(quitUser)) {
                                        EMChatManager.getInstance().deleteConversation(quitUser, false, true);
                                    }
                                }
                                // Posted to the handler so the colleague sync and its toast start
                                // on the handler's thread, not on the thread delivering the event.
                                Runnable runnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        MainActivity.syncColleagues(new Handler.Callback() {
                                            @Override
                                            public boolean handleMessage(
                                                    Message msg) {
                                                // The user is looked up after the sync completes, so
                                                // a newly joined colleague can already be found by
                                                // id.
                                                User user = UserManager
                                                        .getInstance(context)
                                                        .getUser(quitUser);
                                                // Picks the exit or the join text by the quit flag
                                                // and fills in the user's remark.
                                                String toast = context
                                                        .getString(
                                                                quit ? R.string.toast_user_exit_org
                                                                        : R.string.toast_user_join_org,
                                                                user.getRemark()
                                                        );
                                                Toast.makeText(
                                                        context,
                                                        toast,
                                                        Toast.LENGTH_LONG
                                                ).show();
                                                // Tells the contact list to reload after the sync.
                                                Intent intent = new Intent(
                                                        "net.quanotec.app.yodoosaas.fragment.ContactFragment.RefreshContact"
                                                );
                                                context.sendBroadcast(intent);
                                                return false;
                                            }

                                        });
                                    }
                                };
                                handler.post(runnable);
                            }
                            // Posted for every action but acts only on the two group-change
                            // actions. Both of them trigger the same group sync.
                            Runnable runnable1 = new Runnable() {
                                public void run() {
                                    if (action.equals("MODIFY_GROUP_NAME")) {
                                        MainActivity.postSyncGroups();
                                    } else if (action.equals("MODIFY_GROUP_OWNER")) {
                                        MainActivity.postSyncGroups();
                                    }
                                }
                            };
                            handler.post(runnable1);
                            // With a screen open, none of these actions is recorded here. Each
                            // branch hands the command message to ChatMessageStore in a different
                            // way.
                            if (activities.size() <= 0) {// 没有打开的界面时处理通知
                                if (action.equals("AT_USER")) {// 有人@我
                                    ChatMessageStore.recordAtMessage(context, message);

                                } else if (action.equals("WITHDRAW")) {// 消息被
                                    // 撤回
                                    ChatMessageStore.removeMessage(context, message);

                                } else if (action.equals("UNREAD_COUNT")) {// 未读消息
                                    // Unlike the group sync above, the group name and owner
                                    // changes are recorded only when no screen is open.
                                    ChatMessageStore.addUnreadForUsers(context, message);

                                } else if (action.equals("MODIFY_GROUP_NAME")) {// 修改群名称
                                    ChatMessageStore.addGroupMessage(context, message);
                                } else if (action.equals("MODIFY_GROUP_OWNER")) {//转让群组
                                    ChatMessageStore.addGroupMessage(context, message);
                                } else if (action.equals("GROUP_ADD_MEMBER")
                                        || action.equals("GROUP_REMOVE_MEMBER")
                                        || action.equals("GROUP_MEMBER_QUIT")) {
                                    //群成员变动
                                    ChatMessageStore.addGroupMessageCopy(context, message);
                                } else if (action.equals("WORKS")) {//工作圈新消息

                                }
                            }

                            if (br == null) {
                                br = new BroadcastReceiver() {

                                    @Override
                                    public void onReceive(Context context, Intent intent) {
                                    }
                                };
                                context.registerReceiver(br, cmdFilter);
                            }
                            // The extra value is the localized prefix followed by the action name.
                            // It is sent with no receiver permission.
                            Intent broadcastIntent = new Intent(
                                    CMD_TOAST_BROADCAST);
                            broadcastIntent.putExtra("cmd_value", str + action);
                            context.sendBroadcast(broadcastIntent, null);
                        }
                        break;
                    }
                    // These acknowledgements only set flags on the message object the event
                    // carries. Nothing is stored or broadcast for them.
                    case EventDeliveryAck:
                        if (message != null) {
                            message.setDelivered(true);
                        }
                        break;
                    case EventReadAck:
                        if (message != null) {
                            message.setAcked(true);
                        }
                        break;
                }
            }
        };

        // The listener starts receiving events only after this registration.
        EMChatManager.getInstance().registerEventListener(eventListener);
    }

    /**
     * The SDK unread count and the cached unread-conversation count are added together. When chat
     * is not logged in, the result is 0 whatever is cached.
     */
    public int getUnreadCount() {
        return isChatLoggedIn() ? EMChatManager.getInstance()
                .getUnreadMsgsCount() + UnreadConversationCache.getInstance(context).getUnreadCount() : 0;
    }

    @Override
    protected ChatDataListener createDataListener() {
        // Supplies the texts, icon and target Intent used when a message notification is built.
        return new ChatDataListener() {
            @Override
            public String getTitle(EMMessage message) {
                // Stays null when details are disabled and for single chats. Only work-circle
                // commands and non-single chats get a title.
                String ticker = null;
                if (!getModel().isDetailEnabled()) {
                } else {
                    if (message.getType() == EMMessage.Type.CMD && ((CmdMessageBody) message.getBody()).action.equals("WORKS")) {
                        // The msgType attribute defaults to 0 when missing and selects the text
                        // resource from the work message manager.
                        int msgType = message.getIntAttribute("msgType", 0);
                        WorkMessageManager2 workManager = WorkMessageManager2
                                .getInstance(context);
                        ticker = context.getString(workManager.getTypeTextRes(msgType));
                    } else {

                        if (message.getChatType() != ChatType.Chat) {
                            // For group and chatroom messages the recipient is the group id, so
                            // the group name is used as the title.
                            Group group = GroupManager.getInstance(context)
                                    .getGroup2(message.getTo());
                            ticker = group.getGroupName();
                        }
                    }
                }
                return ticker;
            }

            @Override
            public int getSmallIcon(EMMessage message) {
                return R.drawable.ic_launcher_smill;
            }

            @Override
            public String getDisplayedText(EMMessage message) {
                // With details disabled, every message shows the same generic text, so no content
                // reaches the notification.
                return !getModel()
                        .isDetailEnabled()
                        ? context.getString(R.string.has_one_new_message)
                        : UserCache.getNotificationText(message, context);
            }

            @Override
            public String getLatestText(EMMessage message, int fromUsersNum,
                            int messageNum) {
                // Builds the same text as getDisplayedText. The sender and message counts passed
                // in are not used.
                return !getModel()
                        .isDetailEnabled()
                        ? context.getString(R.string.has_one_new_message)
                        : UserCache.getNotificationText(message, context);
            }

            @Override
            public Intent getLaunchIntent(EMMessage message) {
                // Precedence: an ongoing video call first, then a voice call, then command
                // messages, then schedule reminders, and finally ordinary chats. ChatActivity is
                // the fallback target.
                Intent mainIntent = new Intent(context, ChatActivity.class);
                if (isVideoCalling) {
                    mainIntent = new Intent(context, VideoCallActivity.class);
                } else if (isCalling) {
                    mainIntent = new Intent(context, VoiceCallActivity.class);
                } else if (message.getType() == EMMessage.Type.CMD) {
                    String action = ((CmdMessageBody) message.getBody()).action;
                    // A command with any other action, or with no action, keeps the plain
                    // ChatActivity Intent without extras.
                    if (action != null && action.equals("WORKS")) {
                        int msgType = message.getIntAttribute("msgType", 0);
                        String msgId = message.getStringAttribute("msgId", null);
                        String index = message.getStringAttribute("index", null);
                        int subType = message.getIntAttribute("subType", 0);
                        int category = message.getIntAttribute("category", 0);
                        LookType lookType;
                        Bundle extra = null;
                        //消息类型为0时,表示为工作圈的待审批消息
                        if (msgType == 0) {
                            lookType = LookType.APPROVAL;
                            extra = new Bundle();
                            if (subType == 2) {
                                extra.putSerializable(
                                        "status",
                                        ApprovalStatus.STATUS_INFORM);
                            } else {
                                extra.putSerializable(
                                        "status",
                                        ApprovalStatus.STATUS_WAIT_APPROVAL);
                            }
                        } else {
                            lookType = LookType.COMMON;
                        }
                        // The detail bundle carries, under "class", the activity class the Intent
                        // is retargeted to. The bundle is attached both whole, as "intent_bundle",
                        // and flattened into the extras.
                        Bundle bundle = BillCateManager.getInstance(context)
                                .buildDetailBundle(context, category, index, 0L, 0, lookType, extra);
                        bundle.putString("msgId", msgId);
                        bundle.putInt("workMessageType", msgType);
                        Class clazz = (Class) bundle.getSerializable("class");
                        mainIntent.setClass(context, clazz);
                        mainIntent.putExtra("intent_bundle", bundle);
                        mainIntent.putExtras(bundle);
                    }
                } else {
                    boolean isSchedule = message.getBooleanAttribute(
                            "isSchedule", false);
                    String schedule = message.getStringAttribute(
                            "schedule", null);
                    if (isSchedule && !TextUtils.isEmpty(schedule)) {
                        // A schedule message's own send time is the default reminder time.
                        long warnTime = message.getMsgTime();
                        if (JsonUtil.fromJson(schedule, Schedule.class)
                                .getWarn() == CommonConfig.RemindType.ONE_DAY
                                .getValue()) {
                            // 24 * 60 * 60 * 1000 = 86,400,000 ms, which fits in an int. A message
                            // sent at time T therefore opens with a warn time of T plus one day.
                            warnTime += 24 * 60 * 60 * 1000;
                        }
                        mainIntent = ActivityUtils.getScheduleIntent(context,
                                schedule, warnTime);
                    } else {
                        ChatType chatType = message.getChatType();
                        // chatType extra is 1 for a single chat, 2 for a group chat and 3 for any
                        // other chat type. The id comes from the sender for single chats and from
                        // the recipient for groups.
                        if (chatType == ChatType.Chat) { // 单聊信息
                            mainIntent.putExtra("easemobId", message.getFrom());
                            mainIntent
                                    .putExtra(
                                            "chatType",
                                            1);
                        } else { // 群聊信息
                            // message.getTo()为群聊id
                            mainIntent.putExtra("groupId", message.getTo());
                            if (chatType == ChatType.GroupChat) {
                                mainIntent
                                        .putExtra(
                                                "chatType",
                                                2);
                            } else {
                                mainIntent
                                        .putExtra(
                                                "chatType",
                                                3);
                            }

                        }

                    }
                }
                return mainIntent;
            }
        };
    }

    @Override
    protected void onKicked() {
        // The new-task flag lets the activity start from this non-Activity context. The "conflict"
        // extra tells MainActivity why it was opened.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("conflict", true);
        context.startActivity(intent);
    }

    @Override
    protected void onAccountRemoved() {
        // Same start as onKicked. Here the "account_removed" extra marks the reason instead.
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("account_removed", true);
        context.startActivity(intent);
    }

    @Override
    protected NotifySettings createModel() {
        return createSdkModel();
    }

    /**
     * Declared with the concrete type so every model this class creates can be cast to
     * YodooHXSDKModel.
     */
    protected YodooHXSDKModel createSdkModel() {
        return new YodooHXSDKModel(context);
    }

    @Override
    public ChatDataHelper createChatDataHelper() {
        // Both methods are synchronized on the helper, so concurrent messages check settings and
        // alert one at a time.
        return new ChatDataHelper() {
            @Override
            public synchronized void onNewMessage(EMMessage message) {
                // A notification needs a non-silent message and notifications switched on in the
                // settings.
                NotifySettings notifySettings = AppController.getInstance().getModel();
                // 判断消息是否是静音状态，以及是否开启了消息通知
                if (!EMChatManager.getInstance()
                        .isSlientMessage(message)
                        && notifySettings.isReceiveNotify()) {
                    // 获取当前会话的ID
                    String chatId = "";
                    List<String> unNotifyIds;
                    // Single chats are keyed by sender and checked against the disabled users.
                    // Group and chatroom messages are keyed by recipient and checked against the
                    // disabled groups.
                    if (message.getChatType() == ChatType.Chat) {
                        chatId = message.getFrom();
                        unNotifyIds = ((YodooHXSDKModel) AppSession.this.model)
                                .getDisabledUsers();
                    } else {
                        chatId = message.getTo();
                        unNotifyIds = ((YodooHXSDKModel) AppSession.this.model)
                                .getDisabledGroups();
                    }
                    // 判断是否设置了该会话不提示
                    if (unNotifyIds == null || !unNotifyIds.contains(chatId)) {
                        // 判断app是否在后台
                        if (!EasyUtils.isAppRunningForeground(appContext)) {
                            EMLog.d(LOG_TAG, "app is running in backgroud");
                            // The second argument is false when the app is in the background and
                            // true when it is in the foreground. A sound and vibration follow in
                            // both cases.
                            sendNotification(message, false);
                        } else {
                            sendNotification(message, true);
                        }
                        vibrateAndPlayTone(message);
                    }
                }
            }

            @Override
            public synchronized void vibrateAndPlayTone(EMMessage message) {
                NotifySettings notifySettings = AppController.getInstance().getModel();
                // Each of the three checks returns early. Tone, vibration and notifications must
                // all be enabled before the mute list is checked.
                if (!notifySettings.isToneEnabled()) {
                    return;
                }

                if (!notifySettings.isVibrateEnabled()) {
                    return;
                }

                if (!notifySettings.isReceiveNotify()) {
                    return;
                }

                String chatId = "";
                List<String> unNotifyIds;
                if (message.getChatType() == ChatType.Chat) {
                    chatId = message.getFrom();
                    unNotifyIds = ((YodooHXSDKModel) AppSession.this.model)
                            .getDisabledUsers();
                } else {
                    chatId = message.getTo();
                    unNotifyIds = ((YodooHXSDKModel) AppSession.this.model)
                            .getDisabledGroups();
                }
                // The same per-chat mute rule as onNewMessage. Only an unmuted chat reaches the
                // base tone and vibration.
                if (unNotifyIds == null || !unNotifyIds.contains(chatId)) {
                    super.vibrateAndPlayTone(message);
                }
            }
        };
    }

    @Override
    public NotifySettings getModel() {
        return model;
    }


    public Map<String, EasemobUser> getEasemobUsers() {
        // Loads the map once per login. With no current user id it returns whatever is cached,
        // which is null after logout.
        if (getCurrentUserId() != null && easemobUsers == null) {
            easemobUsers = ((YodooHXSDKModel) getModel()).getEasemobUsers();
        }
        return easemobUsers;
    }

    public Map<String, User> getUsers() {
        // Same lazy rule as getEasemobUsers, reading the model's user map.
        if (getCurrentUserId() != null && users == null) {
            users = ((YodooHXSDKModel) getModel()).getUserMap();
        }
        return users;
    }

    public Map<String, User> getContacts() {
        // Same lazy rule, reading the model's contact map.
        if (getCurrentUserId() != null && contacts == null) {
            contacts = ((YodooHXSDKModel) getModel()).getContactMap();
        }
        return contacts;
    }

    public Map<String, Group> getGroups() {
        // Same lazy rule, reading the model's group map.
        if (getCurrentUserId() != null && groups == null) {
            groups = ((YodooHXSDKModel) getModel()).getGroupMap();
        }
        return groups;
    }


    /**
     * Always false: no message is shown as a menu message.
     */
    public boolean isMenuMessage(EMMessage emMessage) {
        return false;
    }

    /**
     * 手势锁只对已登录的用户生效
     */
    public boolean isGestureLockEnabled() {
        return hasCurrentUser();
    }

    /**
     * Passing null clears the robot map. Nothing in this class reloads it.
     */
    public void setRobots(Map<String, RobotUser> robots) {
        this.robots = robots;
    }

    public void setEasemobUsers(Map<String, EasemobUser> easemobUsers) {
        this.easemobUsers = easemobUsers;
    }

    public void setUsers(Map<String, User> users) {
        this.users = users;
    }

    public void setContacts(Map<String, User> contacts) {
        this.contacts = contacts;
    }

    public void setGroups(Map<String, Group> groups) {
        this.groups = groups;
    }

    @Override
    public void setEaseMobCallback(final EMCallBack callback) {
        // Any call in progress is ended before the logout callback is set. A failure there is only
        // printed, so it does not stop the logout.
        endCall2();
        super.setEaseMobCallback(new EMCallBack() {

            @Override
            public void onSuccess() {
                // Clearing the caches lets the getters reload from the model for the next user.
                // They stay null while no user id exists.
                setEasemobUsers(null);
                setRobots(null);
                setUsers(null);
                setContacts(null);
                setGroups(null);
                // The reminders, model databases and expenses state are released before the
                // model's own logout step runs.
                PushRegistry.getInstance(context).scheduleReminders(null);
                ((YodooHXSDKModel) getModel()).logoutDatabases();
                ExpensesController.release();
                getModel().onLogout();
                // The cached copies go with the saved session.
                username = null;
                accessToken = null;
                currentUser = null;
                // The caller's callback is optional. All three callbacks check it for null before
                // forwarding.
                if (callback != null) {
                    callback.onSuccess();
                }
            }

            @Override
            public void onError(int code, String message) {
                // On error nothing is cleared, so cached data and login fields stay as they were.
                if (callback != null) {
                    callback.onError(code, message);
                }
            }

            @Override
            public void onProgress(int progress, String status) {
                if (callback != null) {
                    callback.onProgress(progress, status);
                }
            }
        });
    }

    /**
     * Exceptions from ending the call are caught and printed, so a call that cannot be ended does
     * not break the logout.
     */
    void endCall2() {
        try {
            EMChatManager.getInstance().endCall();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }
}
