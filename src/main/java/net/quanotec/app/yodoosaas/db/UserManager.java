/*
 * Keeps the app's user data in step with the server. It answers lookups from the user and contact
 * maps held by the application object. It calls YodooApi to fetch a user, set a remark, upload an
 * avatar or edit the profile. On success it writes the result through UserDao and the user map,
 * and for the signed-in user also the current-user slot. Several callbacks can fire twice, first
 * with local data and again when the server answers. Per-user settings such as chat drafts and web
 * login state live in SharedPreferences files named after the current user id.
 */
package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.MainActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.AppController.ConnectionListener;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.StringUtil;
import net.quanotec.app.yodoosaas.util.UserCache;

/**
 * 用户管理器
 */
public class UserManager {

    /**
     * Single shared instance. It keeps the first Context it was given until clearInstance runs, so
     * later getInstance calls ignore their argument.
     */
    private static UserManager instance;
    private YodooApplication app;

    private Context context;
    /**
     * Shared by every uploadAvatar call on this instance; nothing shown here resets it once set.
     */
    boolean retried;

    private UserManager(Context context) {
        retried = false;
        this.app = YodooApplication.getInstance();
        this.context = context;
    }

    /**
     * 清除
     */
    public static void clearInstance() {
        instance = null;
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * 获取本地联系人列表
     */
    public List<User> getAllUsers() {
        // Returns a new list, so callers can change it without touching the map. It is empty when
        // the map is null or empty.
        List<User> users = new ArrayList<User>();
        Map<String, User> userMap = app.getUserMap();
        if (userMap != null && userMap.size() > 0) {
            users.addAll(userMap.values());
        }
        return users;
    }

    public void loadAllUsers(final ResponseCallback<List<User>> callback) {
        refreshAllUsers(true, callback);
    }

    /**
     * 刷新本地联系人cache
     *
     * @param callback
     */
    public void refreshAllUsers(final boolean isLocalFirst, final ResponseCallback<List<User>> callback) {
        // With isLocalFirst, cached users are delivered at once, but only if there are any. The
        // same callback fires again when the connection state next changes.
        if (isLocalFirst && callback != null) {
            final List<User> users = getAllUsers();
            if (users != null && users.size() > 0) {
                callback.onSuccess(users);
            }
        }
        final AppController controller = AppController.getInstance();
        // One-shot listener: on the next change it reports the user list, or failure 500 when
        // disconnected, then unregisters itself.
        controller.addConnectionListener(new ConnectionListener() {
            @Override
            public void onChanged(boolean connected) {
                if (callback != null) {
                    if (connected) {
                        callback.onSuccess(getAllUsers());
                    } else {
                        callback.onFailure(500, ErrorMessages.getMessage(500));
                    }
                }
                controller.removeConnectionListener(this);
            }
        });
        MainActivity.postSyncColleagues();
    }

    /**
     * 查询用户
     */
    public void loadUser(final String mUserId, final ResponseCallback<User> callback) {
        fetchUser(true, mUserId, callback);
    }

    /**
     * 查询用户并保存为联系人
     */
    public void fetchUser(boolean isLocalFirst, final String mUserId, final ResponseCallback<User> callback) {
        // The callback first receives the local user at once, which may be getUser's placeholder
        // with id -1. It receives the server copy later if the query succeeds.
        if (callback != null) {
            callback.onSuccess(getUser(mUserId));
        }
        YodooApi.getInstance(context).queryUserInfo(isLocalFirst, mUserId, new ResponseCallback<User>() {
            @Override
            public void onSuccess(User user) {
                // _id, the delete flag and the department are copied from the cached user, because
                // the server copy replaces it in the DAO and the map.
                User u = getUser(mUserId);
                user.set_id(u.get_id());
                user.setDelete(u.isDelete());
                user.setDepartment(u.getDepartment());
                UserCache.setHeaderLetter(mUserId, user);

                UserDao dao = new UserDao(app);
                // Deleting before saving replaces any stored row for this id rather than adding a
                // second one.
                dao.deleteUser(user.getId());
                dao.saveUser(user);
                Map<String, User> users = app.getUserMap();
                users.put(mUserId, user);
                app.setUserMap(users);
                // Keeps the current-user slot matching when the fetched user is the signed-in one.
                if (mUserId.equals(getCurrentUserId())) {
                    app.setCurrentUser(user);
                }
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int responseCode, String reason) {

                if (callback != null) {
                    callback.onFailure(responseCode, reason);
                }
            }
        });
    }

    /**
     * 获取存储的消息内容
     *
     * @param userId
     * @return
     */
    public String getChatContent(String userId) {
        // Returns null when no draft was saved for this peer.
        return getPreferences().getString(getChatContentKey(userId), null);
    }

    /**
     * 存储消息内容
     *
     * @param userId
     * @param content
     */
    public void saveChatContent(String userId, String content) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.putString(getChatContentKey(userId), content);
        editor.apply();
    }

