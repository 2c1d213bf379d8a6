/*
 * Builds and sends the attendance requests: querying sign-in records by month or by users, reading
 * organisation and site settings, submitting a sign-in, and adding, editing, disabling or deleting
 * sign-in sites. Callers first get the shared instance through getInstance, which also refreshes
 * the static apiPath that every method puts in front of the relative url it receives. Each method
 * creates its own HttpRequest, turns its arguments into a JSON body (org.json, or Gson for a
 * sign-in submission), registers the caller's callback and posts, passing the expected reply type
 * as a Class or a TypeToken Type. Checked exceptions are printed, not rethrown, so when a failure
 * skips the post the caller's callback is simply never called.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.OrgConfiguration;
import net.quanotec.app.yodoosaas.entity.QiNiuImg;
import net.quanotec.app.yodoosaas.entity.QiNiuImgHelper;
import net.quanotec.app.yodoosaas.entity.SignInOrSignOutCount;
import net.quanotec.app.yodoosaas.entity.UserMySignData;
import net.quanotec.app.yodoosaas.entity.WorkLocationAndTime;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 考勤模块接口类
 */
public class AttendanceApi extends BaseHttpApi {
    /**
     * Single shared instance, created by the first getInstance call and reused afterwards whatever
     * context is passed.
     */
    private static AttendanceApi instance;
    /**
     * Base address for every request: apiUrl plus a trailing slash. Because the constructor is
     * private and getInstance sets this on each call, it is set before any method can run.
     */
    private static String apiPath;
    /**
     * Context given to every HttpRequest here; only the constructor assigns it, so it keeps the
     * context from the first getInstance call.
     */
    private Context appContext;

