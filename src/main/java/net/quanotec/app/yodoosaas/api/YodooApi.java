/*
 * Wraps the app's server endpoints as asynchronous calls that report back only through
 * ResponseCallback objects; the request methods return nothing. Most methods build a JSON body,
 * RequestParams or an entity object, create a fresh HttpRequest on the shared context, attach a
 * callback and post to a path, many of them passed through requireLogin from BaseHttpApi. Several
 * methods wrap the caller's callback in a listener that first reshapes the response or updates
 * shared state: the logged-in user in YodooApplication, the ScheduleCache maps, the PushRegistry
 * schedule-changed flag or the default bank card. File uploads are chained: uploadLocalFile
 * fetches a token and then calls uploadToQiniu, while uploadFile and uploadBytes fetch an OSS
 * policy and then call uploadToOss. When building a request throws, most methods report code 500
 * with the ErrorMessages text for 500.
 */
package net.quanotec.app.yodoosaas.api;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.sdk.android.oss.ClientConfiguration;
import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSS;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSCustomSignerCredentialProvider;
import com.alibaba.sdk.android.oss.common.utils.OSSUtils;
import com.alibaba.sdk.android.oss.model.ObjectMetadata;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.util.DeviceUuidFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.loopj.android.http.RequestParams;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.yodoo.fkb.brcc.android.R;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.ScheduleDetailActivity.UpdateScope;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCodeHandler;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.CommonConfig.AllDayFlag;
import net.quanotec.app.yodoosaas.constant.CommonConfig.ConflictState;
import net.quanotec.app.yodoosaas.constant.CommonConfig.MessageType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RemindType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatEndType;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatFlag;
import net.quanotec.app.yodoosaas.constant.CommonConfig.RepeatUnit;
import net.quanotec.app.yodoosaas.constant.CommonConfig.ScheduleCache;
import net.quanotec.app.yodoosaas.constant.CommonConfig.ApiUrls;
import net.quanotec.app.yodoosaas.constant.CommonConfig.Visibility;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.Department;
import net.quanotec.app.yodoosaas.entity.Device;
import net.quanotec.app.yodoosaas.entity.FilePolicy;
import net.quanotec.app.yodoosaas.entity.FkbSysMessage;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.InvoiceMsg;
import net.quanotec.app.yodoosaas.entity.InvoiceResult;
import net.quanotec.app.yodoosaas.entity.MySchedule;
import net.quanotec.app.yodoosaas.entity.NoticeUser;
import net.quanotec.app.yodoosaas.entity.OSSFiles;
import net.quanotec.app.yodoosaas.entity.Organisation;
import net.quanotec.app.yodoosaas.entity.PostFile;
import net.quanotec.app.yodoosaas.entity.QRCodeMsg;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.SeeUser;
import net.quanotec.app.yodoosaas.entity.Standard;
import net.quanotec.app.yodoosaas.entity.SystemNotice;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.VersionMsg;
import net.quanotec.app.yodoosaas.entity.Work;
import net.quanotec.app.yodoosaas.entity.WorkMessage;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.CredentialUtil.PasswordUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Extends BaseHttpApi, which supplies the context field, requireLogin and the ResultCallback base
 * that the methods below rely on; no context field is declared in this class itself.
 */
public class YodooApi extends BaseHttpApi {

    /**
     * Private, so callers can only reach the class through getInstance; the context given here is
     * also reassigned by every later getInstance call.
     */
    private YodooApi(Context context) {
        super(context);
    }

    /**
     * The single shared instance, created lazily by the first getInstance call; nothing in this
     * class ever sets it back to null.
     */
    private static YodooApi instance;

    /**
     * Synchronized so two threads calling at once cannot both see null and create two instances.
     * Every call also replaces the context, so each request built afterwards by any caller uses
     * the context passed most recently, and a short-lived Activity passed here stays referenced by
     * the singleton until another call replaces it.
     */
    public static synchronized YodooApi getInstance(Context context) {
        if (instance == null) {
            instance = new YodooApi(context);
        }
        instance.context = context;
        return instance;
    }

