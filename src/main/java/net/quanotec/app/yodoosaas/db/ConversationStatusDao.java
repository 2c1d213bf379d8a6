package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

import net.quanotec.app.yodoosaas.controller.AppController;

/**
 * 会话状态: 记录被标记为未读的会话, 按当前用户保存在SharedPreferences中
 */
public class ConversationStatusDao {

    private static final String KEY_UNREAD = "marked_unread";

    protected final SharedPreferences preferences;

    protected ConversationStatusDao(Context context) {
        String userId = AppController.getInstance().getCurrentUserId();
        preferences = context.getSharedPreferences("conversation_status_" + userId, Context.MODE_PRIVATE);
    }

    public static ConversationStatusDao getInstance(Context context) {
        return UnreadConversationCache.getInstance(context);
    }

    public synchronized boolean isMarkedUnread(String conversationId) {
        return getMarkedUnread().contains(conversationId);
    }

    protected Set<String> getMarkedUnread() {
        return new HashSet<String>(preferences.getStringSet(KEY_UNREAD, new HashSet<String>()));
    }

    protected void setMarkedUnread(Set<String> ids) {
        preferences.edit().putStringSet(KEY_UNREAD, ids).apply();
    }
}
