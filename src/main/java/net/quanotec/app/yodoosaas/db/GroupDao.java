/*
 * Forwards group storage to the YodooDbManager singleton, whose init call in the constructor binds
 * it to the current user's YodooDbHelper; saveGroups replaces the whole table, loadGroups returns
 * groups keyed by easemob id, and deleteGroup removes by the numeric id column.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;

import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.entity.Group;

public class GroupDao {

    public GroupDao(Context context) {
        YodooDbManager.getInstance().init(context);
    }

    /**
     * 保存群组
     *
     * @param groups
     */
    public void saveGroups(List<Group> groups) {
        YodooDbManager.getInstance().replaceGroups(groups);
    }

    /**
     * 获取群组
     *
     * @return
     */
    public Map<String, Group> loadGroups() {
        return YodooDbManager.getInstance().loadGroups();
    }

    /**
     * 删除群组
     *
     * @param groupId
     */
    public void deleteGroup(int groupId) {
        YodooDbManager.getInstance().deleteGroup(groupId);
    }

    /**
     * 保存一个群组
     *
     * @param group
     */
    public void saveGroup(Group group) {
        YodooDbManager.getInstance().saveGroup(group);
    }

}
