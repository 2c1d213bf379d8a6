package net.quanotec.app.yodoosaas.db;

import android.content.Context;

/**
 * 群聊设置: 群消息免打扰, 即GroupManager的isMuted
 */
public class GroupSettingDao {

    private final Context context;

    private GroupSettingDao(Context context) {
        this.context = context;
    }

    public static GroupSettingDao getInstance(Context context) {
        return new GroupSettingDao(context);
    }

    public boolean isUnnotify(String groupId) {
        return GroupManager.getInstance(context).isMuted(groupId);
    }
}
