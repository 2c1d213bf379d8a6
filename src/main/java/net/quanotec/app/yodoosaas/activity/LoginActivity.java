/*
 * Signs a user in with a phone number and password, then prepares local data before opening the
 * main screen. login checks the inputs, shows a cancelable progress dialog and sends the request
 * with this activity as the callback. On success a chain follows: onLoginSucceeded disconnects the
 * chat controller, loadCompanies refreshes all users, loadGroups loads groups, and completeLogin
 * runs on a new thread to load chat groups and conversations before it opens MainActivity on the
 * UI thread. Each callback in the chain checks the shared loggingIn flag, so responses that arrive
 * after a cancel are dropped. Failure codes 1019 and 1003 open other screens instead of showing an
 * error.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.UserCache;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * 登录界面
 */
public class LoginActivity extends BaseActivity implements DialogInterface.OnCancelListener,
        TextWatcher, ResponseCallback<User> {

    /**
     * Points at the most recently created instance and is assigned in onCreate.
     */
    public static LoginActivity current;

    private Progress progressDialog;
    private EditText usernameInput;
    private EditText passwordInput;
    private Button loginButton;
    /**
     * Set by login and cleared only by onCancel. Each callback in the post-login chain returns
     * early while it is false.
     */
    private boolean loggingIn;
    private boolean prefilled;
    /**
     * Trimmed inputs saved by login, which onActivityResult and the 1019 and 1003 failure branches
     * reuse.
     */
    private String phone;
    private String password;

    /**
     * Entry point of the success chain for the request sent in login.
     */
    @Override
    public void onSuccess(User result) {
        onLoginSucceeded(result);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // 创建登录界面的时候取消所有请求
        HttpRequest.getClient().cancelAllRequests(true);
        current = this;
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        usernameInput = (EditText) findViewById(R.id.username);
        passwordInput = (EditText) findViewById(R.id.password);
        loginButton = (Button) findViewById(R.id.btn_login);
    }

    /**
     * Login starts disabled, and afterTextChanged enables it once both fields hold text. The back
     * button is hidden and the right button becomes the register link handled by onRightBtnClick.
     */
    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_login);
        loginButton.setEnabled(false);
        usernameInput.requestFocus();
        setBackTitleRes(R.string.back);
        getBackButton().setVisibility(View.GONE);
        getRightButton().setVisibility(View.VISIBLE);
        getRightButton().setText(R.string.btn_register);
        showKeyboard();
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        usernameInput.addTextChangedListener(this);
        passwordInput.addTextChangedListener(this);
    }

    @Override
    public void onRightBtnClick(View v) {
        super.onRightBtnClick(v);
        openActivity(RegisterActivity.class);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // Request code 60 is the one onFailure uses when it opens AccountVerifyActivity for
            // error 1003. The username is set before the password because setting the username
            // fires afterTextChanged, which wipes the password. Only RESULT_OK retries the login;
            // any other result clears the chat callback.
            case 60:
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                if (TextUtils.isEmpty(phone) || TextUtils.isEmpty(password)) {
                    AppSession.getInstance().setEaseMobCallback(null);
                    return;
                }
                usernameInput.setText(phone);
                passwordInput.setText(password);
                usernameInput.setSelection(phone.length());
                passwordInput.setSelection(password.length());
                if (resultCode == RESULT_OK) {
                    login(null);
                } else {
                    AppSession.getInstance().setEaseMobCallback(null);
                }
                break;

        }
    }

    /**
     * Back calls exit instead of the default finish behaviour.
     */
    @Override
    public void onBackPressed() {
        exit();
    }

    /**
     * Takes a View so it can act as a click handler; onActivityResult calls it with null.
     */
    public void login(View view) {
        hideKeyboard();
        if (!UserCache.isNetworkAvailable(this)) {
            showToast(R.string.network_isnot_available);
            return;
        }
        phone = getTrimmedText(usernameInput).trim();
        password = getTrimmedText(passwordInput).trim();

        if (!PhoneUtils.isValidPhone(phone)) {
            showToast(R.string.toast_mobile_numer_error);
            return;
        } else if (TextUtils.isEmpty(phone)) {
            showToast(R.string.User_name_cannot_be_empty);
            return;
        } else if (TextUtils.isEmpty(password)) {
            showToast(R.string.Password_cannot_be_empty);
            return;
        }

        // Set before the request so the callbacks accept its response. Cancelling the dialog
        // clears it, and from then on every result is ignored.
        loggingIn = true;
        progressDialog = showProgress(self, R.string.Is_landing);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.setOnCancelListener(this);
        // Shows the dialog only if showProgress did not already display it.
        if (!progressDialog.isShowing()) {
            progressDialog.show();
        }
        logDebug("login token present===" + (YodooApplication.getInstance().getSessionId() != null));
        YodooApplication.getInstance().setLoggedIn(false);
        YodooApi.getInstance(self).login(phone, password, this);
    }

    /**
     * Forwards whatever is in the username field under the key "phone".
     */
    public void forgetPassword(View view) {
        Bundle bundle = new Bundle();
        bundle.putString("phone", getTrimmedText(usernameInput));
        openActivity(ForgetPasswordActivity.class, bundle);
    }

    @Override
    public void onResume() {
        super.onResume();
        // When prefilled is false, an empty username field is filled with the last account name
        // and focus moves to the password. A username that already has text also sends focus to
        // the password; otherwise the username field gets focus.
        if (!prefilled) {
            String lastPhone = YodooApplication.getInstance().getAccountName();
            if (TextUtils.isEmpty(getTrimmedText(usernameInput)) && !TextUtils.isEmpty(lastPhone)) {
                passwordInput.requestFocus();
                usernameInput.setText(lastPhone);
            } else if (!TextUtils.isEmpty(getTrimmedText(usernameInput))) {
                passwordInput.requestFocus();
            } else {
                usernameInput.requestFocus();
            }
        }
    }

    /**
     * Dismisses the progress dialog before finishing, so completeLogin's finish does not leave it
     * open.
     */
    @Override
    public void finish() {
        dismissProgress();
        super.finish();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Any edit to the username wipes the password. The button is enabled only when both fields
     * have text, so a filled username with an empty password leaves it disabled.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s == usernameInput.getEditableText()) {
            passwordInput.setText(null);
        }
        String phone = getTrimmedText(usernameInput);
        String password = getTrimmedText(passwordInput);
        loginButton.setEnabled(!TextUtils.isEmpty(phone) && !TextUtils.isEmpty(password));
    }

    @Override
    public void onBackClick(View v) {
        super.onBackClick(v);
    }

    /**
     * Cancelling the progress dialog abandons the attempt. No request is cancelled here; its
     * result is only ignored through loggingIn.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        loggingIn = false;
    }

    /**
     * A failure to disconnect is only printed, so the chain still goes on to loadCompanies.
     */
    public void onLoginSucceeded(User user) {
        if (!loggingIn) {
            return;
        }
        try {
            AppController.getInstance().disconnect();
        } catch (Exception e) {
            e.printStackTrace();
        }
        loadCompanies(user);
    }

    @Override
    public void onFailure(int errorCode, String message) {
        if (!loggingIn) {
            return;
        }
        progressDialog.dismiss();
        // Error 1019 opens CreateJoinCompanyActivity with a User built from the typed credentials
        // and passed as JSON under "user". The message is parsed as the user id, and a non-numeric
        // message falls back to the code: a message of "abc" gives id 1019.
        if (errorCode == 1019) {
            User user = new User();
            try {
                user.setId(Integer.valueOf(message));
            } catch (Exception e) {
                user.setId(errorCode);
            }
            user.setMobile(phone);
            user.setPassword(password);
            Bundle bundle = new Bundle();
            bundle.putString("user", JsonUtil.toJson(user));
            openActivity(CreateJoinCompanyActivity.class, bundle);
            return;
        } else if (errorCode == 1003) {
            Bundle bundle = new Bundle();
            bundle.putString("phone", phone);
            openActivity(AccountVerifyActivity.class, bundle, 60);
            return;
        }
        // Any other code ends up as a toast.
        showLoginError(errorCode, message);
    }

    /**
     * 加载环信群组与会话后进入主页面
     */
    private void completeLogin(final User user) {
        // Runs on the worker thread started in loadGroups, so the UI work below goes through
        // runOnUiThread.
        if (!loggingIn) {
            return;
        }
        // currentUserNick takes the user's remark, which is then trimmed and used as the chat
        // nickname below when it is present.
        YodooApplication.currentUserNick = user.getRemark();
        try {
            // Chat groups and conversations are loaded only while the controller reports a
            // connection. Any exception aborts the login with the failure toast and clears the
            // chat callback.
            if (AppController.getInstance().isConnected()) {
                EMGroupManager.getInstance().loadAllGroups();
                EMChatManager.getInstance().loadAllConversations();
            }
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressDialog.dismiss();
                    YodooApplication.getInstance().setEaseMobCallback(null);
                    showToast(R.string.login_failure_failed);
                }
            });
            return;
        }
        // 更新当前用户的昵称
        if (YodooApplication.currentUserNick != null && AppController.getInstance().isConnected() && !EMChatManager.getInstance().updateCurrentUserNick(YodooApplication.currentUserNick.trim())) {
            Log.e("LoginActivity", "update current user nick fail");
        }
        // The dialog is dismissed only if it is still showing and the activity is not finishing.
        // Then MainActivity opens and this screen finishes.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (progressDialog != null && !isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                // 进入主页面
                logError("onPostResume:" + System.currentTimeMillis());
                openActivity(MainActivity.class);
                finish();
            }
        });
    }

    /**
     * A non-empty server message is appended to the Login_failed text. Otherwise the message that
     * ErrorMessages gives for the code is used, and when that is empty a generic network-exception
     * toast appears.
     */
    private void showLoginError(int errorCode, final String errorMessage) {
        if (!loggingIn) {
            return;
        }
        progressDialog.dismiss();
        if (!TextUtils.isEmpty(errorMessage)) {
            String error = getString(R.string.Login_failed) + errorMessage;
            showToast(error);
        } else {
            if (TextUtils.isEmpty(ErrorMessages.getMessage(errorCode))) {
                showToast(R.string.quanotec_toast_net_exception);
            } else {
                showToast(ErrorMessages.getMessage(errorCode));
            }
        }
    }

    /**
     * On success it moves on to loadGroups. On failure it dismisses the dialog, clears the chat
     * callback and shows the login failure toast.
     */
    private void loadCompanies(final User user) {
        ResponseCallback<List<User>> callback = new ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> result) {
                if (loggingIn) {
                    loadGroups(user);
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (loggingIn) {
                    progressDialog.dismiss();
                    YodooApplication.getInstance().setEaseMobCallback(null);
                    showToast(R.string.login_failure_failed);
                }
            }
        };
        UserManager.getInstance(this).refreshAllUsers(false, callback);
    }

    /**
     * On success it runs completeLogin on a new thread. Failures are handled the same way as in
     * loadCompanies.
     */
    private void loadGroups(final User user) {
        ResponseCallback<List<Group>> callback = new ResponseCallback<List<Group>>() {
            @Override
            public void onSuccess(List<Group> result) {
                if (loggingIn) {
                    new Thread(new Runnable() {

                        @Override
                        public void run() {
                            completeLogin(user);
                        }
                    }).start();
                }
            }

            @Override
            public void onFailure(int errorCode, String message) {
                if (loggingIn) {
                    progressDialog.dismiss();
                    YodooApplication.getInstance().setEaseMobCallback(null);
                    showToast(R.string.login_failure_failed);
                }
            }
        };
        GroupManager.getInstance(self).loadGroups(false, callback);
    }
}
