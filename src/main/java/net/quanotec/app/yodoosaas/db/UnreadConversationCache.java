package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.HashSet;
import java.util.Set;

/**
 * 标记为未读的会话(ConversationStatusDao)的计数与清除, 供未读总数与角标使用
 */
public class UnreadConversationCache extends ConversationStatusDao {

    private static UnreadConversationCache instance;

    private UnreadConversationCache(Context context) {
        super(context);
    }

    public static synchronized UnreadConversationCache getInstance(Context context) {
        if (instance == null) {
            instance = new UnreadConversationCache(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * 切换用户时丢弃, 下次使用时打开新用户的记录
     */
    public static synchronized void reset() {
        instance = null;
    }

    public synchronized int getUnreadCount() {
        return getMarkedUnread().size();
    }

    public synchronized void removeUnread(String conversationId) {
        Set<String> ids = getMarkedUnread();
        if (ids.remove(conversationId)) {
            setMarkedUnread(ids);
        }
    }

    public synchronized void clear() {
        setMarkedUnread(new HashSet<String>());
    }
}