    /**
     * 获取当前用户
     */
    public User getCurrentUser() {
        return this.app.getCurrentUser();
    }

    /**
     * 获取用户对应的EasemobId
     *
     * @return
     */
    public String getCurrentUserId() {
        return AppController.getInstance().getCurrentUserId();
    }

    /**
     * 当前用户的会话ID, 即getCurrentUserId
     */
    public String getCurrentChatId() {
        return getCurrentUserId();
    }

    /**
     * 由数字ID生成会话ID
     *
     * @param userId
     * @return
     */
    public String buildChatId(int userId) {
        // For example, 42 becomes "chat42".
        return "chat" + userId;
    }

    /**
     * 获取用户
     */
    public User getUserById(int userId) {
        return getUser(buildChatId(userId));
    }

    /**
     * 用userid 获取用户
     *
     * @param userId
     * @return
     */
    public User getUser(String userId) {
        // Looks up the current user first, then the user map, then the contact map. It never
        // returns null.
        User user = null;
        try {
            // 纯数字ID转换为会话ID
            if (!TextUtils.isEmpty(userId) && !userId.startsWith("chat") && StringUtil.isNumeric(userId)) {
                // "42" becomes "chat42". A number too large for int throws, the exception is
                // swallowed, and the id is used unchanged.
                userId = buildChatId(Integer.valueOf(userId).intValue());
            }
        } catch (Exception e) {
        }
        if (!TextUtils.isEmpty(userId)) {
            if (userId.equals(getCurrentUserId())) {
                user = getCurrentUser();
            } else {
                user = app.getUserMap().get(userId);
            }

        }
        if (!TextUtils.isEmpty(userId) && user == null) {
            user = app.getContactMap().get(userId);
        }
        // When nothing matches, it returns a placeholder with id -1 and the id as nickname and
        // Easemob id, for example "chat99".
        if (user == null) {
            user = new User();
            user.setId(-1);
            user.setNickname(userId);
            user.setEasemobId(userId);
        }
        return user;
    }

    /**
     * 通过会话名设置对应备注
     *
     * @param remark
     * @param chatId
     * @param callback
     */
    public void setRemarkByName(String remark, String chatId, ResponseCallback<User> callback) {
        // getUser never returns null, so an unknown name reaches setRemark with id -1.
        User user = getUser(chatId);
        if (user != null) {
            setRemark(remark, user.getId(), callback);
        }
    }

    /**
     * 设置用户备注
     */
    public void setRemark(final String remark, final int userId, final ResponseCallback<User> callback) {
        // Needs a non-null current user; its numeric id is sent together with the friend's.
        int currentUserId = getCurrentUser().getId();
        YodooApi.getInstance(context).updateFriend(remark, currentUserId, userId,
                new ResponseCallback<String>() {
                    @Override
                    public void onSuccess(String s) {
                        // The remark is put on the cached user at once. loadUser then refetches
                        // the friend and reports through the callback, which can fire twice as in
                        // fetchUser.
                        User user = getUserById(userId);
                        if (user != null) {
                            user.setRemark(remark);
                            Map<String, User> users = app.getUserMap();
                            users.put(user.getEasemobId(), user);
                            app.setUserMap(users);
                        }
                        loadUser(buildChatId(userId), callback);
                    }

                    @Override
                    public void onFailure(int responseCode, String reason) {
                        if (callback != null) {
                            callback.onFailure(responseCode, reason);
                        }
                    }
                });
    }