    private AttendanceApi(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * 获取实例
     */
    public static AttendanceApi getInstance(Context context) {
        // Only the first call runs the constructor, and with it the BaseHttpApi setup of the
        // shared HTTP client and response handler.
        if (instance == null) {
            instance = new AttendanceApi(context);
        }

        // Later calls replace the inherited context, which the login-required handler and
        // onDismiss in BaseHttpApi use, while appContext stays as first set.
        instance.context = context;

        UserManager.getInstance(context).getCurrentUser();
        // Recomputed on every call; each method appends its url argument to this.
        apiPath = apiUrl + "/";

        return instance;
    }

    /**
     * 根据月份时间 查询自己的签到数据
     *
     * @param month     月份
     */
    public void querySignsByTime(String url, String month, HttpRequest.ResponseCallback<List<UserMySignData>> responseCallback) {
        // 2 * 60 * 1000 = 120000, two minutes counted in milliseconds; every method here passes
        // this same value.
        HttpRequest<List<UserMySignData>> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        // The anonymous TypeToken subclass keeps the List element type that erasure would drop, so
        // the reply can be read as a list of UserMySignData.
        Type type = new TypeToken<List<UserMySignData>>() {
        }.getType();
        try {


            JSONObject jsonObject = new JSONObject();
            // The body is {"time": month}; with a null month Android's org.json removes the key
            // instead of writing null.
            jsonObject.put("time", month);

            request.setCallback(responseCallback);
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 按照月份查询这些用户的签到信息
     *
     * @param month     月份
     */
    public void querySignsByUsers(String url, String month, String userIds, HttpRequest.ResponseCallback<List<UserMySignData>> responseCallback) {
        HttpRequest<List<UserMySignData>> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        request.setCallback(responseCallback);
        Type type = new TypeToken<List<UserMySignData>>() {
        }.getType();

        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("time", month);
            // userIds goes out as one string exactly as given; nothing here splits or checks it.
            jsonObject.put("userIds", userIds);
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * 获取考勤设置信息
     *
     * @param url      请求地址
     * @param callback [responseCallback]
     */
    public void getOrgConfiguration(String url, HttpRequest.ResponseCallback<OrgConfiguration> callback) {
        HttpRequest<OrgConfiguration> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        request.setCallback(callback);
        try {
            // The body is the empty object {}; the reply is read as a single OrgConfiguration, and
            // an encoding failure skips the post.
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), OrgConfiguration.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交签到 数据
     *
     * @param url                  请求地址
     * @param address              公司地址
     * @param longitude            经度
     * @param latitude             纬度
     * @param nominators           被提名人
     * @param type                 类型
     * @param remark               我的签到备注
     * @param picList              图片列表
     * @param state                签到状态
     * @param signAbnormalState    签到异常状态
     * @param signTimeQuantum      签到时段
     * @param siteId               签到地址Id
     */
    public void submitSignIn(String url, String address, String longitude, String latitude, List<Map<String, Integer>>
            nominators, int type, String remark, List<QiNiuImgHelper> picList, int state, int signAbnormalState, String
                                     signTimeQuantum, String siteId, HttpRequest.ResponseCallback<String> responseCallback) {

        // Copies only url and etag from each helper into QiNiuImg objects for the body. picList
        // must not be null; an empty list gives an empty picList array.
        List<QiNiuImg> picLists = new ArrayList<>();
        for (int i = 0; i < picList.size(); i++) {

            QiNiuImg QiNiuImg = new QiNiuImg();
            QiNiuImgHelper helper = picList.get(i);
            QiNiuImg.setUrl(helper.getUrl());
            QiNiuImg.setEtag(helper.getEtag());

            picLists.add(QiNiuImg);

        }



        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        Map<String, Object> params = new HashMap<>();
        // Gson serialises the whole map, including the nominators list of maps and the QiNiuImg
        // list, as nested JSON.
        Gson gson = new Gson();
        try {
            params.put("address", address);
            params.put("longitude", longitude);
            params.put("latitude", latitude);
            params.put("nominators", nominators);
            params.put("type", type);
            params.put("remark", remark);
            params.put("picList", picLists);
            params.put("state", state);
            params.put("signAbnormalState", signAbnormalState);
            params.put("signTimeQuantum", signTimeQuantum);
            params.put("siteId", siteId);
            // Device clock at the time the body is built, in epoch milliseconds, sent as a decimal
            // string rather than a number.
            params.put("mobileDate", String.valueOf(new Date().getTime()));
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        request.setCallback(responseCallback);

        try {
            // The reply is read as a plain String; an encoding failure is printed and the callback
            // is never reached.
            request.post(apiPath + url, request.createEntity(gson.toJson(params)), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取上班打卡地址
     *
     * @param url      请求地址
     * @param callback [responseCallback]
     */
    public void getWorkLocation(String url, HttpRequest.ResponseCallback<WorkLocationAndTime> callback) {
        HttpRequest<WorkLocationAndTime> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        request.setCallback(callback);
        try {
            // Same empty-body pattern as getOrgConfiguration, with the reply read as a single
            // WorkLocationAndTime.
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), WorkLocationAndTime.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取我的考勤信息
     *
     * @param url      请求地址
     * @param callback [responseCallback]
     */
    public void getMySignData(String url, HttpRequest.ResponseCallback<UserMySignData> callback) {
        HttpRequest<UserMySignData> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        request.setCallback(callback);
        try {
            // The body names no user; the reply is read as one UserMySignData.
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), UserMySignData.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取个人考勤统计 数据
     *
     * @param url          请求地址
     * @param worker       签到设置地址
     * @param startTime    开始时间
     * @param endTime      结束时间
     */
    public void getSignCount(String url, WorkLocationAndTime worker, String startTime, String endTime, HttpRequest.ResponseCallback
            <SignInOrSignOutCount> callback) {
        HttpRequest<SignInOrSignOutCount> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("startTime", startTime);
            jsonObject.put("endTime", endTime);
            // worker must not be null: a NullPointerException from getId is not caught here and
            // escapes before any request is sent.
            jsonObject.put("siteId", worker.getId());

        } catch (JSONException e) {
            // A JSON failure is only printed; the request still goes out with whatever keys were
            // set before it.
            e.printStackTrace();
        }
        request.setCallback(callback);
        try {
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), SignInOrSignOutCount.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 保存考勤设置
     *
     * @param url               请求地址
     * @param settingId         设置Id
     * @param attendanceScope   考勤制度
     * @param fineTuning        弹休微调
     * @param fineTuningScope   弹休微调具体时间
     * @param goWorkAheadTime   上班可提前时间
     * @param offWorkLaterTime  下班可延后时间
     * @param orgSettingToSignins 工作时间
     */
    public void updateAttendanceSetting(String url, String settingId, String attendanceScope, int
            fineTuning, String fineTuningScope, int goWorkAheadTime, int offWorkLaterTime, List<Map<String, Integer>>
                                                orgSettingToSignins, HttpRequest.ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        request.prepare();

        try {
            JSONObject setting = new JSONObject();
            setting.put("attendanceScope", attendanceScope);
            setting.put("fineTuning", fineTuning);
            setting.put("fineTuningScope", fineTuningScope);
            setting.put("goWorkAheadTime", goWorkAheadTime);
            setting.put("offWorkLaterTime", offWorkLaterTime);
            // Android's JSONArray copies the list and wraps each map as a nested JSON object; a
            // null list gives an empty array.
            setting.put("orgSettingToSignins", new JSONArray(orgSettingToSignins));

            // The outer body nests the settings as {"settingId": ..., "setting": {...}}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("settingId", settingId);
            jsonObject.put("setting", setting);

            request.setCallback(callback);
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    /**
     * 获取考勤设置的地址列表
     *
     * @param url       输入url
     * @param settingId 设置Id
     */
    public void getWorkLocations(String url, String settingId, HttpRequest.ResponseCallback<List<WorkLocationAndTime>>
            callback) {
        HttpRequest<List<WorkLocationAndTime>> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        request.setCallback(callback);
        // Captures List<WorkLocationAndTime> so the reply is parsed as a list of sites.
        Type type = new TypeToken<List<WorkLocationAndTime>>() {
        }.getType();

        try {
            JSONObject jsonObject = new JSONObject();
            // The body is {"settingId": settingId}; a JSON or encoding failure skips the post.
            jsonObject.put("settingId", settingId);

            request.post(apiPath + url, request.createEntity(jsonObject.toString()), type);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑禁用 地址
     * @param siteId        签到地址Id
     */
    public void disableSite(String url, String siteId, HttpRequest.ResponseCallback<String> callback) {
        // Only siteId is sent; setCallback sits inside the try, so a failure leaves the request
        // without a callback and unsent.
        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("siteId", siteId);
            request.setCallback(callback);
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 添加签到地址
     *
     * @param url        请求地址
     * @param title      地址名称
     * @param workingDays  上班日
     * @param gotoWork   上班 时间
     * @param afterWork  下班 时间
     * @param address    地址
     * @param latitude   纬度
     * @param longitude  经度
     * @param settingId  考勤设置Id
     * @param isDefault  是否为默认地址 boolean
     */
    public void addWorkLocation(String url, String title, String workingDays, String gotoWork, String afterWork, String address, double latitude, double longitude, String settingId, boolean isDefault, HttpRequest.ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        try {

            jsonObject.put("title", title);
            jsonObject.put("workingDays", workingDays);
            jsonObject.put("gotoWork", gotoWork);
            jsonObject.put("afterWork", afterWork);
            jsonObject.put("address", address);
            // Coordinates are sent as strings from String.valueOf, e.g. 30.25 becomes "30.25",
            // while a value under 0.001 such as 0.0001 becomes "1.0E-4".
            jsonObject.put("latitude", String.valueOf(latitude));
            jsonObject.put("longitude", String.valueOf(longitude));
            jsonObject.put("settingId", settingId);
            // The flag is sent as an integer: true gives 1, false gives 0.
            jsonObject.put("isDefault", isDefault ? 1 : 0);
        } catch (JSONException e) {
            // A JSON failure is only printed, and the post below still sends the partly filled
            // body.
            e.printStackTrace();
        }
        request.setCallback(callback);
        try {
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * 编辑签到地址
     *
     * @param url          请求地址
     * @param siteId       签到地址Id
     * @param title        地址名称
     * @param workingDays  上班日
     * @param gotoWork     上班 时间
     * @param afterWork    下班 时间
     * @param address      地址
     * @param latitude     纬度
     * @param longitude    经度
     * @param isDefault    是否为默认地址
     */
    public void updateWorkLocation(String url, String siteId, String title,
                                   String workingDays, String gotoWork, String afterWork,
                                   String address, double latitude, double longitude,
                                   boolean isDefault, HttpRequest.ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);

        try {
            // Unlike addWorkLocation, the site fields are nested under "site" beside siteId, and
            // no settingId is sent.
            JSONObject site = new JSONObject();

            site.put("title", title);
            site.put("workingDays", workingDays);
            site.put("gotoWork", gotoWork);
            site.put("afterWork", afterWork);
            site.put("address", address);

            site.put("latitude", String.valueOf(latitude));
            site.put("longitude", String.valueOf(longitude));
            site.put("isDefault", isDefault ? 1 : 0);

            JSONObject jsonObject = new JSONObject();
            jsonObject.put("siteId", siteId);
            jsonObject.put("site", site);

            request.setCallback(callback);
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除 签到 地址
     */
    public void deleteSite(String url, String siteId, HttpRequest.ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<>(appContext, 2 * 60 * 1000);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("siteId", siteId);
        } catch (JSONException e) {
            // As in addWorkLocation, a JSON failure does not stop the post, which would then carry
            // an empty body.
            e.printStackTrace();
        }
        request.setCallback(callback);
        try {
            request.post(apiPath + url, request.createEntity(jsonObject.toString()), String.class);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }


}
