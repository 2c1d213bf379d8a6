/*
 * Facade over DatabaseManager for a user's system messages, initialising the manager on
 * construction and rejecting empty ids in most methods before forwarding.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import java.util.List;

import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

public class FkbMessgeDao {

    public FkbMessgeDao(Context context) {
        DatabaseManager.getInstance().init(context);
    }

    /**
     * Returns null, not an empty list, when user_id is null or empty, so callers must check.
     */
    public List<FkbSysMessage> loadMessages(String user_id) {
        if (TextUtils.isEmpty(user_id)) {
            return null;
        }
        return DatabaseManager.getInstance().getSysMessages(user_id);
    }

    /**
     * Null when either argument is null or empty.
     */
    public List<FkbSysMessage> loadMessagesByType(String user_id, String type) {
        if (TextUtils.isEmpty(user_id) || TextUtils.isEmpty(type)) {
            return null;
        }
        return DatabaseManager.getInstance().getSysMessagesByType(user_id, type);
    }

    public void saveMessages(List<FkbSysMessage> Messages, String user_id) {
        DatabaseManager.getInstance().saveSysMessages(Messages, user_id);
    }

    /**
     * A null or empty msgId is ignored without any call.
     */
    public void deleteMessages(String msgId) {
        if (!TextUtils.isEmpty(msgId)) {
            DatabaseManager.getInstance().deleteSysMessage(msgId);
        }
    }

    /**
     * No empty checks here, unlike the loaders; both values go to DatabaseManager as given.
     */
    public void deleteMessagesByType(String user_id, String type) {
        // This deletes every message of the given type for the user.
        DatabaseManager.getInstance().deleteSysMessagesByType(user_id, type);
    }

    /**
     * Applies the given column values to the message with this numeric id.
     */
    public void updateMessageById(int message_id, ContentValues values) {
        DatabaseManager.getInstance().updateSysMessage(message_id, values);
    }

}
