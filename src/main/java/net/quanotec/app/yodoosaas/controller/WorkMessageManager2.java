package net.quanotec.app.yodoosaas.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.WorkMessage;

/**
 * 工作消息管理: 按消息类型(0 待审批, 1 项目消息, 2 通知)记录未读条数, 按消息id记录已读, 并从服务端加载与删除工作消息.
 * 已读状态按当前用户保存在SharedPreferences中
 */
public class WorkMessageManager2 {

    private static final int[] TYPES = { 0, 1, 2 };

    private static WorkMessageManager2 instance;

    private Context context;

    private SharedPreferences preferences;

    private WorkMessageManager2(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized WorkMessageManager2 getInstance(Context context) {
        if (instance == null) {
            instance = new WorkMessageManager2(context);
        }
        return instance;
    }

    /**
     * 重新打开当前用户的已读记录
     */
    public synchronized void reload() {
        preferences = null;
    }

    public synchronized void notifyChanged() {
        reload();
    }

    public void refreshUnread() {
        notifyChanged();
    }

    /**
     * 收到一条该类型的工作消息
     */
    public synchronized void onNewMessage(int type) {
        SharedPreferences prefs = getPreferences();
        prefs.edit().putInt(typeKey(type), prefs.getInt(typeKey(type), 0) + 1).apply();
    }

    public synchronized void markTypeRead(int type) {
        getPreferences().edit().putInt(typeKey(type), 0).apply();
    }

    public void readMessageType(int type) {
        markTypeRead(type);
    }

    public synchronized void markAllRead() {
        SharedPreferences.Editor editor = getPreferences().edit();
        for (int type : TYPES) {
            editor.putInt(typeKey(type), 0);
        }
        editor.apply();
    }

    public synchronized void markRead(String msgId) {
        getPreferences().edit().putBoolean(idKey(msgId), true).apply();
    }

    public void markMessageRead(String msgId) {
        markRead(msgId);
    }

    public void readMessage(String msgId) {
        markRead(msgId);
    }

    /**
     * 该类型没有未读消息
     */
    public synchronized boolean isTypeIgnored(int type) {
        return getPreferences().getInt(typeKey(type), 0) <= 0;
    }

    /**
     * 该消息已读
     */
    public synchronized boolean isIdIgnored(String msgId) {
        return getPreferences().getBoolean(idKey(msgId), false);
    }

    /**
     * 记录消息已读; 服务端没有已读接口, 已读状态只保存在本地
     */
    public void syncRead(String msgId, ResponseCallback<String> callback) {
        markRead(msgId);
        if (callback != null) {
            callback.onSuccess(msgId);
        }
    }

    public void deleteMessage(final String msgId, final ResponseCallback<String> callback) {
        YodooApi.getInstance(context).deleteMessage(msgId, new ResponseCallback<String>() {
            @Override
            public void onSuccess(String data) {
                markRead(msgId);
                if (callback != null) {
                    callback.onSuccess(data);
                }
            }

            @Override
            public void onFailure(int statusCode, String message) {
                if (callback != null) {
                    callback.onFailure(statusCode, message);
                }
            }
        });
    }

    /**
     * type为null时加载各类型的最新一条, 否则分页加载该类型的消息
     */
    public void loadMessages(Integer type, int page, int pageSize, ResponseCallback<List<WorkMessage>> callback) {
        if (type == null) {
            YodooApi.getInstance(context).queryTopMessages(callback);
        } else {
            YodooApi.getInstance(context).queryWorkMessages(type, page, pageSize, callback);
        }
    }

    /**
     * 消息类型的标题
     */
    public int getTypeTitle(int type) {
        switch (type) {
            case 0:
                return R.string.title_work_message_approval;
            case 1:
                return R.string.title_work_message_project;
            default:
                return R.string.title_work_message_notice;
        }
    }

    /**
     * 新消息通知使用的类型文字
     */
    public int getTypeTextRes(int type) {
        return getTypeTitle(type);
    }

    public int getTypeIconRes(int type) {
        switch (type) {
            case 0:
                return R.drawable.img_work_msg_approval;
            case 1:
                return R.drawable.img_work_msg_project;
            default:
                return R.drawable.img_work_msg_notice;
        }
    }

    /**
     * 单据类别的图标
     */
    public int getIconRes(int category) {
        BillCate cate = BillCateManager.getInstance(context).findCate(category);
        return cate != null ? cate.getIcon() : R.drawable.img_work_msg_approval;
    }

    private SharedPreferences getPreferences() {
        if (preferences == null) {
            String userId = AppController.getInstance().getCurrentUserId();
            preferences = context.getSharedPreferences("work_message_" + userId, Context.MODE_PRIVATE);
        }
        return preferences;
    }

    private static String typeKey(int type) {
        return "unread_type_" + type;
    }

    private static String idKey(String msgId) {
        return "read_" + msgId;
    }
}
