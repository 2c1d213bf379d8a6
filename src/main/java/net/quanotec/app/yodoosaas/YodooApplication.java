/*
 * Sets up third-party services when the process starts, then serves as a process-wide holder for
 * session state, reached through getInstance() or the static context. Startup runs in order:
 * Wilddog, the speech utility, cloud push registration, the image loader, chat through the
 * controller, the help center, and finally the saved language. Token, password, chat id, current
 * user and session id are passed to the static controller. The login flag, push device id, mobile,
 * feature flags, bank card, user type and pending count live only in instance fields, so they
 * reset whenever the process restarts.
 */
package net.quanotec.app.yodoosaas;

import android.content.Context;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.alibaba.sdk.android.push.CloudPushService;
import com.alibaba.sdk.android.push.CommonCallback;
import com.alibaba.sdk.android.push.noonesdk.PushServiceFactory;
import com.easemob.EMCallBack;
import com.iflytek.cloud.SpeechUtility;
import com.cyvelix.init.CYVELIXConfig;
import com.cyvelix.init.CYVELIXInitializer;
import com.cyvelix.init.UserInfo;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.wilddog.client.Wilddog;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.domain.EasemobUser;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

public class YodooApplication extends MultiDexApplication {

    public static Context context;
    private static YodooApplication instance;
    public static String currentUserNick = "";
    public static boolean wentToBackground;
    /**
     * Created when the class loads, before onCreate runs, so initChat below always has a
     * controller to call. The map getters and setters cast it to AppSession, so assigning any
     * other AppController type here would make them throw ClassCastException.
     */
    public static AppController controller = new AppSession();
    /**
     * Held only in memory, so it is false after every process restart, even if a token is still
     * saved.
     */
    private boolean loggedIn;
    // 推送设备id
    private String deviceId;
    /**
     * Holds a private copy made by setResourceMap, and is null until that method is called.
     */
    private HashMap<String, Boolean> settingFlags;
    private String companyTaxScale;
    private String mobile;
    private String easemobPassword;

    private BankCardInfo bankCard;

    private int userType;


    private int pendingCount;


