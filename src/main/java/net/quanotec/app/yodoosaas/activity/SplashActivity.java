/*
 * Picks the first screen at launch from the stored guide version and the saved login. Only the
 * saved-login branch waits on the network, and in that case the activity finishes in whichever
 * callback answers.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.GestureLockManager;
import net.quanotec.app.yodoosaas.util.PhoneUtils;

/**
 * 启动界面。本版本第一次启动时进入引导页(GuideActivity.finish 保存 "firstStart"/"version");
 * 保存了登录用户时用保存的手机号和密码重新登录以刷新 token, 再进入主界面(设置了手势密码时先验证手势,
 * 验证成功后由手势界面打开主界面); 否则进入登录界面。
 */
public class SplashActivity extends BaseActivity implements HttpRequest.ResponseCallback<User> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // -1 when nothing has been saved, so a first launch never matches the version code and
        // always shows the guide.
        int seenVersion = getSharedPreferences("firstStart", Context.MODE_APPEND).getInt("version", -1);
        User user = AppSession.getInstance().getCurrentUser();
        String password = AppSession.getInstance().getPassword();
        // The guide check comes first, so after an update it shows even to a logged-in user.
        if (seenVersion != PhoneUtils.getVersionCode(this)) {
            openActivity(GuideActivity.class);
            finish();
        } else if (user != null && !TextUtils.isEmpty(password)) {
            logError("splash refresh token===" + user.getMobile());
            // The activity is not finished here; it stays until onSuccess or onFailure has opened
            // the next screen.
            YodooApi.getInstance(this).login(user.getMobile(), password, this);
        } else {
            openActivity(LoginActivity.class);
            finish();
        }
    }

    @Override
    public void onSuccess(User user) {
        GestureLockManager gestureLock = GestureLockManager.getInstance(this);
        if (gestureLock.isSet()) {
            gestureLock.openGestureActivity(GestureLockActivity.GestureStatus.VERIFY);
        } else {
            openActivity(MainActivity.class);
        }
        // Finishing after either branch keeps the back key from returning to the splash.
        finish();
    }

    /**
     * 保存的登录已失效(密码已改、网络不通等), 重新登录
     */
    @Override
    public void onFailure(int statusCode, String message) {
        openActivity(LoginActivity.class);
        finish();
    }

    /**
     * Nothing to set up: no layout is set and all the work happens in onCreate.
     */
    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
    }
}