    /**
     * Posts mobile, password and the device UUID to ApiUrls.tokenUrl, then handles the raw string
     * response in the listener. Statuses 200 and 1003 both parse and store the user; 1003 then
     * ends in onFailure, while 200 goes on to the chat login. The caller's onSuccess(user) arrives
     * only after that chat login reports success or error, never straight from the HTTP response.
     */
    public void login(final String mobile, final String password, final ResponseCallback<User> callback) {
        final HttpRequest<String> request = new HttpRequest<String>(context);
        final ResponseCallback<String> listener = new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                // The request is typed as String, so the listener unwraps the envelope itself:
                // statusCode from the top level and the user JSON from the data member, which is
                // also what onFailure receives as its message.
                int statusCode = JsonUtil.getInt(result, "statusCode");
                String content = JsonUtil.getString(result, "data");
                ResponseCodeHandler codeHandler = HttpRequest.getResponseCodeHandler();
                // The global response-code handler is optional and sees every status, 200
                // included, before this method decides between success and failure.
                if (codeHandler != null) {
                    codeHandler.handleLoginRequired(statusCode);
                }
                // Any status other than 200 and 1003 ends here with the data text as the message,
                // for example a 401 response yields onFailure(401, data), and no user, token or
                // session state is touched.
                if (statusCode != 200 && statusCode != 1003) {
                    if (callback != null) {
                        callback.onFailure(statusCode, content);
                    }
                    return;
                }
                // The resource map and company tax scale are copied onto the application before
                // the session fields, so they are in place even for the 1003 outcome.
                final User user = JsonUtil.fromJson(content, User.class);
                Log.e("login user resourcemap", "resourceMap:" + user.getResourceMap());
                YodooApplication.getInstance().setResourceMap(user.getResourceMap());
                YodooApplication.getInstance().setCompanyTaxScale(user.getCompanyTaxScale());
                final String easemobId = user.getEasemobId();

                // The session (user, password, token, session id, chat id and chat password) is saved before
                // the 1003 check, so a 1003 result still leaves the user stored.
                YodooApplication.getInstance().setLoginUser(user);

                YodooApplication.getInstance().setPassword(password);
                YodooApplication.getInstance().setToken(user.getToken());
                YodooApplication.getInstance().setSessionId(HttpRequest.getSessionId());
                YodooApplication.getInstance().saveUser(user);
                YodooApplication.getInstance().setEasemobId(easemobId);
                // The chat password is not taken from the response: the value from
                // PasswordUtil.getTestPassword() is stored here and used again for both chat login
                // attempts below.
                YodooApplication.getInstance().setEasemobPassword(PasswordUtil.getTestPassword());
                Log.e("login success:", "resource for=" + user.getResourceFor());

                // For 1003 no chat login is started; the caller receives onFailure(1003, data) for
                // it just as for a real error, so only the code tells the two cases apart.
                if (statusCode == 1003) {
                    if (callback != null) {
                        callback.onFailure(statusCode, content);
                    }
                    return;
                }

                // Handler() binds to the Looper of the thread running this onSuccess, which must
                // have one or the constructor throws; the chat callbacks below post through it so
                // the caller's onSuccess runs on that thread and not on the chat library's
                // callback thread.
                final Handler handler = new Handler();
                EMCallBack emcallbace = new EMCallBack() {
                    @Override
                    public void onSuccess() {
                        //登录成功
                        if (callback != null) {
                            // A successful chat login is the normal path to the caller's onSuccess
                            // with the user parsed above.
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onSuccess(user);
                                }
                            });
                        }
                        Log.e("emcallbace login==", "success=" + easemobId);
                    }

                    @Override
                    public void onProgress(int arg0, String arg1) {
                    }

                    // A failed chat login still delivers onSuccess(user) to the caller, so the app
                    // login counts as successful whatever the chat service answers; in addition
                    // one retry is scheduled on the same handler after 1000 ms.
                    @Override
                    public void onError(int arg0, final String arg1) {//登录失败
                        if (callback != null) {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    Log.e("EMCallBack error:", arg1 + ":EMChatManager login error===" + arg1);
                                    callback.onSuccess(user);
                                }
                            });
                        }
                        // 一秒后重新登录环信
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // The retry uses the same chat id and password and runs once; its
                                // result is only logged, never reaches the caller, and schedules
                                // no further attempt, so a second failure leaves chat logged out.
                                EMChatManager.getInstance().login(easemobId, PasswordUtil.getTestPassword(), new EMCallBack() {

                                    @Override
                                    public void onSuccess() {
                                        Log.e("emcallbace ret login==", "success=");
                                    }

                                    @Override
                                    public void onError(int arg0, String arg1) {
                                        Log.e("emcallbace ret login==" + easemobId, arg0 + "==error==" + arg1);
                                    }

                                    @Override
                                    public void onProgress(int arg0, String arg1) {
                                    }
                                });
                            }
                        }, 1000);
                    }
                };
                // 环信登录、初始化环信
                if (AppController.getInstance().isChatInitialized(YodooApplication.getInstance())) {
                } else {
                    // Chat is initialised only when AppController reports it is not yet
                    // initialised, so repeated logins do not initialise it again; this must happen
                    // before the EMChatManager.login call below.
                    YodooApplication.getInstance();
                    YodooApplication.controller.initChat(YodooApplication.getInstance());
                }
                // The chat id comes from the login response (getEasemobId), not from the mobile
                // number the user typed.
                EMChatManager.getInstance().login(easemobId, PasswordUtil.getTestPassword(), emcallbace);
            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                // Failures raised by HttpRequest itself, before any envelope is read, are passed
                // through with their own code and text.
                if (callback != null) {
                    callback.onFailure(errorCode, errorContent);
                }
            }
        };
        // The wrapping listener, not the caller's callback, is attached, so every response goes
        // through the status handling above.
        request.setCallback(listener);
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("mobile", mobile);
            requestData.put("password", password);
            // The device UUID comes from the chat library's DeviceUuidFactory and is sent as
            // deviceID with the credentials.
            String deviceId = new DeviceUuidFactory(context).getDeviceUuid();
            requestData.put("deviceID", deviceId);
            // Flags the request as the login API, the same flag saveFeedback sets; what the flag
            // changes lives in HttpRequest.
            request.setIsLoginApi(true);
            request.post(ApiUrls.tokenUrl, request.createEntity(requestData.toString()), String.class);
            // The mobile is stored here rather than in the listener, so it is kept whatever the
            // server later answers; it is skipped only when building or posting the request
            // throws.
            YodooApplication.getInstance().setMobile(mobile);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                // Any exception while building or posting the request, such as a JSONException,
                // becomes onFailure(500) with the ErrorMessages text for 500; most methods below
                // repeat this pattern.
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts only the mobile to a fixed path that does not go through requireLogin, and forwards
     * the raw string response to the caller.
     */
    public void requestRegisterCode(String mobile, final ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<String>(context);
        try {
            request.setCallback(callback);
            JSONObject requestData = new JSONObject();
            requestData.put("mobile", mobile);
            request.post(String.format("registers/codes"), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Always passes true as isClean, so the progress dialog is shown.
     */
    public void sendSmsCode(String mobile, final ResponseCallback<String> callback) {
        sendSmsCodeWithFlag(mobile, true, callback);
    }

    /**
     * isClean goes straight to setShowDialog. Only JSON and encoding errors are caught, and they
     * are just printed: in that case the callback hears nothing, unlike most methods here, which
     * report 500.
     */
    public void sendSmsCodeWithFlag(String mobile, boolean isClean, final ResponseCallback<String> callback) {
        HttpRequest<String> request = new HttpRequest<String>(context);
        try {
            request.setCallback(callback);
            request.setShowDialog(isClean);
            JSONObject requestData = new JSONObject();
            requestData.put("mobile", mobile);
            request.post(String.format(ApiUrls.checkMobilesUrl), request.createEntity(requestData.toString()), String.class);
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts mobile and password to ApiUrls.usersUrl and lets HttpRequest map the response to User;
     * no session state is changed here, unlike login.
     */
    public void setPassword(String mobile, String password, final ResponseCallback<User> callback) {
        final HttpRequest<User> request = new HttpRequest<User>(context);
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("mobile", mobile);
            requestData.put("password", password);
            request.setCallback(callback);
            request.post(ApiUrls.usersUrl, request.createEntity(requestData.toString()), User.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * receiveUserId is sent as userId and typeInvitation is passed through unchanged; the response
     * is mapped to Organisation.
     */
    public void createOrganisation(String orgName, String nickname, int receiveUserId, int typeInvitation, final ResponseCallback<Organisation> callback) {
        try {
            final HttpRequest<Organisation> request = new HttpRequest<Organisation>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("orgName", orgName);
            requestData.put("userId", receiveUserId);
            requestData.put("nickname", nickname);
            requestData.put("typeInvitation", typeInvitation);
            request.setCallback(callback);
            request.post(ApiUrls.registOrganisationUrl, request.createEntity(requestData.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The invite code goes under the key invitationPath, the same key
     * queryOrganisationByInvitation sends.
     */
    public void joinOrganisation(String inviteCode, String nickName, int userId, final ResponseCallback<Organisation> callback) {
        try {
            final HttpRequest<Organisation> request = new HttpRequest<Organisation>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("userId", userId);
            requestData.put("nickname", nickName);
            requestData.put("invitationPath", inviteCode);
            request.setCallback(callback);
            request.post(ApiUrls.userRegistOrganisationUrl, request.createEntity(requestData.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * ifSaveUser only decides whether the progress dialog is shown. The id sent is the user being
     * asked about, which need not be the current user; a null current user throws on getId and is
     * reported as 500.
     */
    public void queryUserInfo(boolean ifSaveUser, String id, final ResponseCallback<User> callback) {
        try {
            final HttpRequest<User> request = new HttpRequest<User>(context);
            request.setCallback(callback);
            request.setShowDialog(ifSaveUser);
            User currentUser = UserManager.getInstance(context).getCurrentUser();
            int userId = currentUser.getId();
            JSONObject requestData = new JSONObject();
            requestData.put("id", id);
            request.post(String.format(requireLogin("users/queryUserInfo", callback)), request.createEntity(requestData.toString()), User.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The server answers with departments; the listener flattens them into one user list and tags
     * each user with its department name. Example: A with [u1, u2], B with null users, C with [u3]
     * gives [u1, u2, u3], with u1 and u2 tagged "A" and u3 tagged "C". This method has no try, so
     * an exception while building the request reaches the caller.
     */
    public void queryOrgUsers(final ResponseCallback<List<User>> callback) {
        final HttpRequest<List<Department>> request = new HttpRequest<List<Department>>(context);
        final ResponseCallback<List<Department>> listener = new ResponseCallback<List<Department>>() {
            @Override
            public void onSuccess(List<Department> departments) {
                List<User> list = new ArrayList<User>();
                // Department order and user order inside each department are kept; departments
                // whose user list is null add nothing.
                for (Department department : departments) {
                    List<User> users = department.getUsers();
                    if (users != null) {
                        for (User user : users) {
                            user.setDepartment(department.getName());
                        }
                        list.addAll(users);
                    }
                }
                if (callback != null) {
                    callback.onSuccess(list);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorContent);
                }
            }
        };
        request.setCallback(listener);
        // The current-user lookup is outside any try, so a null current user throws to the caller
        // of queryOrgUsers instead of becoming onFailure.
        User currentUser = UserManager.getInstance(context).getCurrentUser();
        int userId = currentUser.getId();
        RequestParams requestData = new RequestParams();
        // The body is an empty RequestParams; the TypeToken passes the generic List<Department>
        // type, which a plain class literal cannot express.
        request.post(String.format(requireLogin("users/orgUserList", callback)), requestData, new TypeToken<List<Department>>() {
        }.getType());
    }

    /**
     * Sends the current user's id under userId together with the invitation type; the path is used
     * as is, without requireLogin.
     */
    public void getInvitation(int type, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject requestData = new JSONObject();
            User currentUser = UserManager.getInstance(context).getCurrentUser();
            int orgId = currentUser.getId();
            requestData.put("userId", orgId);
            requestData.put("type", type);
            request.setCallback(callback);
            request.post("invitation/getInvitation", request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * type and the ifUpdate integer are passed through unchanged; the response is mapped to
     * QRCodeMsg.
     */
    public void getInvitationCode(int type, int ifUpdate, final ResponseCallback<QRCodeMsg> callback) {
        try {
            final HttpRequest<QRCodeMsg> request = new HttpRequest<QRCodeMsg>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("type", type);
            requestData.put("ifUpdate", ifUpdate);
            request.setCallback(callback);
            request.post("invitation/invitationCode", request.createEntity(requestData.toString()), QRCodeMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Only remark and friendId go into the body; the path is computed before the callback is
     * attached.
     */
    public void updateFriend(String remark, int userId, int friendId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("remark", remark);
            requestData.put("friendId", friendId);
            String url = requireLogin("users/updateFriend", callback);
            request.setCallback(callback);
            request.post(url, request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The response is read as a raw JSON array. Each element is mapped to Group, and its "object"
     * member, when present, is kept as JSON text through setObjectJson. The progress dialog is
     * suppressed.
     */
    public void queryGroups(int userId, final ResponseCallback<List<Group>> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            ResponseCallback<String> listener = new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    List<Group> list = new ArrayList<Group>();
                    try {
                        // Parse errors are caught inside onSuccess, so the caller still gets
                        // onSuccess with whatever groups were added before the error, possibly an
                        // empty list, never onFailure.
                        JSONArray chatGroups = new JSONArray(result);
                        for (int i = 0; i < chatGroups.length(); i++) {
                            JSONObject jsonGroup = chatGroups.getJSONObject(i);
                            String objectJson = null;
                            // getString returns a nested object as its JSON text, so
                            // {"object":{"a":1}} gives the string {"a":1}.
                            if (jsonGroup.has("object")) {
                                objectJson = jsonGroup.getString("object");
                            }
                            Group group = JsonUtil.fromJson(jsonGroup.toString(), Group.class);
                            group.setObjectJson(objectJson);
                            list.add(group);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (callback != null) {
                        callback.onSuccess(list);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            request.setShowDialog(false);
            RequestParams requestData = new RequestParams();
            request.post(String.format(requireLogin("users/groups", callback)), requestData, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * groupType is sent as description. The index array is serialised with JsonUtil and parsed
     * back into a JSONArray, so {3, 7} becomes "users":[3,7]; the users key is left out when index
     * is null.
     */
    public void createGroup(int userId, String groupName, String groupType, int[] index, final ResponseCallback<Group> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("owner", userId);
            requestData.put("groupName", groupName);
            requestData.put("description", groupType);
            if (index != null) {
                JSONArray users = new JSONArray(JsonUtil.toJson(index));
                requestData.put("users", users);
            }
            ResponseCallback<String> listener = new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String objectJson = null;
                    try {
                        // If the result is not a JSON object, objectJson stays null but the Gson
                        // mapping below still runs on the same text.
                        JSONObject jsonGroup = new JSONObject(result);
                        if (jsonGroup.has("object")) {
                            objectJson = jsonGroup.getString("object");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The mapped group is delivered with the raw object text attached, as in
                    // queryGroups and queryGroup.
                    Group group = JsonUtil.fromJson(result, Group.class);
                    group.setObjectJson(objectJson);
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            request.post(requireLogin("chatgroups/createGroup", callback), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }


    /**
     * Sends {"groupId":…, "chatGroup":{"groupName":…, "description":…}}; transferGroupOwner posts
     * to the same path with only ownerId inside chatGroup.
     */
    public void updateGroup(int groupId, String groupName, String groupType, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject chatGroup = new JSONObject();
            chatGroup.put("groupName", groupName);
            chatGroup.put("description", groupType);
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupId);
            requestData.put("chatGroup", chatGroup);

            request.setCallback(callback);
            request.post(String.format(requireLogin("chatgroups/updateGroups", callback)), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Only groupId is sent; the path is passed through requireLogin like the other group calls.
     */
    public void quitGroup(int groupId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User currentUser = UserManager.getInstance(context).getCurrentUser();
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupId);
            request.post(String.format(requireLogin("users/quitGroups", callback)), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Shares the updateGroups path with updateGroup; here chatGroup carries only ownerId.
     */
    public void transferGroupOwner(int ownerId, int groupId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject chatGroup = new JSONObject();
            chatGroup.put("ownerId", ownerId);
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupId);
            requestData.put("chatGroup", chatGroup);

            request.setCallback(callback);
            request.post(String.format(requireLogin("chatgroups/updateGroups", callback)), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The user ids are serialised with JsonUtil and parsed into a JSONArray, so {4, 9} becomes
     * "users":[4,9]; the key is left out when userids is null.
     */
    public void addGroupUsers(int groupid, int[] userids, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupid);
            if (userids != null) {
                JSONArray users = new JSONArray(JsonUtil.toJson(userids));
                requestData.put("users", users);
            }
            request.setCallback(callback);
            request.post(String.format(requireLogin("chatgroups/addUsers", callback)), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Removes a single member by sending groupId and userId; deleteGroupUsers handles several ids
     * at once.
     */
    public void deleteGroupUser(int groupId, int userId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupId);
            requestData.put("userId", userId);
            request.post(String.format(requireLogin("chatgroups/deleteUser", callback)), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Joins the ids with commas, so {5, 9} becomes "5,9"; a null array throws inside the try and
     * is reported as 500.
     */
    public void deleteGroupUsers(int groupId, int[] userIds, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < userIds.length; i++) {
                if (i != 0) {
                    sb.append(",");
                }
                sb.append(userIds[i]);
            }
            JSONObject requestData = new JSONObject();
            requestData.put("groupId", groupId);
            // The StringBuffer is stored as an object and written out through its toString, so the
            // body holds "userIds":"5,9" as a string, not a JSON array.
            requestData.put("userIds", sb);
            // groupId and the joined ids are also passed to String.format; they appear in the path
            // only if it still holds format specifiers.
            request.post(String.format(requireLogin("chatgroups/deleteUsers", callback), groupId, sb), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Uploads the image at avatarPath as a multipart part named "file". The default Content-Type
     * header is removed and an enctype header added before posting; the request key and tag are
     * both "uploadAvatat".
     */
    public void uploadAvatar(String avatarPath, final ResponseCallback<String> callback) {
        try {
            Log.e("uploadAvatat", "avatarPath==" + avatarPath);
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setRequestKey("uploadAvatat");
            request.setTag("uploadAvatat");
            request.removeHeader("Content-Type");
            // 在HttpHeaders中增加MultipartFormData的 enctype
            request.addHeader("enctype", "multipart/form-data");
            request.setShowDialog(false);

            User currentUser = UserManager.getInstance(context).getCurrentUser();
            request.setCallback(callback);

            // avatarPath is the local path of the avatar image to upload.
            File file = new File(avatarPath);
            RequestParams requestData = new RequestParams();
            // RequestParams.put with a File throws FileNotFoundException when the file does not
            // exist; the catch below turns that into onFailure(500).
            requestData.put("file", file);
            // String.format fills any %s still present in the returned path with an empty string.
            request.post(String.format(requireLogin("%s/images/avatar", callback), ""), requestData, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts mobile and the new password to ApiUrls.updatePasswordUrl; the path does not go through
     * requireLogin.
     */
    public void updatePassword(String mobile, String password, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);

            JSONObject requestData = new JSONObject();
            requestData.put("password", password);
            requestData.put("mobile", mobile);
            request.post(String.format(ApiUrls.updatePasswordUrl), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends a chat message with the sender taken from the current chat id, not from a parameter;
     * type is sent as its numeric value.
     */
    public void sendMessage(MessageType type, String address, String content, String msgID, JSONObject jsonText, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            JSONObject o = new JSONObject();
            o.put("type", type.getValue());
            o.put("from", UserManager.getInstance(context).getCurrentChatId());
            o.put("to", address);
            o.put("message", content);
            o.put("msgId", msgID);
            // ext is added only when jsonText is non-null and has at least one key, and is stored
            // as a JSON string, not as a nested object.
            if (null != jsonText && jsonText.length() > 0) {
                o.put("ext", jsonText.toString());
            }

            request.post(requireLogin("chatmessages/sendMessages", callback), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 日，周，月报
     * id为Null是新建
     * 否则为修改
     */
    public void saveWorkReport(final Integer workid, final int reportType, int type, final long startDate, final long endDate, String startBody, String endBody, String startData, String endData, int orgId, String memberId, List<OSSFiles> todayEtags, List<OSSFiles> nextEtags, final ResponseCallback<WorkReport> callback) {
        // reportType becomes the report type and type its status; startBody and endBody become
        // today's summary and next plan, startData and endData the two file fields, orgId goes to
        // setRecientId and memberId to copyTo. The user id always comes from the current user.
        try {
            User user = UserManager.getInstance(context).getCurrentUser();
            int userId = user.getId();
            final HttpRequest<WorkReport> request = new HttpRequest<WorkReport>(context);
            request.setCallback(callback);
            Report report = new Report();
            report.setType(reportType);
            report.setStatus(type);
            report.setStartDate(startDate);
            report.setEndDate(endDate);
            report.setTodaySummary(startBody);
            report.setNextPlan(endBody);
            report.setUserId(userId);
            report.setRecientId(orgId);
            report.setCopyTo(memberId);
            report.setTodayFiles(startData);
            report.setNextFiles(endData);

            WorkReport work = new WorkReport();
            work.setReport(report);
            work.setNextEtags(nextEtags);
            work.setTodayEtags(todayEtags);

            // A null workid creates the report by posting the whole WorkReport object. Otherwise
            // the same object is turned into JSON with Gson and wrapped, so workid 42 sends
            // {"workId":42,"reportData":{…}} to the update path.
            if (workid == null) {
                request.postObject(requireLogin("workreports/createWorkreport", callback), work, WorkReport.class);
            } else {
                JSONObject str = new JSONObject();
                JSONObject reportData = new JSONObject(new Gson().toJson(work));
                str.put("workId", workid);
                str.put("reportData", reportData);
                request.post(String.format(requireLogin("workreports/updateWorkreport", callback)), request.createEntity(str.toString()), WorkReport.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * page, pageSize, type and status are always sent. fUserId and wType use -1 to mean "not set":
     * with -1 the key is left out of the body entirely.
     */
    public void queryWorkReports(final int page, int pageSize, int fUserId, final int wType, final int type, int status, final ResponseCallback<List<WorkReport>> callback) {
        try {
            User user = UserManager.getInstance(context).getCurrentUser();
            int userId = user.getId();
            HttpRequest<List<WorkReport>> request = new HttpRequest<List<WorkReport>>(context);
            request.setShowDialog(false);
            request.setContext(context);
            JSONObject o = new JSONObject();
            o.put("type", type);
            o.put("status", status);
            o.put("page", page);
            o.put("pageSize", pageSize);
            if (fUserId != -1)
                o.put("fUserId", fUserId);
            if (wType != -1)
                o.put("wType", wType);

            request.setCallback(callback);
            request.post(String.format(requireLogin("users/workreports", callback)), request.createEntity(o.toString()), new TypeToken<List<WorkReport>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 删除工作报告
     */
    public void deleteWorkReport(int workReportId, final ResponseCallback<String> callback) {
        // Sends only the report id, under the key workId, the same key readWorkReport and the
        // update branch of saveWorkReport use.
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject reportData = new JSONObject();
            reportData.put("workId", workReportId);
            request.post(String.format(requireLogin("workreports/deleteWorkreport", callback)), request.createEntity(reportData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 获得七牛token
     *
     * @param callback
     */
    public void getUploadToken(final ResponseCallback<String> callback) {
        // This is the only GET request in the class. The token string returned is what
        // uploadLocalFile hands to uploadToQiniu.
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User currentUser = UserManager.getInstance(context).getCurrentUser();
            int userId = currentUser.getId();
            request.get(String.format(requireLogin("%s/files/token", callback), ""), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 图片/附件全部上传七牛
     *
     * @param attachFiles
     * @param callback
     */
    public void uploadPostFiles(final List<PostFile> attachFiles, final ResponseCallback<List<PostFile>> callback) {
        // Completes with the files that ended up remote. An empty or null list succeeds at once
        // with an empty list, and upload failures never reach the caller as onFailure; they just
        // shrink the result.
        final List<PostFile> remoteFiles = new ArrayList<PostFile>();
        if (attachFiles == null || attachFiles.size() == 0) {
            if (callback != null) {
                callback.onSuccess(remoteFiles);
            }
            return;
        }
        // A one-element array so the anonymous callbacks can change it; it holds how many files
        // are still expected to end in remoteFiles.
        final int[] pendingFileCount = {attachFiles.size()};
        for (final PostFile postFile : attachFiles) {
            // A file that already has a URL is not uploaded again; its expense detail is cleared
            // and it counts as done at once.
            if (!TextUtils.isEmpty(postFile.getUrl())) {
                postFile.setExpensesDetail(null);
                remoteFiles.add(postFile);
                // This branch finishes only when every file already had a URL: with three such
                // files, the third makes the size equal the target, onSuccess fires and the loop
                // returns.
                if (remoteFiles.size() == pendingFileCount[0] && callback != null) {
                    callback.onSuccess(remoteFiles);
                    return;
                }
                continue;
            }
            uploadLocalFile(postFile.getLocalPath(), new ResponseCallback<PostFile>() {
                @Override
                public void onSuccess(PostFile result) {
                    // Each uploaded file counts toward the target; the last success to arrive
                    // delivers the whole list.
                    result.setExpensesDetail(null);
                    remoteFiles.add(result);
                    if (remoteFiles.size() == pendingFileCount[0]) {
                        if (callback != null) {
                            callback.onSuccess(remoteFiles);
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    // A failed upload lowers the target so the batch can still finish. Example:
                    // three files, one remote and two local, one upload fails: the target drops
                    // from 3 to 2, the remote file plus the successful upload make 2, and
                    // onSuccess receives two files.
                    pendingFileCount[0]--;
                    if (remoteFiles.size() == pendingFileCount[0]) {
                        if (callback != null) {
                            callback.onSuccess(remoteFiles);
                        }
                    }
                }
            });
        }
    }

    /**
     * 上传本地文件
     *
     * @param filePath 文件路径
     * @param callback 结果
     */
    public void uploadLocalFile(final String filePath, final ResponseCallback<PostFile> callback) {
        // Fetches a fresh upload token for every file and then uploads with a fixed 10 MB limit; a
        // token failure is passed to the callback unchanged and nothing is uploaded.
        getUploadToken(new ResponseCallback<String>() {
            @Override
            public void onSuccess(String result) {
                uploadToQiniu(result, filePath, 10, callback);
            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorContent);
                }
            }
        });
    }

    /**
     * 上传文件到七牛
     *
     * @param token          七牛token
     * @param filePath       文件路径
     * @param fileMaxSizeMb 文件大小最大值
     */
    public void uploadToQiniu(String token, String filePath, int fileMaxSizeMb, final ResponseCallback<PostFile> callback) {

        // Checks run in order: empty path, missing file, file too large, then empty file or no dot
        // in the path. Each shows a toast and ends with onFailure(500) before any upload starts.
        if (TextUtils.isEmpty(filePath)) {
            Toast.makeText(context, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            Toast.makeText(context, R.string.File_does_not_exist, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        final long length = file.length();
        // The limit is fileMaxSizeMb mebibytes in bytes: 10 gives 10 × 1024 × 1024 = 10,485,760,
        // so a 10,485,761-byte file is rejected.
        if (length > fileMaxSizeMb * 1024 * 1024) {
            String text = String.format(context.getResources().getString(R.string.toast_file_max_size), fileMaxSizeMb + "");
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        final String name = file.getName();
        // The last dot is searched in the whole path, not just the file name, and its index
        // supplies the extension used in the key below.
        int index = filePath.lastIndexOf(".");
        if (length <= 0 || index < 0) {
            Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }

        // A new UploadManager is created for each upload.
        UploadManager uploadManager = new UploadManager();

        // The object key is a new random name with the file's extension, so files of the same
        // name do not overwrite each other.
        String key = name;
        if (index >= 0) {
            // For "/sdcard/pic.jpg" the key becomes a random UUID followed by ".jpg".
            key = UUID.randomUUID().toString() + filePath.substring(index);
        }
        uploadManager.put(file, key, token, new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        // Success needs a non-null ResponseInfo reporting OK. The PostFile
                        // returned is built locally and carries the original file name and byte
                        // length; the response body is not read.
                        if (info != null && info.isOK()) {
                            if (callback != null) {
                                PostFile postFile = new PostFile();
                                postFile.setFileName(name);
                                postFile.setLength(length);
                                callback.onSuccess(postFile);
                            }
                        } else {
                            // Any other outcome, including a null ResponseInfo, shows the
                            // upload-failure toast and reports 500.
                            Toast.makeText(context, R.string.toast_upload_failure, Toast.LENGTH_SHORT).show();
                            if (callback != null) {
                                callback.onFailure(500, ErrorMessages.getMessage(500));
                            }
                        }
                    }
                }

                , null);
    }

    /**
     * Sends the report id under workId; the response is mapped to WorkReport.
     */
    public void readWorkReport(int workId, final ResponseCallback<WorkReport> callback) {
        try {
            User currentUser = UserManager.getInstance(context).getCurrentUser();
            int userId = currentUser.getId();
            final HttpRequest<WorkReport> request = new HttpRequest<WorkReport>(context);
            request.setCallback(callback);
            JSONObject requestData = new JSONObject();
            requestData.put("workId", workId);
            request.post(String.format(requireLogin("/workreports/readWorkreports", callback)), request.createEntity(requestData.toString()), WorkReport.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Creates a schedule through saveNewSchedule with call set to null and reSure false; attach
     * goes to files, replys to outsides, members to joinUsers and replierAllows to seeUsers.
     */
    public void createSchedule(String title, long beginDate, long endDate, AllDayFlag allDay, RepeatFlag repeat, RepeatUnit repeatType, String repeatValue, RepeatEndType endType, String endValue, String address, String content, String attach, Visibility open, String replys, String members, int repeatHz, RemindType warn, String replierAllows, String etagStr, ResponseCallback<Schedule> callback) {
        saveNewSchedule(null, title, beginDate, endDate, allDay, repeat, repeatType, repeatValue, endType, endValue, address, content, attach, open, replys, members, repeatHz, warn, replierAllows, false, etagStr, callback);
    }

    /**
     * 修改日程时候调用的方法
     */
    public void updateScheduleFromDetail(final UpdateScope whichToUpdate, final long scheduleId, final Schedule updateSchedule, ResponseCallback<Schedule> callback) {
        // Sends a modified schedule to one of two update paths. The changes are made on the object
        // returned by clone(), not on updateSchedule: its _id and scheduleUsers are cleared and
        // the current user is set as owner.
        try {
            HttpRequest<Schedule> request = new HttpRequest<Schedule>(context);
            int Id = UserManager.getInstance(context).getCurrentUser().getId();

            final Schedule schedule = updateSchedule.clone();
            schedule.set_id(null);
            schedule.setScheduleUsers(null);
            schedule.setUserId(Id);

            ResponseCallback<Schedule> listener = new ResponseCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule result) {
                    // The schedule-changed flag is set only on success; a failure leaves it as it
                    // was.
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            // The body's scheduleId is the clone's own id, while the scheduleId parameter is sent
            // as theSameTime: a schedule with id 15 and parameter 5000 sends "scheduleId":15 and
            // "theSameTime":5000.
            int receiverUserId = schedule.getId();
            JSONObject o = new JSONObject();
            o.put("schedule", new JSONObject(new Gson().toJson(schedule)));
            o.put("scheduleId", receiverUserId);
            o.put("theSameTime", scheduleId);
            // Only UpdateScope.Currtent selects the current-only path; every other value, null
            // included, selects the current-and-after path.
            if (whichToUpdate == UpdateScope.Currtent) {
                request.post(String.format(requireLogin("schedules/updateCurrentSchedule", callback)), request.createEntity(o.toString()), Schedule.class);
            } else {
                request.post(String.format(requireLogin("schedules/updateCurrentAndAfterSchedule", callback)), request.createEntity(o.toString()), Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 保存日程信息
     */
    public void saveNewSchedule(final Integer call, String title, final long beginDate, final long endDate, AllDayFlag allDay, RepeatFlag repeat, final RepeatUnit repeatType, String repeatValue, final RepeatEndType endType, final String endValue, String address, String content, String files, Visibility visibility, String outsides, String joinUsers, final int repeatHz, RemindType warn, String seeUsers, final boolean reSure, String etag, final ResponseCallback<Schedule> callback) {
        // Builds a Schedule field by field from the arguments and posts it as an object. Only the
        // null-call case sends anything: for a non-null call no request is made and neither
        // callback method runs. reSure is not used in this method.
        try {
            final HttpRequest<Schedule> request = new HttpRequest<Schedule>(context);
            int id = UserManager.getInstance(context).getCurrentUser().getId();
            final Schedule schedule = new Schedule();
            schedule.set_id(null);
            schedule.setName(title);
            schedule.setUserId(id);
            schedule.setStartDate(beginDate);
            schedule.setEndDate(endDate);
            schedule.setAllDay(allDay.getValue());
            schedule.setRepeat(repeat.getValue());
            schedule.setRepeatType(repeatType.getValue());
            schedule.setRepeatValue(repeatValue);
            schedule.setEndType(endType.getValue());
            // String.valueOf turns a null endValue into the four-character string "null", not a
            // null field.
            schedule.setEndValue(String.valueOf(endValue));
            schedule.setAddress(address);
            schedule.setContent(content);
            schedule.setFiles(files);
            schedule.setOpen(visibility.getValue());
            schedule.setOutsides(outsides);
            schedule.setJoinUsers(joinUsers);
            schedule.setRepeatHz(repeatHz);
            schedule.setWarn(warn.getValue());
            schedule.setSeeUsers(seeUsers);
            schedule.setEtag(etag);
            // On success the PushRegistry schedule-changed flag is set before the caller hears of
            // the result.
            final ResponseCallback<Schedule> listener = new ResponseCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            if (call == null) {
                request.postObject(requireLogin("schedules/createSchedule", callback), schedule, Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * 保存日程信息
     */
    public void updateScheduleWithSure(final UpdateScope whichToUpdate, final long theSameTime, final Integer call, String title, final long beginDate, final long endDate, AllDayFlag allDay, RepeatFlag repeat, final RepeatUnit repeatType, String repeatValue, final RepeatEndType endType, final String endValue, String address, String content, String files, Visibility visibility, String outsides, String joinUsers, final int repeatHz, RemindType warn, String seeUsers, final boolean reSure, String etag, final ResponseCallback<Schedule> callback) {
        // Builds the Schedule the same way as saveNewSchedule, but always sends an update,
        // choosing the path from whichToUpdate: only Currtent updates the single occurrence.
        try {
            final HttpRequest<Schedule> request = new HttpRequest<Schedule>(context);
            int id = UserManager.getInstance(context).getCurrentUser().getId();
            final Schedule schedule = new Schedule();
            schedule.set_id(null);
            schedule.setName(title);
            schedule.setUserId(id);
            schedule.setStartDate(beginDate);
            schedule.setEndDate(endDate);
            schedule.setAllDay(allDay.getValue());
            schedule.setRepeat(repeat.getValue());
            schedule.setRepeatType(repeatType.getValue());
            schedule.setRepeatValue(repeatValue);
            schedule.setEndType(endType.getValue());
            schedule.setEndValue(String.valueOf(endValue));
            schedule.setAddress(address);
            schedule.setContent(content);
            schedule.setFiles(files);
            schedule.setOpen(visibility.getValue());
            schedule.setOutsides(outsides);
            schedule.setJoinUsers(joinUsers);
            schedule.setRepeatHz(repeatHz);
            schedule.setWarn(warn.getValue());
            schedule.setSeeUsers(seeUsers);
            schedule.setEtag(etag);
            final ResponseCallback<Schedule> listener = new ResponseCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            // reSure is added inside the schedule JSON, next to its fields, not at the top level
            // of the body.
            JSONObject scheduleEX = new JSONObject(JsonUtil.toJson(schedule));
            scheduleEX.put("reSure", reSure);
            JSONObject o = new JSONObject();
            o.put("schedule", scheduleEX);
            // call may be null; JSONObject.put with a null value removes the key, so the
            // scheduleId key is then left out of the body.
            o.put("scheduleId", call);
            o.put("theSameTime", theSameTime);
            if (whichToUpdate == UpdateScope.Currtent) {
                request.post(String.format(requireLogin("schedules/updateCurrentSchedule", callback)), request.createEntity(o.toString()), Schedule.class);
            } else {
                request.post(String.format(requireLogin("schedules/updateCurrentAndAfterSchedule", callback)), request.createEntity(o.toString()), Schedule.class);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Fetches one month of schedules grouped by day and caches them in
     * ScheduleCache.cachedSchedules under the yuet string, which is also sent as the date. The
     * dialog is suppressed; the request key and tag are both "getSchedules".
     */
    public void queryMonthSchedules(final String yuet, final ResponseCallback<List<MySchedule>> callback) {
        try {
            HttpRequest<List<MySchedule>> request = new HttpRequest<List<MySchedule>>(context);
            request.setRequestKey("getSchedules");
            request.setTag("getSchedules");
            request.setShowDialog(false);
            final ResponseCallback<List<MySchedule>> listener = new ResponseCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(List<MySchedule> result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    // Builds a day-to-schedules map; when two entries share a day, the later one
                    // replaces the earlier, and a null schedule list is stored as null.
                    Map<String, List<Schedule>> map = new HashMap<String, List<Schedule>>();
                    for (MySchedule schedule : result) {
                        List<Schedule> list = schedule.getScheduleList();
                        map.put(schedule.getDay(), list);
                    }
                    // The new map replaces any earlier cache entry for the same yuet.
                    ScheduleCache.cachedSchedules.put(yuet, map);//保存日程到此处
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    // Only error 1004 clears the cached month; any other failure keeps the
                    // previous cache entry.
                    if (errorCode == 1004) {
                        ScheduleCache.cachedSchedules.remove(yuet);
                    }
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);

            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("date", yuet);
            request.post(String.format(requireLogin("users/listMonthSchedulesNew", callback)), request.createEntity(jsonObject.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Collects every schedule of the month from the day groups into one flat list, registers local
     * reminders for it through PushRegistry and then passes the list to the caller; this method
     * does not touch ScheduleCache.
     */
    public void queryRemindSchedules(final String yuet, final ResponseCallback<List<Schedule>> callback) {
        try {
            final HttpRequest<List<MySchedule>> request = new HttpRequest<>(context);
            request.setRequestKey("getNotifySchedules");
            request.setTag("getNotifySchedules");
            request.setShowDialog(false);
            final ResponseCallback<List<MySchedule>> listener = new ResponseCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(final List<MySchedule> result) {
                    // Both outcomes are delivered on a newly started thread, not on the thread
                    // HttpRequest calls back on, so a caller that updates views must switch
                    // threads itself.
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<Schedule> list = new ArrayList<>();
                            for (MySchedule schedule : result) {
                                List<Schedule> schedules = schedule.getScheduleList();
                                // Days whose list is null or empty add nothing, so a month without
                                // schedules yields an empty list.
                                if (schedules != null && schedules.size() != 0) {
                                    list.addAll(schedules);
                                }
                            }
                            // Reminders are registered before the caller is notified, so they
                            // exist by the time onSuccess runs.
                            PushRegistry.getInstance(context).scheduleReminders(list);//这里需要注册本地消息，
                            if (callback != null) {
                                callback.onSuccess(list);
                            }
                        }
                    });
                    thread.start();
                }

                @Override
                public void onFailure(final int errorCode, final String errorContent) {
                    new Thread(new Runnable() {
                        @Override
                        public void run() {

                            if (callback != null) {
                                callback.onFailure(errorCode, errorContent);
                            }
                        }
                    }).start();
                }
            };
            request.setCallback(listener);
            int id = UserManager.getInstance(context).getCurrentUser().getId();
            JSONObject o = new JSONObject();
            o.put("date", yuet);
            request.post(String.format(requireLogin("users/listMonthSchedulesRemind", callback)), request.createEntity(o.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Asks for a page of schedules with status fixed at 0; isUnclean only decides whether the
     * progress dialog is shown.
     */
    public void queryUnconfirmedSchedules(boolean isUnclean, final int page, final int pageSize, final ResponseCallback<List<Schedule>> callback) {
        try {
            final HttpRequest<List<Schedule>> request = new HttpRequest<List<Schedule>>(context);
            request.setShowDialog(isUnclean);
            request.setRequestKey("getNoSchedules");
            request.setTag("getNoSchedules");
            final ResponseCallback<List<Schedule>> listener = new ResponseCallback<List<Schedule>>() {
                @Override
                public void onSuccess(List<Schedule> result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            int id = UserManager.getInstance(context).getCurrentUser().getId();
            JSONObject reportData = new JSONObject();
            reportData.put("page", page);
            reportData.put("pageSize", pageSize);
            reportData.put("status", 0);
            request.post(String.format(requireLogin("users/listUnconfirmedSchedule", callback)), request.createEntity(reportData.toString()), new TypeToken<List<Schedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Asks for schedules conflicting with one schedule id; isClean only controls the progress
     * dialog, and success sets the schedule-changed flag.
     */
    public void queryConflictSchedules(boolean isClean, final int page, final int pageSize, int scheduleId, final ResponseCallback<List<Schedule>> callback) {
        try {
            final HttpRequest<List<Schedule>> request = new HttpRequest<List<Schedule>>(context);
            request.setShowDialog(isClean);
            request.setRequestKey("getConflictSchedules");
            request.setTag("getConflictSchedules");
            final ResponseCallback<List<Schedule>> listener = new ResponseCallback<List<Schedule>>() {
                @Override
                public void onSuccess(List<Schedule> result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);

            JSONObject o = new JSONObject();
            o.put("scheduleId", scheduleId);
            request.post(String.format(requireLogin("schedules/conflictSchedules", callback)), request.createEntity(o.toString()), new TypeToken<List<Schedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The ConflictState is sent as its numeric value under the key confirm; the raw string
     * response is passed through.
     */
    public void confirmSchedule(ConflictState state, int scheduleId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            JSONObject o = new JSONObject();
            o.put("confirm", state.getValue());
            o.put("scheduleId", scheduleId);
            request.setCallback(callback);
            request.post(String.format(requireLogin("users/confirmedSchedule", callback)), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Leaves a schedule; only Currtent picks the current-only path, and both paths send
     * theSameTime and scheduleId. Success sets the schedule-changed flag.
     */
    public void quitSchedule(final UpdateScope whichToUpdate, long theSameTime, int scheduleId, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<>(context);
            ResponseCallback<String> listener = new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            JSONObject o = new JSONObject();

            o.put("theSameTime", theSameTime);
            o.put("scheduleId", scheduleId);
            if (whichToUpdate == UpdateScope.Currtent) {
                request.post(String.format(requireLogin("users/quitCurrentSchedule", callback)), request.createEntity(o.toString()), String.class);
            } else {
                request.post(String.format(requireLogin("users/quitCurrentAndAfterSchedule", callback)), request.createEntity(o.toString()), String.class);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Loads one schedule occurrence by id and theSameTime without a progress dialog; even this
     * read sets the schedule-changed flag on success.
     */
    public void querySchedule(int scheduleId, long theSameTime, final ResponseCallback<Schedule> callback) {
        try {
            HttpRequest<Schedule> request = new HttpRequest<>(context);
            final ResponseCallback<Schedule> listener = new ResponseCallback<Schedule>() {
                @Override
                public void onSuccess(Schedule result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            request.setShowDialog(false);
            JSONObject o = new JSONObject();
            o.put("scheduleId", scheduleId);
            o.put("theSameTime", theSameTime);
            request.post(String.format(requireLogin("schedules/querySchedules", callback)), request.createEntity(o.toString()), Schedule.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Turns each id string into the numeric id of the matching user and joins them with commas;
     * the result is sent as the string userIds with the month, and the grouped result is cached in
     * ScheduleCache.pendingSchedules. Any exception while building the list is reported as 500.
     */
    public void queryUsersSchedules(String[] userIds, final String yuet, final ResponseCallback<List<MySchedule>> callback) {
        try {
            StringBuffer sb = new StringBuffer();
            if (userIds != null) {
                for (int i = 0; i < userIds.length; i++) {
                    if (i != 0) {
                        sb.append(",");
                    }
                    String id = userIds[i];
                    User user = UserManager.getInstance(context).getUser(id);
                    sb.append(user.getId());
                }
            }
            // This request is built with a second constructor argument of 60 × 60 × 1000 =
            // 3,600,000, unlike the other requests here.
            HttpRequest<List<MySchedule>> request = new HttpRequest<List<MySchedule>>(context, 60 * 60 * 1000);
            request.setShowDialog(false);
            final ResponseCallback<List<MySchedule>> listener = new ResponseCallback<List<MySchedule>>() {
                @Override
                public void onSuccess(List<MySchedule> result) {
                    PushRegistry.getInstance(context).setScheduleChanged(true);
                    Map<String, List<Schedule>> map = new HashMap<String, List<Schedule>>();
                    for (MySchedule mySchedule : result) {
                        List<Schedule> list = mySchedule.getScheduleList();
                        map.put(mySchedule.getDay(), list);
                    }
                    // Built the same way as the month cache in queryMonthSchedules, but stored in
                    // the pending map under yuet.
                    ScheduleCache.pendingSchedules.put(yuet, map);
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    // Unlike queryMonthSchedules, every failure removes the cached entry, not only
                    // 1004.
                    ScheduleCache.pendingSchedules.remove(yuet);
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setRequestKey("getUsersSchedules");
            request.setTag("getUsersSchedules");
            request.setCallback(listener);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("userIds", sb);
            o.put("date", yuet);
            request.post(String.format(requireLogin("users/listUsersSchedules", callback)), request.createEntity(o.toString()), new TypeToken<List<MySchedule>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Maps each id string to the numeric id of the matching user and sends them as a JSON array,
     * so a null ids array sends "users":[].
     */
    public void createSeeUsers(String[] ids, final ResponseCallback<List<SeeUser>> callback) {
        try {
            HttpRequest<List<SeeUser>> request = new HttpRequest<List<SeeUser>>(context);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();

            JSONArray users = new JSONArray();
            if (ids != null) {
                for (int i = 0; i < ids.length; i++) {
                    String s = ids[i];
                    user = UserManager.getInstance(context).getUser(s);
                    users.put(user.getId());
                }
            }
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("users", users);
            request.setCallback(callback);
            request.post(String.format(requireLogin("%s/userseeusers/createSeeUsres", callback), ""), request.createEntity(jsonObject.toString()), new TypeToken<List<SeeUser>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts empty params without a dialog; String.format fills any %s left in the returned path
     * with an empty string.
     */
    public void querySeeUsers(final ResponseCallback<List<SeeUser>> callback) {
        try {
            final HttpRequest<List<SeeUser>> request = new HttpRequest<List<SeeUser>>(context);
            request.setShowDialog(false);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();

            request.setCallback(callback);
            request.post(String.format(requireLogin("%s/userseeusers/querySeeUsres", callback), ""), new RequestParams(), new TypeToken<List<SeeUser>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends an empty JSON object; the current-user lookup means a null current user is reported as
     * 500.
     */
    public void quitOrganisation(final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            request.post(String.format(requireLogin("users/quitOrganisation", callback)), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * "invitation/organisations/" is prepended to whatever requireLogin returns, so the final path
     * depends on that returned value.
     */
    public void inviteUser(String username, String mobile, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id1 = user.getId();
            JSONObject o = new JSONObject();
            o.put("username", username);
            o.put("mobile", mobile);

            request.setCallback(callback);
            request.post("invitation/organisations/" + String.format(requireLogin("%s/users", callback), ""), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The boolean is sent as 1 or 0 under allow; no dialog is shown.
     */
    public void setUserInvit(final boolean allow, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id1 = user.getId();
            JSONObject o = new JSONObject();
            o.put("allow", (allow ? 1 : 0));

            request.post(String.format(requireLogin("users/setUserInvit", callback)), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * A failure is turned into onSuccess("") when the current user's type is not 0 and ifSaveUser
     * is false; in every other case the failure is passed on unchanged. The user is read when the
     * request is built, not when the response arrives.
     */
    public void queryUserInvit(final boolean ifSaveUser, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setShowDialog(false);
            final User user = UserManager.getInstance(context).getCurrentUser();
            request.setCallback(new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        if (user.getType() != 0 && !ifSaveUser) {
                            callback.onSuccess("");
                            return;
                        }
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            });
            int id = user.getId();

            request.post(String.format(requireLogin("users/queryUserInvit", callback)), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends webtoken and the isLogin integer as status; a %s in the returned path is filled with
     * an empty string.
     */
    public void setWebLoginStatus(String webtoken, int isLogin, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("webToken", webtoken);
            jsonObject.put("status", isLogin);
            request.post(String.format(requireLogin("users/%s/web/token", callback), ""), request.createEntity(jsonObject.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts empty params; only the path and the current-user lookup distinguish it from webLogout.
     */
    public void cancelQRLogin(final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("users/cancelQRLogin", callback)), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Only the new name is sent; the organisation is not named in the body.
     */
    public void updateOrgName(String name, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("name", name);
            request.post(String.format(requireLogin("users/updateOrg", callback)), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The wrapping listener only forwards both outcomes. There is no try here, so exceptions while
     * building the request reach the caller.
     */
    public void queryDeletedUsers(final ResponseCallback<List<User>> callback) {
        HttpRequest<List<User>> request = new HttpRequest<List<User>>(context);
        request.setShowDialog(false);
        final ResponseCallback<List<User>> listener = new ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                if (callback != null) {
                    callback.onFailure(errorCode, errorContent);
                }
            }
        };
        request.setCallback(listener);
        User user = UserManager.getInstance(context).getCurrentUser();
        int id = user.getId();
        request.post(String.format(requireLogin("users/delusers", callback)), new RequestParams(), new TypeToken<List<User>>() {
        }.getType());
    }

    /**
     * An empty or null key fails at once with 1004 and no request is sent.
     */
    public void searchUsers(String key, ResponseCallback<Work> callback) {
        try {
            if (TextUtils.isEmpty(key)) {
                callback.onFailure(1004, ErrorMessages.getMessage(1004));
                return;
            }
            HttpRequest<Work> request = new HttpRequest<Work>(context);
            request.setContext(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("key", key);
            request.post(String.format(requireLogin("users/search", callback)), request.createEntity(o.toString()), Work.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Like searchUsers, an empty key fails with 1004 at once; searchType is sent under the key
     * sertype along with the paging values.
     */
    public void searchMoreUsers(int page, int pageSize, int searchType, String key, ResponseCallback<Work> callback) {
        try {
            if (TextUtils.isEmpty(key)) {
                callback.onFailure(1004, ErrorMessages.getMessage(1004));
                return;
            }
            HttpRequest<Work> request = new HttpRequest<Work>(context);
            request.setContext(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            JSONObject o = new JSONObject();
            o.put("page", page);
            o.put("pageSize", pageSize);
            o.put("sertype", searchType);
            o.put("key", key);
            request.post(requireLogin("users/serchmore", callback), request.createEntity(o.toString()), Work.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts empty params and passes the raw string response through.
     */
    public void webLogout(final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("users/webLogout", callback)), new RequestParams(), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The callback comes first in this signature, unlike most methods here; page and pageSize are
     * sent as given.
     */
    public void queryNotices(ResponseCallback<List<SystemNotice>> callback, int page, int pageSize) {
        try {
            HttpRequest<List<SystemNotice>> request = new HttpRequest<List<SystemNotice>>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            JSONObject o = new JSONObject();
            o.put("page", page);
            o.put("pageSize", pageSize);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("users/%s/notices/noticeList", callback), ""), request.createEntity(o.toString()), new TypeToken<List<SystemNotice>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * %1$s in the path is filled with an empty string, as in queryNoticeUsers.
     */
    public void queryNoticeById(int noticeId, ResponseCallback<SystemNotice> callback) {
        try {
            final HttpRequest<SystemNotice> request = new HttpRequest<SystemNotice>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("noticeId", noticeId);
            request.post(String.format(requireLogin("users/%1$s/notices/queryNoticeById", callback), ""), request.createEntity(o.toString()), SystemNotice.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends noticeId and maps the response to a list of NoticeUser through a TypeToken.
     */
    public void queryNoticeUsers(int noticeId, ResponseCallback<List<NoticeUser>> callback) {
        try {
            final HttpRequest<List<NoticeUser>> request = new HttpRequest<List<NoticeUser>>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("noticeId", noticeId);
            request.post(String.format(requireLogin("users/%1$s/notices/noticeUserlist", callback), ""), request.createEntity(o.toString()), new TypeToken<List<NoticeUser>>() {
            }.getType());

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Same handling as createGroup: the object member is kept as text and the rest is mapped to
     * Group, and a non-object body still reaches the Gson mapping.
     */
    public void queryGroup(int groupId, final ResponseCallback<Group> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            ResponseCallback<String> listener = new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {

                    String objectJson = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("object")) {
                            objectJson = jsonObject.getString("object");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Group group = JsonUtil.fromJson(result, Group.class);
                    group.setObjectJson(objectJson);
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            JSONObject o = new JSONObject();
            o.put("groupId", groupId);
            request.post(String.format(requireLogin("chatgroups/queryGroups", callback)), request.createEntity(o.toString()), String.class);

        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * All four fields are sent even when null; JSONObject.put removes the key for a null value, so
     * null fields are left out of the body.
     */
    public void updateUserInfo(String nickname, String username, String email, String mobile, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject o = new JSONObject();
            o.put("username", username);
            o.put("nickname", nickname);
            o.put("email", email);
            o.put("mobile", mobile);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("users/updateUserInfo", callback)), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The boolean is sent as 0 for false and 1 for true.
     */
    public void updateProtectOn(boolean intType, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("protectOn", intType == false ? 0 : 1);
            request.post(String.format(requireLogin("%1$s/users/updateProtectOn", callback), ""), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts empty params and maps the response to a device list through a TypeToken.
     */
    public void queryDevices(final ResponseCallback<List<Device>> callback) {
        try {
            final HttpRequest<List<Device>> request = new HttpRequest<List<Device>>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("%1$s/device/list", callback), ""), new RequestParams(), new TypeToken<List<Device>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The Device object is posted whole through postObject, with no JSON built here.
     */
    public void saveDevice(Device device, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.postObject(String.format(requireLogin("%1$s/device/save", callback), ""), device, String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * deviceId goes under id and the new title under deviceTitle.
     */
    public void renameDevice(String deviceId, String deviceTitle, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("id", deviceId);
            o.put("deviceTitle", deviceTitle);
            request.post(String.format(requireLogin("%1$s/device/updateTitleName", callback), ""), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * No dialog; empty params; the response is a list of WorkMessage.
     */
    public void queryTopMessages(final ResponseCallback<List<WorkMessage>> callback) {
        try {
            final HttpRequest<List<WorkMessage>> request = new HttpRequest<List<WorkMessage>>(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            request.post(String.format(requireLogin("%1$s/messages/top", callback), ""), new RequestParams(), new TypeToken<List<WorkMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * pageindex goes under page and pageInt under pageSize.
     */
    public void queryWorkMessages(int type, int pageindex, int pageInt, final ResponseCallback<List<WorkMessage>> callback) {
        try {
            final HttpRequest<List<WorkMessage>> request = new HttpRequest<List<WorkMessage>>(context);
            request.setShowDialog(false);
            request.setCallback(callback);

            JSONObject o = new JSONObject();
            o.put("type", type);
            o.put("page", pageindex);
            o.put("pageSize", pageInt);
            request.post(String.format(requireLogin("%1$s/messages/workMessagesList", callback), ""), request.createEntity(o.toString()), new TypeToken<List<WorkMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The message id string goes under msgId; no dialog is shown.
     */
    public void deleteMessage(String s, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            User user = UserManager.getInstance(context).getCurrentUser();
            int id = user.getId();
            JSONObject o = new JSONObject();
            o.put("msgId", s);
            request.post(String.format(requireLogin("%1$s/messages/deleteMsg", callback), ""), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Marks the application as logged out before the request is sent, and sends the push device
     * token as pushId. There is no callback, and exceptions are dropped silently, so the
     * logged-out flag stays set whatever happens to the request.
     */
    public void logout() {
        HttpRequest<String> request = new HttpRequest<String>(context);
        try {
            YodooApplication.getInstance().setLoggedOut(true);
            String id = YodooApplication.getInstance().getDeviceToken();
            Log.e("logout", "deviceToken=" + id);
            JSONObject o = new JSONObject();
            o.put("pushId", id);
            request.setShowDialog(false);
            request.post("token/outLogin", request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
        }
    }

    /**
     * Sets the login-API flag, as login does, while still routing the path through requireLogin.
     */
    public void saveFeedback(String email, String feedback, String mobile, final ResponseCallback<String> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            JSONObject requestData = new JSONObject();
            requestData.put("email", email);
            requestData.put("feedback", feedback);
            requestData.put("mobile", mobile);
            request.setIsLoginApi(true);
            request.post(requireLogin("feedbacks/saveFeedback", callback), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends an empty JSON object and expects a list of FkbSysMessage.
     */
    public void querySystemMessages(final ResponseCallback<List<FkbSysMessage>> callback) {
        try {
            final HttpRequest<List<FkbSysMessage>> request = new HttpRequest<List<FkbSysMessage>>(context);
            request.setShowDialog(false);
            request.setCallback(callback);
            JSONObject jsonParam = new JSONObject();
            request.post(requireLogin("push/msglist", callback), request.createEntity(jsonParam.toString()), new TypeToken<List<FkbSysMessage>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Delegates with selectedTime 0 and no user ids, so the userIds key is left out of the body.
     */
    public void createWorkGroup(final WorkMessageManager.AffairsType type, Object workId, final ResponseCallback<Group> callback) {
        createOrUpdateWorkGroup(type, workId, 0, null, callback);
    }

    /**
     * Shows the progress dialog explicitly. The AffairsType is sent as its code under workType,
     * workId as given, and userIds only when non-null.
     */
    public void createOrUpdateWorkGroup(final WorkMessageManager.AffairsType type, Object workId, long selectedTime, List<Integer> userIds, final ResponseCallback<Group> callback) {
        try {
            final HttpRequest<String> request = new HttpRequest<String>(context);
            request.setShowDialog(true);
            ResponseCallback<String> listener = new ResponseCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    String objectJson = null;
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject.has("object")) {
                            objectJson = jsonObject.getString("object");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Group group = JsonUtil.fromJson(result, Group.class);
                    group.setObjectJson(objectJson);

                    // When the application returns a group map, the new group is put into it under
                    // its chat id, replacing any earlier group with that id.
                    Map<String, Group> easemobChatGroups = YodooApplication.getInstance().getChatGroups();
                    if (easemobChatGroups == null) {
                        easemobChatGroups = new HashMap<>();
                    }
                    easemobChatGroups.put(group.getEasemobId(), group);
                    if (callback != null) {
                        callback.onSuccess(group);
                    }
                }

                @Override
                public void onFailure(int errorCode, String errorContent) {
                    if (callback != null) {
                        callback.onFailure(errorCode, errorContent);
                    }
                }
            };
            request.setCallback(listener);
            JSONObject requestData = new JSONObject();
            requestData.put("workId", workId);
            requestData.put("selectedTime", selectedTime);
            requestData.put("workType", type.getCode());
            if (userIds != null) {
                JSONArray array = new JSONArray(JsonUtil.toJson(userIds));
                requestData.put("userIds", array);
            }

            request.post(requireLogin("chatgroups/createOrUpdate/Workchatgroup", callback), request.createEntity(requestData.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    // 查询差旅标准及更新本地数据
    public void queryStandardsQuietly() {
        // Loads travel standards and applies them to the current user without any caller callback;
        // the logging happens only when CommonConfig.initialized is true.
        if (CommonConfig.initialized) {
            Log.d("getStandard===", "getStandard===*******");
        }

        final HttpRequest<List<Standard>> request = new HttpRequest<List<Standard>>(context);
        final ResponseCallback<List<Standard>> listener = new ResponseCallback<List<Standard>>() {
            @Override
            public void onSuccess(final List<Standard> result) {
                if (CommonConfig.initialized) {
                    Log.d("getStandard===", "Succes===*******" + result);
                }
                //不能新增一个用户,此处只要更新用户的息即可
                User user = YodooApplication.getInstance().getCurrentUser();
                if (result != null && user != null) {

                    // All four values are reset to 0 first, so a type missing from the response
                    // ends up 0 rather than keeping an old value. Type 1 sets the travel values
                    // and type 2 the flight values; other types are ignored, and a later entry of
                    // the same type overwrites an earlier one.
                    user.setFlightDiscount(0);
                    user.setFlightSeatLevel(0);
                    user.setTravelDiscount(0);
                    user.setTravelSeatLevel(0);
                    for (Standard standard : result) {
                        if (standard.getType() == 1) {
                            user.setTravelDiscount(standard.getDiscount());
                            user.setTravelSeatLevel(standard.getSeatLevel());
                        } else if (standard.getType() == 2) {
                            user.setFlightDiscount(standard.getDiscount());
                            user.setFlightSeatLevel(standard.getSeatLevel());
                        }
                    }
                }

            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                if (CommonConfig.initialized) {
                    Log.d("getStandard===", "error===*******" + errorContent);
                }
            }
        };
        request.setShowDialog(false);
        request.setCallback(listener);
        request.post("travelstandard/queryStandard", new RequestParams(), new TypeToken<List<Standard>>() {
        }.getType());
    }

    /**
     * Applies the standards the same way as queryStandardsQuietly, then passes the unmodified list
     * to the caller; a null result or null user skips the update but still reaches onSuccess.
     */
    public void queryStandardsAndApply(final ResponseCallback<List<Standard>> callback) {
        if (CommonConfig.initialized) {
            Log.d("getStandard===", "getStandard===*******");
        }

        HttpRequest<List<Standard>> request = new HttpRequest<List<Standard>>(context);
        final ResponseCallback<List<Standard>> listener = new ResponseCallback<List<Standard>>() {
            @Override
            public void onSuccess(List<Standard> result) {
                if (CommonConfig.initialized) {
                    Log.d("getStandard===", "Succes===*******" + result);
                }
                //不能新增一个用户,此处只要更新用户的息即可
                User user = YodooApplication.getInstance().getCurrentUser();
                if (result != null && user != null) {
                    user.setFlightDiscount(0);
                    user.setFlightSeatLevel(0);
                    user.setTravelDiscount(0);
                    user.setTravelSeatLevel(0);
                    for (Standard standard : result) {
                        if (standard.getType() == 1) {
                            user.setTravelDiscount(standard.getDiscount());
                            user.setTravelSeatLevel(standard.getSeatLevel());
                        } else if (standard.getType() == 2) {
                            user.setFlightDiscount(standard.getDiscount());
                            user.setFlightSeatLevel(standard.getSeatLevel());
                        }
                    }
                }
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }

            @Override
            public void onFailure(int errorCode, String errorContent) {
                if (CommonConfig.initialized) {
                    Log.d("getStandard===", "error===*******" + errorContent);
                }
                if (callback != null) {
                    callback.onFailure(errorCode, errorContent);
                }
            }
        };
        request.setShowDialog(false);
        request.setCallback(listener);
        request.post("travelstandard/queryStandard", new RequestParams(), new TypeToken<List<Standard>>() {
        }.getType());
    }

    /**
     * Sends the invitation path without requireLogin and maps the reply to Organisation.
     */
    public void queryOrganisationByInvitation(String invitationPath, final ResponseCallback<Organisation> callback) {
        try {
            HttpRequest<Organisation> request = new HttpRequest<Organisation>(context);
            request.setCallback(callback);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("invitationPath", invitationPath);
            request.post("registers/getOrganisation", request.createEntity(jsonObject.toString()), Organisation.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Spaces are replaced with %20 before downloading, so "a b.txt" becomes "a%20b.txt". The
     * download uses the singleton's context, and an empty or null result is reported as 500.
     */
    public void fetchRawContent(String star, final ResponseCallback<String> callback) {
        try {
            String str = ContentDownloader.download(instance.context, star.replaceAll(" ", "%20"));
            if (callback != null) {
                if (!TextUtils.isEmpty(str)) {
                    callback.onSuccess(str);
                } else {
                    callback.onFailure(500, ErrorMessages.getMessage(500));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * hexString is sent as the raw request body, not wrapped in JSON; its failure path reports 500
     * without printing the exception.
     */
    public void addInvoice(String hexString, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.post("/invoice/addInvoice", request.createEntity(hexString), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }

    }

    /**
     * Passes -1 as sourceType, which queryInvoicesBySource sends unchanged.
     */
    public void queryInvoices(int state, int thisPage, int pageSize, ResponseCallback<InvoiceResult> callback) {
        queryInvoicesBySource(state, thisPage, pageSize, -1, callback);
    }

    /**
     * applyStatus, page, pageSize and sourceType are always sent; the result is a single
     * InvoiceResult, not a list.
     */
    public void queryInvoicesBySource(int state, int thisPage, int pageSize, int sourceType, final ResponseCallback<InvoiceResult> callback) {
        try {
            HttpRequest<InvoiceResult> request = new HttpRequest<InvoiceResult>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            JSONObject o = new JSONObject();
            o.put("applyStatus", state);
            o.put("page", thisPage);
            o.put("pageSize", pageSize);
            o.put("sourceType", sourceType);
            request.post(String.format(requireLogin("/invoice/invoiceList", callback)), request.createEntity(o.toString()), new TypeToken<InvoiceResult>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends invoiceId and maps the reply to InvoiceMsg.
     */
    public void queryInvoiceDetail(int invoiceId, final ResponseCallback<InvoiceMsg> callback) {
        try {
            HttpRequest<InvoiceMsg> request = new HttpRequest<InvoiceMsg>(context);
            request.setCallback(callback);
            JSONObject o = new JSONObject();
            o.put("invoiceId", invoiceId);
            request.post(String.format(requireLogin("/invoice/queryInvoiceDetaiByid", callback)), request.createEntity(o.toString()), new TypeToken<InvoiceMsg>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * The path is computed first; only invoiceId goes into the body.
     */
    public void deleteInvoice(int invoiceId, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            String urlSP = String.format(requireLogin("/invoice/deleteInvoiceById", callback));
            JSONObject o = new JSONObject();
            o.put("invoiceId", invoiceId);
            request.post(urlSP, request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Posts empty params and maps the reply to a list of bank cards.
     */
    public void queryBankCards(final ResponseCallback<List<BankCardInfo>> callback) {
        try {
            HttpRequest<List<BankCardInfo>> request = new HttpRequest<List<BankCardInfo>>(context);
            request.setCallback(callback);
            request.post(requireLogin("/userBank/findUserBanks", callback), new RequestParams(), new TypeToken<List<BankCardInfo>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Clears the stored default card before asking, so a failed request leaves it null rather than
     * stale. Failures have no callback of their own.
     */
    public void loadDefaultBankCard() {
        try {
            YodooApplication.getInstance().setDefaultBankCard((BankCardInfo) null);
            HttpRequest<BankCardInfo> request = new HttpRequest<BankCardInfo>(context);
            request.setShowDialog(false);
            // super.onSuccess from ResultCallback runs before the result is stored as the default
            // card.
            final ResponseCallback<BankCardInfo> listener = new BaseHttpApi.ResultCallback<BankCardInfo>() {
                @Override
                public void onSuccess(BankCardInfo result) {
                    super.onSuccess(result);
                    YodooApplication.getInstance().setDefaultBankCard(result);
                }
            };
            request.setCallback(listener);
            request.post("/userBank/findUserBankDft", new RequestParams(), BankCardInfo.class);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The card string is sent as the raw body; toString on a String returns the same text.
     */
    public void addBankCard(String bankCard, final ResponseCallback<String> callback) {
        try {
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.post("/userBank/addUserBank", request.createEntity(bankCard.toString()), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends only the card id under id.
     */
    public void deleteBankCard(int id, final ResponseCallback<String> callback) {
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.post("/userBank/deleteUserBank", request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends the card id with ifDefaultAccountNo set to 1; exceptions are dropped silently.
     */
    public void setDefaultBankCard(int id, final ResponseCallback<String> callback) {
        try {
            JSONObject o = new JSONObject();
            o.put("id", id);
            o.put("ifDefaultAccountNo", 1);
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setShowDialog(false);
            request.post("/userBank/updateUserBankDefault", request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
        }
    }

    /**
     * First asks the server for an upload policy, then uploads the bytes to OSS. A policy failure
     * is passed to the callback.
     */
    public void uploadBytes(final byte[] bytes, final String fileName, final String bizCode, final ResponseCallback<PostFile> callback) {
        // The policy request carries user id, organisation id, bizCode, byte count and file name;
        // only after the policy arrives are the bytes uploaded. An exception while building the
        // request is only printed, and the callback is not told.
        try {
            User user = YodooApplication.getInstance().getCurrentUser();
            HttpRequest<FilePolicy> policyRequest = new HttpRequest<FilePolicy>(context);
            JSONObject o = new JSONObject();
            o.put("userId", user.getId());
            o.put("orgId", user.getOrgId());
            o.put("bizCode", bizCode);
            o.put("size", bytes.length);
            o.put("fileName", fileName);
            policyRequest.setCallback(new ResponseCallback<FilePolicy>() {
                @Override
                public void onSuccess(FilePolicy filePolicy) {
                    Log.e("arg0:", "policy=" + filePolicy.getPolicy());
                    uploadToOss(filePolicy, null, bytes, callback);
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    if (callback != null) {
                        callback.onFailure(arg0, arg1);
                    }
                }
            });
            policyRequest.post("/oss/policy", policyRequest.createEntity(o.toString()), FilePolicy.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Checks the file the same way as uploadToQiniu, though only the size and name checks show
     * toasts, then requests an OSS policy and uploads the file by path.
     */
    public void uploadFile(final String filePath, final int fileMaxSizeMb, final String bizCode, final ResponseCallback<PostFile> callback) {
        if (TextUtils.isEmpty(filePath)) {
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        final File file = new File(filePath);
        if (file == null || !file.exists()) {
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        final long length = file.length();
        // The limit is fileMaxSizeMb × 1024 × 1024 bytes; 5 gives 5,242,880.
        if (length > fileMaxSizeMb * 1024 * 1024) {
            String text = String.format(context.getResources().getString(R.string.toast_file_max_size), fileMaxSizeMb + "");
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }
        final String name = file.getName();
        int index = filePath.lastIndexOf(".");
        if (length <= 0 || index < 0) {
            Toast.makeText(context, R.string.file_error, Toast.LENGTH_SHORT).show();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
            return;
        }

        // A null current user or any error while building the policy request is only printed; the
        // callback is not told.
        try {
            User user = YodooApplication.getInstance().getCurrentUser();
            HttpRequest<FilePolicy> policyRequest = new HttpRequest<FilePolicy>(context);
            JSONObject o = new JSONObject();
            o.put("userId", user.getId());
            o.put("orgId", user.getOrgId());
            o.put("bizCode", bizCode);
            o.put("size", file.length());
            o.put("fileName", name);
            policyRequest.setCallback(new ResponseCallback<FilePolicy>() {
                @Override
                public void onSuccess(FilePolicy filePolicy) {
                    uploadToOss(filePolicy, filePath, null, callback);
                    Log.e("arg0:", "policy=" + filePolicy.getPolicy());
                }

                @Override
                public void onFailure(int arg0, String arg1) {
                    if (callback != null) {
                        callback.onFailure(arg0, arg1);
                    }
                }
            });
            policyRequest.post("/oss/policy", policyRequest.createEntity(o.toString()), FilePolicy.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uploads either a file path or a byte array to the bucket and key named in the policy; a
     * non-empty filePath wins over fileData.
     */
    private void uploadToOss(final FilePolicy filePolicy, final String filePath, final byte[] fileData, final ResponseCallback<PostFile> callback) {
        // The policy supplies only the host, so the scheme is prefixed here.
        String endPoint = "https://" + filePolicy.getEndpoint();
        Log.e("endPoint:", "endPoint=" + endPoint);
        final ClientConfiguration configuration = new ClientConfiguration();
        configuration.setConnectionTimeout(60 * 1000); // 连接时间
        configuration.setSocketTimeout(60 * 1000); // Socket超时
        configuration.setMaxConcurrentRequest(5); // 最大并发请求数
        configuration.setMaxErrorRetry(2); // 失败后最大重试次数
        // Requests are signed on the device with the key id and secret from the policy through
        // OSSUtils.sign.
        OSS oss = new OSSClient(context, endPoint, new OSSCustomSignerCredentialProvider() {
            @Override
            public String signContent(String content) {
                String secret = filePolicy.getAccessKeySecret();
                String signed = OSSUtils.sign(filePolicy.getAccessKeyId(), secret, content);
                return signed;
            }
        });
        PutObjectRequest request = null;
        if (!TextUtils.isEmpty(filePath)) {
            request = new PutObjectRequest(filePolicy.getBucket(), filePolicy.getKey(), filePath);
        } else {
            request = new PutObjectRequest(filePolicy.getBucket(), filePolicy.getKey(), fileData);
        }
        // Content type, object ACL and server callback all come from the policy as object
        // metadata.
        ObjectMetadata objMeta = new ObjectMetadata();
        objMeta.setContentType(filePolicy.getContentType());
        objMeta.addUserMetadata("x-oss-object-acl", filePolicy.getObjectAcl());
        objMeta.addUserMetadata("x-oss-callback", filePolicy.getCallBack());
        request.setMetadata(objMeta);
        request.setProgressCallback(new OSSProgressCallback<PutObjectRequest>() {
            @Override
            public void onProgress(PutObjectRequest putObjectRequest, long currentSize, long totalSize) {
                logProgress(putObjectRequest, currentSize, totalSize);
            }

            public void logProgress(PutObjectRequest request, long currentSize, long totalSize) {
                Log.d("PutObject", "currentSize: " + currentSize + " totalSize: " + totalSize);
            }
        });
        // The put is started asynchronously, but waitUntilFinished blocks the calling thread until
        // the task completes.
        oss.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(PutObjectRequest request, PutObjectResult result) {
                onUploadSuccess(request, result);
            }

            @Override
            public void onFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                onUploadFailure(request, clientExcepion, serviceException);
            }

            public void onUploadSuccess(PutObjectRequest request, PutObjectResult result) {
                Log.e("PutObject", "UploadSuccess");
                Log.e("ETag", result.getETag());
                Log.e("RequestId", result.getRequestId());
                String serverCallback = result.getServerCallbackReturnBody();
                Log.e("serverCallback==", serverCallback);
                PreferenceHelper pref = PreferenceHelper.getInstance(context);
                // The saved language_type, default 0, is applied again before the callback runs.
                int languageType = pref.getInt("language_type", 0);
                Log.e("languageType==", "languageType==" + languageType);
                NetworkUtil.applyLanguage(context, languageType);
                // The caller gets onSuccess only when the server-callback body has statusCode 200.
                // An empty body or any other status gets onFailure.
                if (!TextUtils.isEmpty(serverCallback)) {
                    // A status of 200 maps data to PostFile; any other status forwards that status
                    // and the data text as the failure.
                    int statusCode = JsonUtil.getInt(serverCallback, "statusCode");
                    String content = JsonUtil.getString(serverCallback, "data");
                    if (statusCode == 200 && callback != null) {
                        PostFile postFile = JsonUtil.fromJson(content, PostFile.class);
                        callback.onSuccess(postFile);
                    } else if (callback != null) {
                        callback.onFailure(statusCode, content);
                    }
                } else if (callback != null) {
                    callback.onFailure(500, ErrorMessages.getMessage(500));
                }

            }

            public void onUploadFailure(PutObjectRequest request, ClientException clientExcepion, ServiceException serviceException) {
                // 请求异常
                if (clientExcepion != null) {
                    // 本地异常如网络异常等
                    clientExcepion.printStackTrace();
                    // A client-side exception is reported as 5404 with the file-does-not-exist
                    // string.
                    if (callback != null) {
                        callback.onFailure(5404, context.getString(R.string.File_does_not_exist));
                    }
                }
                if (serviceException != null) {
                    // 服务异常
                    Log.e("ErrorCode", serviceException.getErrorCode());
                    Log.e("RequestId", serviceException.getRequestId());
                    Log.e("HostId", serviceException.getHostId());
                    Log.e("RawMessage", serviceException.getRawMessage());
                    // A service exception is reported as 500; if both exceptions are present,
                    // onFailure runs twice.
                    if (callback != null) {
                        callback.onFailure(500, ErrorMessages.getMessage(500));
                    }
                }
            }
        }).waitUntilFinished();
    }

    /**
     * The etag is sent twice: formatted into the query string of the path and in the JSON body.
     */
    public void updateAvatarEtag(String etag, final ResponseCallback<String> callback) {
        try {
            JSONObject o = new JSONObject();
            o.put("etag", etag);
            HttpRequest<String> request = new HttpRequest<String>(context);
            request.setCallback(callback);
            request.post(String.format(requireLogin("/images/avatar?etag=%s", callback), etag), request.createEntity(o.toString()), String.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }

    /**
     * Sends the value from PhoneUtils.getAppInfo as version, without a dialog, and maps the reply
     * to VersionMsg.
     */
    public void checkVersion(final ResponseCallback<VersionMsg> callback) {
        try {
            JSONObject o = new JSONObject();
            o.put("version", PhoneUtils.getAppInfo(context));
            HttpRequest<VersionMsg> request = new HttpRequest<VersionMsg>(context);
            request.setCallback(callback);
            request.setShowDialog(false);
            request.post("/appversion/check", request.createEntity(o.toString()), VersionMsg.class);
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onFailure(500, ErrorMessages.getMessage(500));
            }
        }
    }
}
