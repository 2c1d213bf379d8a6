package net.quanotec.app.yodoosaas.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.util.JsonUtil;

/**
 * 静态数据(币种、单位、交通工具等)仓库: 从服务端加载后保存在SharedPreferences中, 重启后读回
 */
public class StaticDataRepository {

    private static final String KEY_STATIC_DATA = "static_data";

    private static StaticDataRepository instance;

    private Context context;

    private StaticData staticData;

    private StaticDataRepository(Context context) {
        this.context = context;
    }

    public static synchronized StaticDataRepository getInstance(Context context) {
        if (instance == null) {
            instance = new StaticDataRepository(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /**
     * 保存的静态数据, 从未加载过时为null
     */
    public synchronized StaticData getStaticData() {
        if (staticData == null) {
            String json = getPreferences().getString(KEY_STATIC_DATA, null);
            if (!TextUtils.isEmpty(json)) {
                staticData = JsonUtil.fromJson(json, StaticData.class);
            }
        }
        return staticData;
    }

    /**
     * 保存从服务端取得的静态数据, 再交给callback(可为null)
     */
    public void saveStaticData(StaticData data, ResponseCallback<StaticData> callback) {
        synchronized (this) {
            staticData = data;
            getPreferences().edit()
                    .putString(KEY_STATIC_DATA, data != null ? JsonUtil.toJson(data) : null)
                    .apply();
        }
        if (callback != null) {
            callback.onSuccess(data);
        }
    }

    public void refreshStaticData() {
        refreshStaticData(null);
    }

    public void refreshStaticData(ResponseCallback<StaticData> callback) {
        BusinessApi.getInstance(context).loadStaticData(0, callback);
    }

    private SharedPreferences getPreferences() {
        String userId = AppController.getInstance().getCurrentUserId();
        return context.getSharedPreferences("static_data_" + userId, Context.MODE_PRIVATE);
    }
}
