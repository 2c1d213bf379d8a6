/*
 * Reads and writes users, groups and schedules in the per-user ORMLite database through one
 * eagerly created manager. init must run before any data call, since each method dereferences
 * dbHelper, which is only assigned there; the DAO classes call it from their constructors. Each
 * public data method is synchronized, first checks that the helper is open, doing nothing or
 * returning an empty collection otherwise, and prints and swallows failures. The User table holds
 * both current contacts and deleted users, separated by the isDelete column.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.table.TableUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.UserCache;

public class YodooDbManager {

    private static YodooDbManager instance = new YodooDbManager();
    /**
     * Reassigned on every init, so it follows YodooDbHelper's current instance; after release it
     * still points at the closed helper until init runs again.
     */
    private YodooDbHelper dbHelper;

    /**
     * Package-private; each DAO constructor calls it, so the helper is re-fetched whenever a DAO
     * is created.
     */
    void init(Context ctx) {
        dbHelper = YodooDbHelper.getInstance(ctx);
    }

    public static synchronized YodooDbManager getInstance() {
        return instance;
    }

    public synchronized void saveUsers(List<User> contactList) {
        replaceUsers(contactList, false);
    }

    public synchronized Map<String, User> loadUsers() {
        return this.queryUsers(false);
    }

    public synchronized void deleteUser(int userId) {
        this.deleteUserById(userId, false);
    }

    public synchronized void saveUser(User user) {
        this.insertUser(user, false);
    }

    public synchronized void saveDeletedUsers(List<User> contactList) {
        this.replaceUsers(contactList, true);
    }

    public synchronized Map<String, User> loadDeletedUsers() {
        return this.queryUsers(true);
    }

    /**
     * Deletes only rows whose isDelete equals filter, then stamps each new user with filter and
     * inserts it, so replacing contacts (false) never touches deleted users (true), and the
     * reverse.
     */
    private synchronized void replaceUsers(List<User> list, boolean filter) {
        if (dbHelper.isOpen()) {
            try {
                Dao<User, Integer> dao = dbHelper.getDao(User.class);
                DeleteBuilder<User, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("isDelete", filter);
                deleteBuilder.delete();
                for (User user : list) {
                    user.setDelete(filter);
                    dao.create(user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds a map keyed by easemob id, so two rows with the same id leave only the later one.
     * Deleted users get status -1 and every user gets a header letter from UserCache.
     */
    private synchronized Map<String, User> queryUsers(boolean filter) {
        Map<String, User> users = new HashMap<String, User>();
        if (dbHelper.isOpen()) {
            try {
                List<User> userList = dbHelper.getDao(User.class).queryForEq("isDelete", filter);
                for (User user : userList) {
                    if (filter) user.setStatus(-1);
                    String easemobId = user.getEasemobId();
                    String department = user.getDepartment();
                    UserCache.setHeaderLetter(easemobId, user);

                    // 添加群聊
                    if (easemobId.equals("item_groups")) {
                        user.setDepartment("");
                    } else if (TextUtils.isEmpty(department)) {
                        user.setDepartment("");
                    }
                    users.put(easemobId, user);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return users;
    }

    /**
     * Matches both id and flag, so deleting a contact cannot remove a deleted-user row with the
     * same id.
     */
    private synchronized void deleteUserById(int id, boolean filter) {
        if (dbHelper.isOpen()) {
            try {
                Dao<User, Integer> dao = dbHelper.getDao(User.class);
                DeleteBuilder<User, Integer> deleteBuilder = dao.deleteBuilder();
                deleteBuilder.where().eq("id", id).and().eq("isDelete", filter);
                deleteBuilder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the flag before insert so the row lands in the contact set or the deleted-user set.
     */
    private synchronized void insertUser(User user, boolean filter) {
        if (dbHelper.isOpen()) {
            try {
                Dao<User, Integer> dao = dbHelper.getDao(User.class);
                user.setDelete(filter);
                dao.create(user);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the Group table, then serialises each group's userIms list into its JSON column
     * before insert, because loadGroups rebuilds the list only from that string.
     */
    public synchronized void replaceGroups(List<Group> list) {
        if (dbHelper.isOpen()) {
            try {
                TableUtils.clearTable(dbHelper.getConnectionSource(), Group.class);
                Dao<Group, Integer> dao = dbHelper.getDao(Group.class);
                for (Group group : list) {
                    group.setUserImsJson(JsonUtil.toJson(group.getUserIms()));
                    dao.create(group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized Map<String, Group> loadGroups() {
        Map<String, Group> groups = new HashMap<String, Group>();
        if (dbHelper.isOpen()) {
            try {
                List<Group> list = dbHelper.getDao(Group.class).queryForAll();
                for (Group group : list) {
                    String userImsJson = group.getUserImsJson();
                    if (!TextUtils.isEmpty(userImsJson)) {
                        // Rebuilds the member list from JSON; groups whose JSON is null or empty
                        // are returned without this step.
                        group.setUserIms((List<String>) JsonUtil.fromJson(userImsJson, new TypeToken<List<String>>() {
                        }.getType()));
                    }
                    // Keyed by easemob id, while deleteGroup removes by the numeric id column.
                    groups.put(group.getEasemobId(), group);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return groups;
    }

    public synchronized void deleteGroup(int groupId) {
        if (dbHelper.isOpen()) {
            try {
                DeleteBuilder<Group, ?> deleteBuilder = dbHelper.getDao(Group.class).deleteBuilder();
                deleteBuilder.where().eq("id", groupId);
                deleteBuilder.delete();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Single insert with the same JSON serialisation as replaceGroups, leaving other groups in
     * place.
     */
    public synchronized void saveGroup(Group group) {
        if (dbHelper.isOpen()) {
            try {
                Dao<Group, Integer> dao = dbHelper.getDao(Group.class);
                group.setUserImsJson(JsonUtil.toJson(group.getUserIms()));
                dao.create(group);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Clears the Schedule table before inserting the new list, so an empty list leaves no
     * schedules.
     */
    public synchronized void replaceSchedules(List<Schedule> list) {
        if (dbHelper.isOpen()) {
            try {
                TableUtils.clearTable(dbHelper.getConnectionSource(), Schedule.class);
                Dao<Schedule, String> dao = dbHelper.getDao(Schedule.class);
                for (Schedule schedule : list) {
                    dao.create(schedule);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized List<Schedule> loadSchedules() {
        // A fresh ArrayList is returned even when closed or failing, so callers always get a
        // non-null, modifiable list.
        List<Schedule> schedules = new ArrayList<Schedule>();
        if (dbHelper.isOpen()) {
            try {
                schedules.addAll(dbHelper.getDao(Schedule.class).queryForAll());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return schedules;
    }

    /**
     * Closes the helper through YodooDbHelper.release, which also clears its cached instance; the
     * next init fetches a new helper, built under the then-current user's file name.
     */
    public synchronized void release() {
        if (dbHelper != null) {
            dbHelper.release();
        }
    }

}
