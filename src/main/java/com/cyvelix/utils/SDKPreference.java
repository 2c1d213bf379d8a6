/*
 * Stores the four UserInfo fields in one private SharedPreferences file and rebuilds a fresh
 * UserInfo from it on demand. saveUserInfo and getUserInfo share the key constants below, so
 * renaming a key leaves previously saved values unreadable.
 */
package com.cyvelix.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyvelix.init.UserInfo;

/**
 * 保存帮助中心的用户参数。
 */
public class SDKPreference {

    private static final String PREFERENCE_NAME = "kf5_sdk_user";
    private static final String NAME = "name";
    private static final String HELP_ADDRESS = "help_address";
    private static final String PHONE = "phone";
    private static final String APP_ID = "app_id";

    private static SharedPreferences getPreferences(Context context) {
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * apply writes to disk in the background but updates the in-memory preferences at once, so a
     * getUserInfo right after sees the new values. A null field removes its key, which reads back
     * as null.
     */
    public static void saveUserInfo(Context context, UserInfo userInfo) {
        getPreferences(context).edit()
                .putString(NAME, userInfo.name)
                .putString(HELP_ADDRESS, userInfo.helpAddress)
                .putString(PHONE, userInfo.phone)
                .putString(APP_ID, userInfo.appId)
                .apply();
    }

    /**
     * The saved user; its fields are null until CYVELIXConfig.init has saved one.
     */
    public static UserInfo getUserInfo(Context context) {
        // Every call builds a new object, so changing it has no effect until it is passed to
        // saveUserInfo.
        SharedPreferences preferences = getPreferences(context);
        UserInfo userInfo = new UserInfo();
        userInfo.name = preferences.getString(NAME, null);
        userInfo.helpAddress = preferences.getString(HELP_ADDRESS, null);
        userInfo.phone = preferences.getString(PHONE, null);
        userInfo.appId = preferences.getString(APP_ID, null);
        return userInfo;
    }
}
