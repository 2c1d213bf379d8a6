/*
 * Wraps a chat conversation as a list entry and works out its display text, nickname, time and pin
 * state when asked. An explicitly set message or nickname wins. Otherwise getFaceMessage checks
 * for a saved draft and then falls back to a digest of the last message, and getNickname maps the
 * username through group data, fixed system IDs or the user's remark. Nothing is cached, so each
 * call asks the conversation, GroupManager or UserManager again.
 */
package net.quanotec.app.yodoosaas.entity;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.SmileUtils;
import net.quanotec.app.yodoosaas.util.UserCache;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 通知类型
 */
public class Notice {

    /**
     * Smiley size that getFaceMessage(Context) passes to SmileUtils when the caller gives no size.
     */
    public static final int SMILE_SIZE = 22;

    private EMConversation conversation;

    private String message;

    private String nickname;

    /**
     * Leaves conversation null, so call setConversation before any accessor other than getMsgTime;
     * the other accessors dereference the conversation directly.
     */
    public Notice() {
        super();
    }

    public Notice(EMConversation conversation) {
        super();
        this.conversation = conversation;
    }

    public boolean isTop(Context context) {
        return GroupManager.getInstance(context).isTop(getUsername());
    }

    public EMConversation getConversation() {
        return conversation;
    }

    public void setConversation(EMConversation conversation) {
        this.conversation = conversation;
    }

    public String getTimestampString() {
        Date msgTime = new Date(getMsgTime());
        return DateUtil.getTimestampString(msgTime);
    }

    /**
     * Any exception, such as one from a conversation with no last message, yields
     * System.currentTimeMillis(), so such an entry's timestamp is the moment of the call.
     */
    public long getMsgTime() {
        long msgTime;
        try {
            msgTime = conversation.getLastMessage().getMsgTime();
        } catch (Exception e) {
            msgTime = System.currentTimeMillis();
        }
        return msgTime;
    }

    public int getUnreadMsgCount() {
        return conversation.getUnreadMsgCount();
    }

    public String getUsername() {
        return conversation.getUserName();
    }

    public int getChatType() {
        return isGroup() ? 2 : 1;
    }

    public boolean isGroup() {
        return conversation.isGroup();
    }

    public Spanned getFaceMessage(Context context) {
        return getFaceMessage(context, SMILE_SIZE);
    }

    /**
     * A non-empty draft for this username takes precedence. It is inserted into the
     * lable_chat_draft string, parsed as HTML and only then passed through SmileUtils; with no
     * draft, the text from getMessage is used instead.
     */
    public Spanned getFaceMessage(Context context, int smileSize) {
        // 优先查看草稿箱
        String draftContent = UserManager.getInstance(context).getChatContent(getUsername());
        return SmileUtils.getSmiledText(context,
                !TextUtils.isEmpty(draftContent) ?
                        Html.fromHtml(context.getString(R.string.lable_chat_draft, draftContent)) : getMessage(context), smileSize);
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage(Context context) {
        return TextUtils.isEmpty(message) ? getLocationMessage(context) : message;
    }

    /**
     * With a last message, returns its digest from UserCache, taking group status into account.
     * With no last message, returns the customer service label only for the customer_service
     * username and null for any other.
     */
    private String getLocationMessage(Context context) {
        String message = null;
        EMMessage lastMessage = conversation.getLastMessage();
        if (lastMessage != null) {
            message = getMessageDigest(lastMessage, context);
        } else {
            if (getUsername().equals("customer_service")) {
                message = getString(context, R.string.lable_cutomer_service);
            }
        }
        return message;
    }

    private String getString(Context context, int res) {
        return context.getString(res);
    }

    private String getMessageDigest(EMMessage message, Context context) {
        return UserCache.getMessageDigest(message, context, isGroup());
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    /**
     * A nickname set through setNickname wins; an empty one counts as unset and triggers the
     * lookup.
     */
    public String getNickname(Context context) {
        return TextUtils.isEmpty(nickname) ? getMsgNickname(context, getUsername()) : nickname;
    }

    /**
     * Group status is checked first, so a group conversation always shows its group name even if
     * userId matches one of the fixed IDs below. For other conversations userId must be non-null,
     * because each branch calls equals on it.
     */
    public String getMsgNickname(Context context, String userId) {
        String nickname;
        if (isGroup()) {
            nickname = GroupManager.getInstance(context).getGroup2(userId).getGroupName();
        } else if (userId.equals("item_groups")) {
            nickname = getString(context, R.string.group_chat);
        } else if (userId.equals("welcome_message")) {
            nickname = context.getString(R.string.lable_feikongbao_team);
        } else if (userId.equals("customer_service")) {
            nickname = getString(context, R.string.btn_cutomer_service);
        } else if (userId.equals("item_new_friends")) {
            nickname = getString(context, R.string.Application_and_notify);
        } else if (userId.equals("message_fkb_id")) {
            nickname = getString(context, R.string.lable_fkb_helper);
        } else if (userId.equals("message_sys_id")) {
            nickname = getString(context, R.string.message_system_txt);
        } else {
            // Any username that matches no fixed ID is treated as a user and shown by that user's
            // remark.
            nickname = UserManager.getInstance(context).getUser(userId).getRemark();
        }
        return nickname;
    }
}
