/*
 * Creates an organisation for the user passed in the intent bundle as JSON under "user", logs that
 * user in again and loads chat data, then shows a completion fragment. complete checks the real
 * name and calls YodooApi.createOrganisation. Its success starts a login whose callback clears
 * cached user data and runs enterApp on a new thread, which posts its UI work back with
 * runOnUiThread. Failures in login or chat loading go through handleError, which returns to
 * LoginActivity. progressDialog is created in complete and used by the later callbacks, so they
 * depend on complete having run first.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.entity.Organisation;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.OrgCreateCompleteFragment;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * 创建公司
 */
public class CreateCompanyActivity extends BaseActivity implements TextWatcher,
        HttpRequest.ResponseCallback<Organisation> {

    @ViewInject(R.id.et_company_name)
    private EditText companyNameEdit;
    @ViewInject(R.id.et_realname)
    private EditText realNameEdit;
    @ViewInject(R.id.btn_complete)
    private Button completeButton;

    /**
     * Created in complete. The create callback, handleError and enterApp each dismiss it.
     */
    private Progress progressDialog;
    /**
     * Parsed in complete and read again in enterApp to decide on the new-user hook. onSuccess
     * parses its own copy for the login.
     */
    private User currentUser;

    /**
     * Holds the completion fragment. While it is visible, back presses are ignored.
     */
    @ViewInject(R.id.fl_create_complete)
    private FrameLayout completeContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeGestureEnabled(false);
        setContentView(R.layout.activity_create_company);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_create_company);
        setBackTitleRes(R.string.back);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        companyNameEdit.addTextChangedListener(this);
        realNameEdit.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the text-change logic on resume to set the button state. It passes the
        // real-name field, so the entered values are kept.
        afterTextChanged(realNameEdit.getEditableText());
    }

    /**
     * The checks run in order and stop at the first failure: empty, then
     * NetworkUtil.isValidOrgName, then shorter than 2 characters, then longer than 8 when
     * NetworkUtil.containsChinese is true. For example, a one-character name that passes
     * isValidOrgName gets the minimum-length toast, and a 9-character name for which
     * containsChinese is false passes both length checks.
     */
    public void complete(View v) {
        String realName = getTrimmedText(realNameEdit);
        if (TextUtils.isEmpty(realName)) {
            showToast(R.string.label_joincompany_name_null);
            return;
        } else if (!NetworkUtil.isValidOrgName(realName)) {
            showToast(R.string.label_joincompany_name_error);
            return;
        } else if (realName.length() < 2) {
            showToast(R.string.label_joincompany_name_minlenth);
            return;
        } else if (NetworkUtil.containsChinese(realName) && realName.length() > 8) {
            showToast(R.string.label_joincompany_name_maxlenth);
            return;
        }

        progressDialog = showProgress(self, R.string.Is_sending_a_request);
        // Touches outside the dialog cannot dismiss it, which keeps the user from sending the form
        // again while the request runs.
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
        Bundle bundle = getIntentBundle();
        currentUser = JsonUtil.fromJson(bundle.getString("user"), User.class);
        String orgName = getTrimmedText(companyNameEdit);
        YodooApi api = YodooApi.getInstance(self);
        // This activity is the callback, so onSuccess or onFailure follows the request.
        api.createOrganisation(orgName, realName, currentUser.getId(), 0, this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Changing the company name clears the real name, so it must be typed again. setText(null)
        // runs this watcher again for the real-name field, which disables the button.
        if (s == companyNameEdit.getEditableText()) {
            realNameEdit.setText(null);
        }
        String company = getTrimmedText(companyNameEdit);
        String realName = getTrimmedText(realNameEdit);
        // The button is enabled only when both trimmed fields are non-empty; for example, a
        // company name of only spaces keeps it disabled.
        completeButton.setEnabled(!TextUtils.isEmpty(company) && !TextUtils.isEmpty(realName));
    }

    @Override
    public void onSuccess(Organisation result) {
        Bundle bundle = getIntentBundle();
        User user = JsonUtil.fromJson(bundle.getString("user"), User.class);
        YodooApi api = YodooApi.getInstance(self);
        api.login(user.getMobile(), user.getPassword(), loginCallback);
    }

    /**
     * A field initializer, so it exists before any create request can succeed.
     */
    private HttpRequest.ResponseCallback<User> loginCallback = new HttpRequest.ResponseCallback<User>() {

        @Override
        public void onSuccess(final User user) {
            try {
                // 处理缓存
                AppController.getInstance().clearUserData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // enterApp runs on a new thread and posts its UI changes back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    enterApp(user);
                }
            }).start();
        }

        public void onFailure(int code, String msg) {
            handleError(code, msg);
        }
    };

    @Override
    public void onFailure(int code, String msg) {
        // A failed creation only closes the dialog and leaves the form open for another try.
        progressDialog.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Once the completion screen is shown, the user cannot go back to the form.
        if (completeContainer.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    private void showFragment(BaseFragment currentFragment) {
        // Skips a null fragment or one that is already visible. The back button is hidden as the
        // fragment is added.
        if (currentFragment != null && !currentFragment.isVisible()) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.fl_create_complete, currentFragment);
            fragmentTransaction.show(currentFragment);
            fragmentTransaction.commit();
            getBackButton().setVisibility(View.GONE);// 隐藏返回按钮
        }
    }

    private void enterApp(final User user) {
        // Set before loading so that the nickname update below can use it.
        YodooApplication.currentUserNick = user.getRemark();

        try {
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleError(500, ActivityStack.ErrorMessages.getMessage(500));
                }
            });
            return;
        }

        // 更新当前用户nickname
        if (YodooApplication.currentUserNick != null && !EMChatManager.getInstance().updateCurrentUserNick(YodooApplication.currentUserNick.trim())) {
            Log.e("LoginActivity", "update current user nick fail");
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only if the activity is not finishing and the dialog is
                // still showing.
                if (!CreateCompanyActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
                showFragment(new OrgCreateCompleteFragment());
                completeContainer.setVisibility(View.VISIBLE);

                // The hook runs only when the user parsed in complete is a new user, and it gets
                // that user's getEasemobId().
                if (currentUser != null && currentUser.isNewUser()) {
                    AppUtils.emptyHook(self, currentUser.getEasemobId());
                }
            }
        });
    }

    /**
     * Each call ends by opening LoginActivity and finishing. The toast text comes from
     * ActivityStack.ErrorMessages for the code, with a generic network toast when that text is
     * empty.
     */
    private void handleError(int code, String msg) {
        progressDialog.dismiss();
        String message = ActivityStack.ErrorMessages.getMessage(code);
        if (!TextUtils.isEmpty(message)) {
            showToast(message);
        } else {
            showToast(R.string.quanotec_toast_net_exception);
        }
        openActivity(LoginActivity.class);
        finish();
    }
}
