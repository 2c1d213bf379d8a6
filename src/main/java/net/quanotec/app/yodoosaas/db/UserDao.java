/*
 * Combines two back-ends for contacts: lookups, the current id and remark changes go to
 * UserManager, while list persistence goes to YodooDbManager, which the constructor initialises
 * with the context. Contacts and deleted users share one table, told apart by a delete flag that
 * YodooDbManager sets on write.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.entity.User;

public class UserDao {

    private Context context;

    public UserDao(Context context) {
        this.context = context;
        YodooDbManager.getInstance().init(context);
    }

    /**
     * Returns a new UserDao on every call rather than a cached one; each construction re-runs
     * YodooDbManager.init.
     */
    public static UserDao getInstance(Context context) {
        return new UserDao(context);
    }

    /**
     * 按环信id查找用户, 同UserManager.getUser
     */
    public User getUserByEasemobId(String easemobId) {
        return UserManager.getInstance(context).getUser(easemobId);
    }

    public String getCurrentEasemobId() {
        return UserManager.getInstance(context).getCurrentUserId();
    }

    /**
     * 修改好友备注, 同UserManager.setRemarkByName
     */
    public void updateRemark(String remark, String easemobId, ResponseCallback<User> callback) {
        UserManager.getInstance(context).setRemarkByName(remark, easemobId, callback);
    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void saveUsers(List<User> contactList) {
        YodooDbManager.getInstance().saveUsers(contactList);
    }

    /**
     * 获取好友list
     *
     * @return
     */
    public Map<String, User> loadUsers() {
        return YodooDbManager.getInstance().loadUsers();
    }

    /**
     * 删除一个联系人
     *
     * @param userId
     */
    public void deleteUser(int userId) {
        YodooDbManager.getInstance().deleteUser(userId);
    }

    public void saveUser(User user) {
        YodooDbManager.getInstance().saveUser(user);
    }

    /**
     * Replaces only rows flagged deleted, leaving ordinary contacts saved by saveUsers intact.
     */
    public void saveDeletedUsers(List<User> contactList) {
        YodooDbManager.getInstance().saveDeletedUsers(contactList);
    }

    /**
     * Deleted users come back with status -1, keyed by easemob id.
     */
    public Map<String, User> loadDeletedUsers() {
        return YodooDbManager.getInstance().loadDeletedUsers();
    }

}