    @Override
    public void onCreate() {

        super.onCreate();

        // Wilddog receives the application context before any other startup step, so later Wilddog
        // references can find it.
        Wilddog.setAndroidContext(this);

        // Both statics are set before any service is initialized, so code that reaches
        // getInstance() or the static context during startup finds them set.
        instance = this;
        YodooApplication.context = this;
        // The speech app id comes from manifest meta-data and is passed as a parameter string; for
        // an id value V the string is "appid=V".
        String appId = PhoneUtils.getMetaData(this, "SPEECH_APPID");
        SpeechUtility.createUtility(YodooApplication.this, "appid="+appId);
        // 初始化阿里云推送SDK
        initPush(instance);

        // 初始化图片加载工具类
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "yodoo/Cache");
        // Up to 3 download threads run below normal priority, and the newest request is served
        // first (LIFO). The memory cache holds 2 * 1024 * 1024 = 2,097,152 bytes, evicting by use
        // frequency. The disk cache lives under "yodoo/Cache" in the app's own cache directory.
        // Downloads give up after 5,000 ms to connect or 30,000 ms to read.
        @SuppressWarnings("deprecation")
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this).memoryCacheExtraOptions(480, 800)
                .threadPoolSize(3)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024))
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100)
                .discCache(new UnlimitedDiskCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        // The loader must be initialized here, before any screen asks it to display an image, or
        // ImageLoader rejects the call.
        ImageLoader.getInstance().init(config);

        // Chat starts only after push and the image loader are ready, and it receives the static
        // context assigned above.
        controller.initChat(context);

        //初始化帮助中心
        CYVELIXInitializer.initialize(context);


        // The language index saved under "language_type" is applied at every start; if nothing was
        // saved, index 0 is used.
        int languageType = PreferenceHelper.getInstance(getApplicationContext()).getInt("language_type", 0);
        NetworkUtil.setLanguage(getApplicationContext(), languageType);
    }

    /**
     * Registration is asynchronous, so the device id arrives only in onSuccess. Until then, and
     * for good if registration fails (the failure is only logged), getDeviceToken returns null.
     */
    private void initPush(Context context) {
        PushServiceFactory.init(context);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess==", "init cloudchannel success" + s);
                Log.e("onSuccess==", "pushService deviceID==:" + cloudPushService.getDeviceId());
                // Storing the id here is what makes getDeviceToken return something other than
                // null.
                setDeviceId(cloudPushService.getDeviceId());

            }

            @Override
            public void onFailed(String s, String s1) {
                Log.e("onFailed=====", "init cloudchannel failed -- errorcode:" + s + " -- errorMessage:" + s1);
            }
        });
    }

    /**
     * 返回当前Application示例
     *
     * @return
     */
    public static YodooApplication getInstance() {

        return instance;
    }

    /**
     * 获取当前用户头像昵称
     *
     * @return
     */
    public Map<String, EasemobUser> getEasemobUsers() {
        // All map accessors read from or write to the controller's AppSession, so the data lives
        // in the same place as token and user.
        return ((AppSession) controller).getEasemobUsers();
    }

    public void setEasemobUsers(Map<String, EasemobUser> users) {
        ((AppSession) controller).setEasemobUsers(users);
    }

    public Map<String, User> getUserMap() {
        return ((AppSession) controller).getUsers();
    }

    public Map<String, User> getContactMap() {
        return ((AppSession) controller).getContacts();
    }

    public Map<String, Group> getGroupMap() {
        return ((AppSession) controller).getGroups();
    }

    /**
     * 当前用户的群聊, 即getGroupMap
     */
    public Map<String, Group> getChatGroups() {
        // Returns the same map object as getGroupMap, not a separate list of chat groups.
        return getGroupMap();
    }

    public void setUserMap(Map<String, User> users) {
        ((AppSession) controller).setUsers(users);
    }

    public void setContactMap(Map<String, User> users) {
        ((AppSession) controller).setContacts(users);
    }

    public void setGroupMap(Map<String, Group> groups) {
        ((AppSession) controller).setGroups(groups);
    }

    /**
     * 获取Token
     *
     * @return
     */
    public String getToken() {
        return controller.getToken();
    }

    /**
     * 设置Token
     *
     * @param token
     */
    public void setToken(String token) {
        controller.setToken(token);
    }

    /**
     * 设置用户密码
     *
     * @param password
     */
    public void setPassword(String password) {
        controller.setPassword(password);
    }

    /**
     * 设置当前用户的环信id
     */
    public void setEasemobId(String easemobId) {
        controller.setUsername(easemobId);
    }

    /**
     * 设置环信密码, 只保存在内存中
     */
    public void setEasemobPassword(String easemobPassword) {
        // Kept only in this field and not passed to the controller, so it is lost when the process
        // ends.
        this.easemobPassword = easemobPassword;
    }

    /**
     * 修改密码后保存新的登录密码
     *
     * @param password
     */
    public void setNickname(String password) {
        controller.setPassword(password);
    }

    /**
     * 保存登录用的手机号
     */
    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    /**
     * 获取用户密码
     *
     * @return
     */
    public String getPassword() {
        return controller.getPassword();
    }

    /**
     * 获取当前用户账号名
     *
     * @return
     */
    public String getAccountName() {
        // The account name is the mobile number stored by setMobile, and it is null until that
        // method is called.
        return mobile;
    }

    /**
     * 设置当前用户
     *
     * @param user
     */
    public void setCurrentUser(User user) {
        controller.setCurrentUser(user);
    }

    /**
     * 登录成功后保存当前用户
     */
    public void setLoginUser(User user) {
        // Does exactly what setCurrentUser does; nothing extra happens at login.
        setCurrentUser(user);
    }

    public void saveUser(User user) {
        setCurrentUser(user);
    }

    /**
     * 获取当前用户
     *
     * @return
     */
    public User getCurrentUser() {
        return controller.getCurrentUser();
    }

    /**
     * 设置当前SessionId
     */
    public void setSessionId(String sessionId) {
        controller.setSessionId(sessionId);
    }

    /**
     * 获取当前SessionId
     */
    public String getSessionId() {
        return controller.getSessionId();
    }

    /**
     * 获取用户登录状态
     *
     * @return
     */
    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * 设置用户登录状态
     *
     * @param loggedIn
     */
    public void setLoggedIn(boolean loggedIn) {
        this.loggedIn = loggedIn;
    }

    public void setLoggedOut(boolean loggedOut) {
        // Inverts its argument: setLoggedOut(true) leaves isLoggedIn() returning false.
        this.loggedIn = !loggedOut;
    }

    /**
     * 获取设备id
     *
     * @return
     */
    public String getDeviceToken() {
        // Returns the push device id, or null until push registration has succeeded.
        return deviceId;
    }

    /**
     * 设置设备id
     */
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public HashMap<String, Boolean> getSettingFlags() {
        return settingFlags;
    }

    /**
     * 保存登录用户开通的功能(资源)开关
     */
    public void setResourceMap(Map<String, Boolean> resourceMap) {
        // Copies the map, so later changes to the caller's map leave these flags untouched;
        // passing null clears them.
        this.settingFlags = resourceMap == null ? null : new HashMap<String, Boolean>(resourceMap);
    }

    public void setCompanyTaxScale(String companyTaxScale) {
        this.companyTaxScale = companyTaxScale;
    }

    /**
     * 获取消息条数
     *
     * @return
     */
    public int getPendingCount() {
        return pendingCount;
    }

    /**
     * 设置系统消息消息条数
     *
     * @param pendingCount
     */
    public void setPendingCount(int pendingCount) {
        this.pendingCount = pendingCount;
    }

    /**
     * 设置环信监听
     *
     * @param callback
     */
    public void setEaseMobCallback(EMCallBack callback) {
        controller.setEaseMobCallback(callback);
    }

    /**
     * 退出登录, 环信退出成功后回到登录界面
     */
    public void logout(final BaseActivity activity) {
        // Only installs a callback on the controller. When the controller reports success, the
        // activity's logoutOnUiThread runs. Errors and progress are ignored, so after a failed
        // sign-out the activity stays where it is.
        setEaseMobCallback(new EMCallBack() {
            @Override
            public void onSuccess() {
                activity.logoutOnUiThread();
            }

            @Override
            public void onError(int code, String message) {
            }

            @Override
            public void onProgress(int progress, String status) {
            }
        });
    }

    /**
     * 初始化帮助中心
     * @param user
     */
    public void initHelpCenter(User user) {

        // The help center is initialized again here before it is configured with user details. The
        // user must not be null, because its getters are called directly below.
        CYVELIXInitializer.initialize(this);
        // 创建用户参数
        UserInfo userInfo = new UserInfo();
        userInfo.name = user.getUsername();
        // The help address and app id are read from manifest meta-data keys, just as the speech
        // app id is in onCreate.
        userInfo.helpAddress = PhoneUtils.getMetaData(this, "YI_CHUANG_Address");
        userInfo.phone = user.getMobile();
        userInfo.appId = PhoneUtils.getMetaData(this, "YI_CHUANG_ID");
        CYVELIXConfig.INSTANCE.init(this, userInfo, null);
    }

    public BankCardInfo getBankCard() {
        return bankCard;
    }

    public void setBankCard(BankCardInfo bankCard) {
        this.bankCard = bankCard;
    }

    public void setDefaultBankCard(BankCardInfo bankCard) {
        setBankCard(bankCard);
    }

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