    public void uploadAvatar(final String photo, final ResponseCallback<User> callback) {

        YodooApi.getInstance(context).uploadAvatar(photo, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String avatarUrl) {
                User user = getCurrentUser();
                // The one returned URL is used for all three avatar sizes.
                user.setAvatarSmall(avatarUrl);
                user.setAvatarMid(avatarUrl);
                user.setAvatarOriginal(avatarUrl);

                // Saves and caches the user the same way fetchUser does, and also refreshes the
                // current-user slot.
                UserDao dao = new UserDao(app);
                dao.deleteUser(user.getId());
                dao.saveUser(user);
                Map<String, User> users = app.getUserMap();
                users.put(user.getEasemobId(), user);
                app.setUserMap(users);
                app.setCurrentUser(user);

                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int responseCode, String reason) {
                // A 406 reloads the current user instead of reporting an error. Any other first
                // failure retries the upload once with the same photo.
                if (responseCode == 406) {
                    loadUser(getCurrentUserId(), callback);
                } else if (!retried) {
                    retried = true;
                    uploadAvatar(photo, callback);
                } else {
                    // The text comes from ErrorMessages, with the server reason as fallback. If
                    // both are empty, neither the toast nor onFailure runs; onFailure always gets
                    // the raw reason.
                    String msg = ErrorMessages.getMessage(responseCode);
                    if (TextUtils.isEmpty(msg)) {
                        msg = reason;
                    }
                    if (!TextUtils.isEmpty(msg)) {
                        if (context instanceof BaseActivity) {
                            ((BaseActivity) context).showToast(msg);
                        }
                        if (callback != null) {
                            callback.onFailure(responseCode, reason);
                        }
                    }
                }
            }
        });
    }

    public void updateProfile(final String account, final String nickName, final String email, final String mobile, final ResponseCallback<User> callback) {
        YodooApi.getInstance(context).updateUserInfo(nickName, account, email, mobile, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String s) {

                // The local copy changes only after the server accepts. All four fields are
                // overwritten, including with null if null was passed.
                User user = getCurrentUser();
                user.setAccount(account);
                user.setNickname(nickName);
                user.setEmail(email);
                user.setMobile(mobile);
                UserDao dao = new UserDao(app);
                dao.deleteUser(user.getId());
                dao.saveUser(user);
                Map<String, User> users = app.getUserMap();
                users.put(user.getEasemobId(), user);
                app.setUserMap(users);
                app.setCurrentUser(user);
                if (callback != null) {
                    callback.onSuccess(user);
                }
            }

            @Override
            public void onFailure(int responseCode, String reason) {
                if (callback != null) {
                    callback.onFailure(responseCode, reason);
                }
            }
        });
    }

    /**
     * 设置网页登录状态
     */
    public void setWebLoggedIn(boolean loggedIn) {
        // Each user has a separate file, for example "chat7_WebLogined" when the current id is
        // "chat7".
        SharedPreferences.Editor editor = app.getSharedPreferences(getWebLoginedKey(),
                32768).edit();
        editor.putBoolean("loginWeb", loggedIn);
        editor.apply();
    }

    /**
     * 网页登录状态
     */
    public boolean isWebLoggedIn() {
        // Reads false when nothing was saved for this user.
        return app.getSharedPreferences(getWebLoginedKey(), 32768).getBoolean("loginWeb", false);
    }

    public SharedPreferences getPreferences() {
        // All drafts of one current user share one file, named like "chat7_ChatDraft".
        return app.getSharedPreferences(getChatDraftKey(), 32768);
    }

    private String getWebLoginedKey() {
        return getCurrentUserId() + "_WebLogined";
    }

    private String getChatDraftKey() {
        return getCurrentUserId() + "_ChatDraft";
    }

    private String getChatContentKey(String userId) {
        // The current id "chat7" and peer "chat9" give the key "chat7chatContentchat9".
        return getCurrentUserId() + "chatContent" + userId;
    }

    /******************** Sort ********************************/
    public static List<User> sortUsers(final Context context, List<User> contacts) {
        return sortUsersFiltered(context, contacts, false);
    }

    /**
     * Drops the group entry, and unless includeMine also drops the current user. It sorts the
     * rest, then puts the group entry back at the front.
     */
    public static List<User> sortUsersFiltered(final Context context, List<User> contacts, boolean includeMine) {
        // Contacts
        List<User> users = new ArrayList<>();
        for (User _user : contacts) {
            String id = _user.getEasemobId();
            if (id.equals("item_groups") || (!includeMine && id.equals(getInstance(context).getCurrentUserId()))) {
                continue;
            }
            users.add(_user);
        }
        Collections.sort(users, new Comparator() {
            @Override
            public int compare(Object o, Object o2) {
                return compareUsers((User) o, (User) o2);
            }

            public int compareUsers(User user1, User user2) {
                String dpt1 = user1.getDepartment();
                String dpt2 = user2.getDepartment();
                String lately = context.getString(R.string.lable_lately);
                // An empty department or the lable_lately string counts as "", which sorts before
                // any named department.
                if (TextUtils.isEmpty(dpt1) || dpt1.equals(lately)) {
                    dpt1 = "";
                }
                if (TextUtils.isEmpty(dpt2) || dpt2.equals(lately)) {
                    dpt2 = "";
                }
                if (dpt1.equals(dpt2)) {
                    // Within one department, users are ordered by header, which must be non-null
                    // for every user in the list.
                    return user1.getHeader().compareTo(user2.getHeader());
                }
                return dpt1.compareTo(dpt2);
            }
        });
        // 添加群聊
        User groups = UserManager.getInstance(context).getUser("item_groups");
        if (groups != null) {
            users.add(0, groups);
        }

        return users;
    }
}
