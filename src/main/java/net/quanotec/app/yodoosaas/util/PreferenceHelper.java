/*
 * Wraps one private SharedPreferences file behind a lazily created singleton that offers typed get
 * and put calls. Several save and load methods are aliases. Lists are stored as a single
 * comma-separated string, which getStringList splits back into items.
 */
package net.quanotec.app.yodoosaas.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 应用的偏好设置，例如语言（language_type）、首次使用的引导标记，
 * 以及上次选择的审批人（逗号分隔的 id 列表）。
 */
public class PreferenceHelper {

    private static final String NAME = "yodoo_preferences";

    private static PreferenceHelper instance;

    private final SharedPreferences preferences;

    private PreferenceHelper(Context context) {
        // Keeps the application context because the singleton outlives any Activity that is passed
        // in.
        preferences = context.getApplicationContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
    }

    public static synchronized PreferenceHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PreferenceHelper(context);
        }
        return instance;
    }

    public boolean getBoolean(String key, boolean defValue) {
        return preferences.getBoolean(key, defValue);
    }

    public void putBoolean(String key, boolean value) {
        // apply updates memory at once and writes to disk in the background, so a following get
        // already sees the new value.
        preferences.edit().putBoolean(key, value).apply();
    }

    public int getInt(String key, int defValue) {
        return preferences.getInt(key, defValue);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    public String getString(String key, String defValue) {
        return preferences.getString(key, defValue);
    }

    public void putString(String key, String value) {
        // A value written here and later read through getStringList is split at every comma.
        preferences.edit().putString(key, value).apply();
    }

    public void saveString(String key, String value) {
        putString(key, value);
    }

    public void saveValue(String key, String value) {
        putString(key, value);
    }

    /**
     * 读取逗号分隔保存的列表，例如 "chat12,chat15" 得到 [chat12, chat15]；没有保存过或为空时返回 null
     */
    public List<String> getStringList(String key) {
        String value = preferences.getString(key, null);
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        List<String> list = new ArrayList<String>();
        // Empty pieces are dropped: "a,,b," gives [a, b], and a stored ",," gives an empty list
        // rather than null.
        for (String item : value.split(",")) {
            if (!TextUtils.isEmpty(item)) {
                list.add(item);
            }
        }
        return list;
    }

    public List<String> getList(String key) {
        return getStringList(key);
    }

    public List<String> loadValue(String key) {
        return getStringList(key);
    }
}
