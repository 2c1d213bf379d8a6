/*
 * Lets the user choose the app language among following the system (0), Chinese (1) and English
 * (2), stored under "language_type". The choice is held in languageType. The finish button appears
 * once a different row is tapped, and pressing it applies the choice. Applying calls
 * NetworkUtil.updateLanguage and, with a logged-in user, reopens the app's screens. On Android N
 * and later the type is saved and the app restarts from the splash screen. On older versions the
 * user is logged in again and MainActivity is reopened. Without a logged-in user the type is not
 * saved.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.easemob.EMCallBack;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.error.ActivityStack.ActivityRegistry;
import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.PushRegistry;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;

public class LanguageSetting extends BaseActivity implements View.OnClickListener {

    private RelativeLayout systemLayout;
    private RelativeLayout chineseLayout;
    private RelativeLayout englishLayout;

    private ImageView systemIcon;
    private ImageView chineseIcon;
    private ImageView englishIcon;

    /**
     * 0 means system, 1 Chinese and 2 English. The value starts from the stored preference, which
     * defaults to 0.
     */
    private int languageType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_language);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        systemLayout = (RelativeLayout)findViewById(R.id.rela_language_sys);
        chineseLayout = (RelativeLayout)findViewById(R.id.rela_language_ch);
        englishLayout = (RelativeLayout)findViewById(R.id.rela_language_en);

        systemIcon= (ImageView)findViewById(R.id.img_language_sys);
        chineseIcon= (ImageView)findViewById(R.id.img_language_ch);
        englishIcon= (ImageView)findViewById(R.id.img_language_en);

        setBackTitleRes(R.string.back);
        setTitle(R.string.lable_language);
        getRightButton().setText(R.string.finish);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        languageType = PreferenceHelper.getInstance(getApplicationContext()).getInt("language_type", 0);
        updateLanguageIcons(languageType);
        // updateLanguageIcons always shows the finish button, so it is hidden again here until the
        // user changes the selection.
        getRightButton().setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        systemLayout.setOnClickListener(this);
        englishLayout.setOnClickListener(this);
        chineseLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rela_language_sys:
                if (languageType != 0) {
                    languageType = 0;
                } else {
                    return;
                }
                break;
            case R.id.rela_language_ch:
                if (languageType != 1) {
                    languageType = 1;
                } else {
                    return;
                }
                break;
            case R.id.rela_language_en:
                if (languageType != 2) {
                    languageType = 2;
                } else {
                    return;
                }
                break;

            default:
                break;
        }
        updateLanguageIcons(languageType);
    }

    /**
     * Any value other than 1 or 2 marks the system row, so an unknown stored value shows as
     * system.
     */
    private void updateLanguageIcons(int languageType2) {
        getRightButton().setVisibility(View.VISIBLE);
        switch (languageType2) {
            case 1:
                systemIcon.setVisibility(View.GONE);
                chineseIcon.setVisibility(View.VISIBLE);
                englishIcon.setVisibility(View.GONE);
                break;
            case 2:
                systemIcon.setVisibility(View.GONE);
                chineseIcon.setVisibility(View.GONE);
                englishIcon.setVisibility(View.VISIBLE);
                break;

            default:
                systemIcon.setVisibility(View.VISIBLE);
                chineseIcon.setVisibility(View.GONE);
                englishIcon.setVisibility(View.GONE);
                break;
        }
    }

    @Override
    public void onRightBtnClick(View v) {  //完成选择后进入
        super.onRightBtnClick(v);
        // The language is applied before the login check, so it runs even with no user logged in,
        // although only the logged-in paths save the preference.
        NetworkUtil.updateLanguage(this, languageType);
        User loginUser = AppSession.getInstance().getCurrentUser();
        if (loginUser != null) {
            logError("splash refresh token===" + loginUser.getMobile());
            // On Android N (API 24) and later the preference is saved at once, the registered
            // MainActivity is closed and the app restarts from SplashActivity. Older versions log
            // in again first.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                PreferenceHelper.getInstance(this).putInt("language_type", languageType);
                Activity beforeActivity = ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
                if(beforeActivity != null){
                    beforeActivity.finish();
                }
                startActivity(new Intent().setClass(this, SplashActivity.class));
                finish();
            }else {
                showProgress(this).show();
                // The re-login uses the stored session password. The preference is saved only if
                // the login succeeds.
                YodooApi.getInstance(this).login(loginUser.getMobile(), AppSession.getInstance().getPassword(), loginCallback);
            }

        }
    }

    private HttpRequest.ResponseCallback<User> loginCallback = new HttpRequest.ResponseCallback<User>() {
        @Override
        public void onSuccess(User data) {
            // Closes any MainActivity found in the registry before opening a new one marked
            // changeLanguage, then posts a colleague sync. An exception in this sequence is only
            // printed and may leave this screen open.
            dismissProgress();
            logError("LanguageSetting user resourceMap:"+data.getResourceMap());
            try {
                PreferenceHelper.getInstance(LanguageSetting.this).putInt("language_type", languageType);
                Bundle bundle = new Bundle();//bundle是用来放在activity之间传递的值的
                bundle.putBoolean("changeLanguage", true);
                Activity beforeActivity = ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
                if(beforeActivity != null){
                    beforeActivity.finish();
                }
                openActivity(MainActivity.class, bundle);
                MainActivity.postSyncColleagues();
                finish();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onFailure(int code, String message) {
            dismissProgress();
            String errorMsg = ErrorMessages.getMessage(code);
            if (!TextUtils.isEmpty(errorMsg)) {
                showToast(errorMsg);
            } else {
                showToast(R.string.quanotec_toast_net_exception);
            }

            // A failed login cancels pending requests and unregisters push. It then logs out and,
            // once the chat callback reports it, returns to the login screen.
            HttpRequest.getClient().cancelAllRequests(true);
            PushRegistry.getInstance(LanguageSetting.this).unregister();

            YodooApplication.getInstance().setEaseMobCallback(easemobCallback);
        }
    };

    /**
     * Handles the chat logout result. Success switches to the UI thread to log out, while errors
     * and progress reports are ignored.
     */
    EMCallBack easemobCallback = new EMCallBack() {
        @Override
        public void onSuccess() {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    logoutOnUiThread();
                }
            });
        }

        @Override
        public void onError(int i, String s) {

        }

        @Override
        public void onProgress(int i, String s) {

        }
    };

}
