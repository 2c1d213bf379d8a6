/*
 * Thin facade that forwards contact and blocklist storage to the DatabaseManager singleton,
 * initialising it with the caller's context in the constructor before any forwarded call.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.domain.EasemobUser;

public class EasemobUserDao {

    public EasemobUserDao(Context context) {
        DatabaseManager.getInstance().init(context);
    }

    /**
     * 保存好友list
     *
     * @param contactList
     */
    public void saveEasemobUsers(List<EasemobUser> contactList) {
        DatabaseManager.getInstance().replaceUsers(contactList);
    }

    /**
     * 获取好友list
     *
     * @return
     */
    public Map<String, EasemobUser> loadEasemobUsers() {
        return DatabaseManager.getInstance().getUsersMap();
    }

    /**
     * 删除一个联系人
     *
     * @param easemobId
     */
    public void deleteEasemobUser(String easemobId) {
        DatabaseManager.getInstance().deleteUser(easemobId);
    }

    public void saveEasemobUser(EasemobUser user) {
        DatabaseManager.getInstance().saveUser(user);
    }

    /**
     * The blacklist is written and read back through DatabaseManager's disabled-groups methods,
     * while loadPendingIds reads the separate disabled-ids value.
     */
    public void saveBlacklist(List<String> blacklist) {
        DatabaseManager.getInstance().saveDisabledGroups(blacklist);
    }

    public List<String> loadBlacklist() {
        return DatabaseManager.getInstance().getDisabledGroups();
    }

    public List<String> loadPendingIds() {
        return DatabaseManager.getInstance().getDisabledIds();
    }

}
