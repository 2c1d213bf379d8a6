/*
 * Keeps per-user chat bookkeeping in a SharedPreferences file and updates Easemob conversations
 * for incoming messages. Mention flags, notified flags, unread-sender lists and message-id
 * mappings are stored under keys built from message attributes plus the current user id, in a file
 * that is also named after that user. The preferences and a single Editor are cached in static
 * fields, so reset() must run when the current user changes; otherwise later reads and writes
 * still go to the previous user's file. Most public methods are static synchronized, so calls from
 * different threads run one at a time on the class lock.
 */
package net.quanotec.app.yodoosaas.controller;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMConversation.EMConversationType;
import com.easemob.chat.EMMessage;
import com.easemob.chat.EMMessage.ChatType;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.ChatActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.listener.MessageListenerHolder;
import net.quanotec.app.yodoosaas.util.JsonUtil;

/**
 * 消息存储控制器
 */
public class ChatMessageStore {

    /**
     * Reads the recipient id from the message's "easemobId" attribute and stores it under that
     * id's AT_USER key with the id itself as value, so hasAtUser(myId) later returns true. It then
     * hands the message to the app message manager. Any exception is printed and swallowed, so the
     * caller never learns that the flag may not have been written.
     */
    public synchronized static void recordAtMessage(Context context, EMMessage message) {
        try {
            String myId = getStringAttribute("easemobId", message);
            String key = buildAtUserKey(myId);
            getEditor(context).putString(key, myId);
            // getEditor returns the same cached Editor both times. apply() updates the in-memory
            // preferences at once and writes to disk in the background, so hasAtUser sees the flag
            // immediately.
            getEditor(context).apply();

            AppController.getInstance().getMessageManager().addMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passing null to putString removes the key, so hasAtUser returns false afterwards.
     */
    public synchronized static void clearAtUser(Context context, String myId) {
        String key = buildAtUserKey(myId);
        getEditor(context).putString(key, null);
        getEditor(context).apply();
    }

    public synchronized static boolean hasAtUser(Context context, String myId) {
        String key = buildAtUserKey(myId);
        String atToMeMsgUserId = getPreferences(context).getString(key, null);
        // Returns true only when a value is stored and it equals myId, matching what
        // recordAtMessage writes.
        return !TextUtils.isEmpty(atToMeMsgUserId) && myId.equals(atToMeMsgUserId);
    }

    /**
     * This alias is not synchronized itself; it takes the lock inside hasAtUser.
     */
    public static boolean hasAtMessage(Context context, String myId) {
        return hasAtUser(context, myId);
    }

    /**
     * Deletes a message from its local conversation, using the real SDK message id in preference
     * to the app-level "msgId" attribute. It notifies the open chat screen if that screen holds
     * either id, then marks the passed message read and saves it.
     */
    public synchronized static void removeMessage(Context context, EMMessage message) {
        try {
            // Group and chat-room messages belong to the conversation named by the group (getTo);
            // one-to-one messages belong to the conversation named by the sender (getFrom).
            String chatId = message.getChatType() == ChatType.GroupChat
                    || message.getChatType() == ChatType.ChatRoom ? message.getTo() : message.getFrom();

            String realMsgId = getStringAttribute("realMessageId", message);
            String msgId = getMessageId(message);
            // The conversation type comes from the "chatType" int attribute: 2 selects GroupChat,
            // and any other value selects Chat, including the default 1 used when the attribute is
            // absent.
            EMConversation conversation = getConversation(chatId,
                    message.getIntAttribute("chatType", 1) == 2 ? EMConversationType.GroupChat : EMConversationType.Chat);
            // When there is no "realMessageId" attribute, this falls back to the SDK id that
            // saveLastMessageId stored for this msgId. The result may still be null.
            if (TextUtils.isEmpty(realMsgId)) {
                realMsgId = getSavedMessageId(context, msgId);
            }

            // Example: realMessageId "r1" with msgId "m1" removes r1. A message with only msgId
            // "m1" and no saved mapping removes m1. With neither id, nothing is removed.
            if (!TextUtils.isEmpty(realMsgId)) {
                conversation.removeMessage(realMsgId);
            } else if (!TextUtils.isEmpty(msgId)) {
                conversation.removeMessage(msgId);
            }

            // The open chat screen's draftText is compared with both ids below, so a match on
            // either id form triggers onMessageRemoved.
            if (ChatActivity.currentInstance != null
                    && ChatActivity.currentInstance.draftText != null
                    && MessageListenerHolder.listener != null
                    && MessageListenerHolder.enabled) {
                // 当前聊天界面记录的消息被移除时通知监听器
                if ((!TextUtils.isEmpty(realMsgId) && realMsgId.equals(ChatActivity.currentInstance.draftText))
                        || (!TextUtils.isEmpty(msgId) && msgId.equals(ChatActivity.currentInstance.draftText))) {
                    MessageListenerHolder.listener.onMessageRemoved();
                }
            }

            // 将消息标记为已读
            message.setUnread(false);
            // The message is saved after the removal step, whichever branch ran.
            getChatManager().saveMessage(message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the message read, appends it to the group conversation named by getTo, persists it
     * through the chat manager, then asks MainActivity to sync groups.
     */
    public synchronized static void addGroupMessage(Context context, EMMessage message) {
        try {
            // 将消息标记为已读
            message.setUnread(false);
            // 保存消息
            getConversation(message.getTo(), EMConversationType.GroupChat).addMessage(message);
            getChatManager().saveMessage(message);
            MainActivity.postSyncGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs the same steps as addGroupMessage, in the same order.
     */
    public synchronized static void addGroupMessageCopy(Context context, EMMessage message) {
        try {
            // 将消息标记为已读
            message.setUnread(false);
            // 保存消息
            getConversation(message.getTo(), EMConversationType.GroupChat).addMessage(message);
            getChatManager().saveMessage(message);
            MainActivity.postSyncGroups();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reloads WorkMessageManager2 before reporting the "msgType" attribute (0 when absent), then
     * records the message with the app message manager. Unlike most methods here, this one has no
     * try/catch, so exceptions reach the caller.
     */
    public synchronized static void recordMessageType(Context context, EMMessage message) {
        int msgType = message.getIntAttribute("msgType", 0);
        WorkMessageManager2 messageManager = WorkMessageManager2.getInstance(context);
        messageManager.reload();
        messageManager.onNewMessage(msgType);

        AppController.getInstance().getMessageManager().addMessage(message);
    }

    /**
     * Returns the stored flag for the message's "msgId" key, or false if the message was never
     * marked. A message without msgId, or any exception, yields true, which makes
     * markMessageNotified skip it.
     */
    public synchronized static boolean isMessageNotified(Context context, EMMessage message) {
        try {
            String msgId = getMessageId(message);
            if (!TextUtils.isEmpty(msgId)) {
                String key = buildUnreadKey(msgId);
                return getPreferences(context).getBoolean(key, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return true;
    }

    public synchronized static void markMessageNotified(Context context, EMMessage message) {
        // Messages that are already marked, or that have no msgId, return here without writing
        // anything.
        if (isMessageNotified(context, message)) {
            return;
        }

        try {
            String msgId = getMessageId(message);
            if (!TextUtils.isEmpty(msgId)) {
                String key = buildUnreadKey(msgId);
                getEditor(context).putBoolean(key, true);
                getEditor(context).apply();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps a JSON list of distinct sender ids for each member and conversation id. Example: a
     * stored ["a"] plus from "b" becomes ["a","b"], while adding "a" again rewrites the same list
     * unchanged. An absent or empty stored value starts a new list.
     */
    public synchronized static void addUnreadSender(Context context, String memberId, String easemobId, String from) {
        String key = buildUnreadCountKey(memberId, easemobId);
        String value = getPreferences(context).getString(key, null);
        List<String> unreadSenders = null;

        if (!TextUtils.isEmpty(value)) {
            // getListType supplies the List<String> generic type to Gson, which plain class
            // literals cannot carry.
            unreadSenders = (List<String>) JsonUtil.fromJson(value, getListType());
        }

        if (unreadSenders == null) {
            unreadSenders = new ArrayList<String>();
        }

        if (!unreadSenders.contains(from)) {
            unreadSenders.add(from);
        }

        value = JsonUtil.toJson(unreadSenders);
        getEditor(context).putString(key, value);
        getEditor(context).apply();
    }

    /**
     * The "msgId" attribute is split on commas into member ids. For example, "u1,u2" adds the
     * sender to the lists of u1 and u2 for the conversation in "easemobId". Nothing is written if
     * either attribute is missing or empty.
     */
    public synchronized static void addUnreadForUsers(Context context, EMMessage message) {
        try {
            String msgId = getMessageId(message);
            String easemobId = getStringAttribute("easemobId", message);
            String[] myIds = new String[]{};
            if (!TextUtils.isEmpty(msgId)) {
                myIds = msgId.split(",");
            }

            if (!TextUtils.isEmpty(easemobId) && myIds.length > 0) {
                String from = message.getFrom();
                for (String memberId : myIds) {
                    addUnreadForUser(context, memberId, easemobId, from);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static void addUnreadForUser(Context context, String myId, String easemobId,
                                                     String from) {
        addUnreadSender(context, myId, easemobId, from);
    }

    /**
     * Maps the app-level "msgId" attribute, used as a key with no prefix, to the SDK message id.
     * removeMessage later reads this mapping through getSavedMessageId.
     */
    public synchronized static void saveLastMessageId(Context context, EMMessage message) {
        try {
            String msgId = getMessageId(message);
            getEditor(context).putString(msgId, message.getMsgId());
            getEditor(context).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public synchronized static String getSavedMessageId(Context context, String msgId) {
        return getPreferences(context).getString(msgId, null);
    }

    /**
     * Drops the cached preferences and editor, so the next access opens the file named for the
     * user who is current at that moment.
     */
    public static void reset() {
        preferences = null;
        editor = null;
    }

    public static SharedPreferences preferences;
    public static Editor editor;

    private static SharedPreferences getPreferences(Context context) {
        if (preferences == null) {
            preferences = context.getSharedPreferences(buildPrefsName(), Context.MODE_APPEND);
        }

        return preferences;
    }

    /**
     * One Editor is kept across calls, and each apply() commits everything staged on it so far.
     */
    @SuppressLint("CommitPrefEdits")
    private static Editor getEditor(Context context) {
        if (editor == null) {
            editor = getPreferences(context).edit();
        }

        return editor;
    }

    /**
     * The file name varies by user; for example, user id "42" gives "data_42".
     */
    private static String buildPrefsName() {
        return "data_" + getCurrentUserId();
    }

    private static String getCurrentUserId() {
        return AppController.getInstance().getCurrentUserId();
    }

    private static EMConversation getConversation(String userName, EMConversationType type) {
        return getChatManager().getConversationByType(userName, type);
    }

    private static EMChatManager getChatManager() {
        return EMChatManager.getInstance();
    }

    private static Type getListType() {
        return new TypeToken<List<String>>() {
        }.getType();
    }

    /**
     * Key parts are joined without separators. For example, member "m", user "u" and conversation
     * "e" give "mmessageUnreadCountue".
     */
    private static String buildUnreadCountKey(String memberId, String easemobId) {
        return memberId + "messageUnreadCount" + getCurrentUserId() + easemobId;
    }

    private static String buildUnreadKey(String msgId) {
        return msgId + "UNREAD_COUNT" + getCurrentUserId();
    }

    private static String buildAtUserKey(String myId) {
        return myId + "AT_USER" + getCurrentUserId();
    }

    /**
     * Both helpers return null for a null message or a missing attribute.
     */
    private static String getMessageId(EMMessage message) {
        return message != null ? getStringAttribute("msgId", message) : null;
    }

    private static String getStringAttribute(String key, EMMessage message) {
        return message != null ? message.getStringAttribute(key, null) : null;
    }
}
