/*
 * Configures the chat SDK model: auto-login is off and invitations are accepted automatically.
 * Username, password, token and current user (stored as JSON) are saved in the default
 * SharedPreferences with a synchronous commit, which returns whether the write succeeded. User,
 * contact and group maps are loaded from a new DAO on every call and never cached. onLogout runs
 * the parent logout first and then clears the token and user.
 */
package net.quanotec.app.yodoosaas;

import android.content.Context;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import java.util.Map;

import net.quanotec.app.yodoosaas.db.DatabaseManager;
import net.quanotec.app.yodoosaas.db.EasemobUserDao;
import net.quanotec.app.yodoosaas.db.GroupDao;
import net.quanotec.app.yodoosaas.db.UserDao;
import net.quanotec.app.yodoosaas.db.YodooDbManager;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.model.DefaultHXSDKModel;
import net.quanotec.app.yodoosaas.util.JsonUtil;

public class YodooHXSDKModel extends DefaultHXSDKModel{

    public YodooHXSDKModel(Context ctx) {
        super(ctx);
    }

    @Override
    public boolean isAutoLogin() {
        return false;
    }

    @Override
    public boolean isAutoAccept(){
        return true;
    }

    public Map<String, EasemobUser> getEasemobUsers() {
        // A new DAO reads the database on every call, so each caller gets a freshly loaded map.
        return new EasemobUserDao(context).loadEasemobUsers();
    }

    public void logoutDatabases() {
        // Closes the databases first and then releases the database manager.
        DatabaseManager.getInstance().closeDatabases();
        YodooDbManager.getInstance().release();
    }

    @Override
    public String getPackageName() {
        return context.getPackageName();
    }

    public boolean setUsername(String username) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_username", username).commit();
    }

    public boolean setPassword(String password) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_password", password).commit();
    }

    public String getUsername(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_username", null);
    }

    public String getPassword() {
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_password", null);
    }

    public boolean setCurrentUser(User user) {
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_user", user != null ? JsonUtil.toJson(user) : "").commit();
    }

    public User getCurrentUser() {
        String user = PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_user",
                null);
        return !TextUtils.isEmpty(user) ? JsonUtil.fromJson(user, User.class) : null;
    }

    public boolean setToken(String token) {
        // A null token is saved as "", so after logout getToken returns "" rather than null; it
        // returns null only if no token was ever saved.
        return PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putString("app_pref_token", token == null ? "" : token).commit();
    }

    public String getToken(){
        return PreferenceManager.getDefaultSharedPreferences(context).getString("app_pref_token", null);
    }

    /**
     * 退出登录: 另外清除会话id与当前用户
     */
    @Override
    public void onLogout() {
        super.onLogout();
        // Runs after the parent logout, then clears the token and the stored user.
        setToken(null);
        setCurrentUser(null);
    }

    public Map<String, Group> getGroupMap(){
        return new GroupDao(context).loadGroups();
    }

    public Map<String, User> getUserMap(){
        return new UserDao(context).loadUsers();
    }

    public Map<String, User> getContactMap(){
        // The contact map comes from loadDeletedUsers, not loadUsers.
        return new UserDao(context).loadDeletedUsers();
    }
}
