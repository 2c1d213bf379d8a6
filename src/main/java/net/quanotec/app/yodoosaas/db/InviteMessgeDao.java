/*
 * Passes contact and group invitation records to the DatabaseManager singleton after initialising
 * it with the given context.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.ContentValues;
import android.content.Context;

import java.util.List;

import net.quanotec.app.yodoosaas.domain.ContactRequest;

public class InviteMessgeDao {

    public InviteMessgeDao(Context context) {
        DatabaseManager.getInstance().init(context);
    }

    /**
     * 保存一条邀请消息
     *
     * @param msg
     */
    public Integer saveInviteMessage(ContactRequest msg) {
        // Returns the Integer result of DatabaseManager.saveFriendRequest unchanged.
        return DatabaseManager.getInstance().saveFriendRequest(msg);
    }

    /**
     * 更新邀请消息的状态
     *
     * @param id
     */
    public void updateInviteMessage(int id, ContentValues values) {
        DatabaseManager.getInstance().updateFriendRequest(id, values);
    }

    /**
     * 获取加好友的申请及通知
     *
     * @return
     */
    public List<ContactRequest> loadInviteMessages() {
        return DatabaseManager.getInstance().getFriendRequests();
    }

    /**
     * Removes the requests tied to the given groupId.
     */
    public void deleteInviteMessages(String groupId) {
        DatabaseManager.getInstance().deleteFriendRequests(groupId);
    }

}
