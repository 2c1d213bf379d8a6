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
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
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
    public static String baseUrl = "";
    public static boolean debugEnabled;
    public static AppController controller = new AppSession();
    private boolean loggedIn;
    // 推送设备id
    private String deviceId;
    private HashMap<String, Boolean> settingFlags;

    private BankCardInfo bankCard;

    private int userType;


    private int pendingCount;


    @Override
    public void onCreate() {

        super.onCreate();

        Wilddog.setAndroidContext(this);

        instance = this;
        YodooApplication.context = this;
        String appId = PhoneUtils.getMetaData(this, "SPEECH_APPID");
        SpeechUtility.createUtility(YodooApplication.this, "appid="+appId);
        // 初始化阿里云推送SDK
        initPush(instance);

        // 初始化图片加载工具类
        File cacheDir = StorageUtils.getOwnCacheDirectory(this, "yodoo/Cache");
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
                .discCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple())
                .imageDownloader(new BaseImageDownloader(this, 5 * 1000, 30 * 1000))
                .writeDebugLogs()
                .build();
        ImageLoader.getInstance().init(config);

        controller.init(context);

        //初始化帮助中心
        CYVELIXInitializer.initialize(context);


        int languageType = PreferenceHelper.getInstance(getApplicationContext()).getInt("language_type", 0);
        NetworkUtil.setLanguage(getApplicationContext(), languageType);
    }

    private void initPush(Context context) {
        PushServiceFactory.init(context);
        final CloudPushService cloudPushService = PushServiceFactory.getCloudPushService();
        cloudPushService.register(context, new CommonCallback() {
            @Override
            public void onSuccess(String s) {
                Log.e("onSuccess==", "init cloudchannel success" + s);
                Log.e("onSuccess==", "pushService deviceID==:" + cloudPushService.getDeviceId());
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
        return ((AppSession) controller).getEasemobUsers();
    }

    public void setEasemobUsers(Map<String, EasemobUser> users) {
        ((AppSession) controller).setEasemobUsers(users);
    }

    public Map<String, User> getUserMap() {
        return ((AppSession) controller).getUserMap();
    }

    public Map<String, User> getContactMap() {
        return ((AppSession) controller).getContactMap();
    }

    public Map<String, Group> getGroupMap() {
        return ((AppSession) controller).getGroupMap();
    }

    public void setUserMap(Map<String, User> users) {
        ((AppSession) controller).setUserMap(users);
    }

    public void setContactMap(Map<String, User> users) {
        ((AppSession) controller).setContactMap(users);
    }

    public void setGroupMap(Map<String, Group> groups) {
        ((AppSession) controller).setGroupMap(groups);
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

    public void setUserId(String userId) {
        controller.setUserId(userId);
    }

    /**
     * 设置昵称
     *
     * @param nickname
     */
    public void setNickname(String nickname) {
        controller.setNickname(nickname);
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
        return controller.getAccountName();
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

    /**
     * 获取设备id
     *
     * @return
     */
    public String getDeviceId() {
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

    public void setSettingFlags(HashMap<String, Boolean> settingFlags) {
        this.settingFlags = settingFlags;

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
     * 初始化帮助中心
     * @param user
     */
    public void initHelpCenter(User user) {

        CYVELIXInitializer.initialize(this);
        // 创建用户参数
        UserInfo userInfo = new UserInfo();
        userInfo.name = user.getUsername();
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

    public int getUserType() {
        return userType;
    }

    public void setUserType(int userType) {
        this.userType = userType;
    }
}
