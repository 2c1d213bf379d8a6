/*
 * Lets a user join an organisation with a typed invite code or a scanned QR code plus a display
 * name, then logs in again and reloads data before showing a completion screen. joinEnterprise
 * sends the join request. Success triggers a login with the credentials from the "user" intent
 * extra, followed by clearSession, a contact refresh, a group load and the chat login, each
 * started only from the previous step's success. Any failure after the join succeeds goes through
 * showError, which returns to the login screen. The fields qrCode and progress3 are shared across
 * the callbacks: qrCode holds a scanned code until a lookup or join fails, and progress3 is
 * created in joinEnterprise before any callback that dismisses it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.error.ActivityStack.ErrorMessages;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.Organisation;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.fragment.BaseFragment;
import net.quanotec.app.yodoosaas.fragment.JoinOrgCompleteFragment;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.Progress;

/**
 * Acts as the text watcher for both inputs, the click listener for the scan button and the
 * callback for the join request.
 */
public class JoinCompanyActivity extends BaseActivity implements TextWatcher, View.OnClickListener, HttpRequest.ResponseCallback<Organisation> {

    @ViewInject(R.id.et_organization_code)
    private EditText organizationCodeEdit;
    @ViewInject(R.id.et_name)
    private EditText nameEdit;
    @ViewInject(R.id.btn_join_enterprise)
    private Button joinEnterpriseButton;
    @ViewInject(R.id.fl_create_complete)
    private FrameLayout completeLayout;
    @ViewInject(R.id.tv_join_company_note)
    private TextView noteText;
    /**
     * Invite code taken from a scanned QR result. Null or empty means the typed code is sent. It
     * is reset to null when a lookup or join fails.
     */
    private String qrCode;
    /**
     * Dialog created by joinEnterprise. The later callbacks and showError dismiss it, so they rely
     * on joinEnterprise having run first.
     */
    private Progress progress3;
    /**
     * User parsed from the "user" intent extra at join time. The completion step reads it to
     * decide whether to fetch a captcha for a new user.
     */
    private User user;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_join_company);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        setTitle(R.string.title_join_company);
        setBackTitleRes(R.string.back);

    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        // Both fields share one watcher, so editing either one re-checks the join button.
        organizationCodeEdit.addTextChangedListener(this);
        nameEdit.addTextChangedListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs the enable check directly, because no text event fires for the text already present
        // when the screen resumes.
        afterTextChanged(organizationCodeEdit.getEditableText());
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Enabled only when both trimmed fields are non-empty, so whitespace-only input such as "
        // " keeps the button disabled.
        joinEnterpriseButton.setEnabled(!TextUtils.isEmpty(getTrimmedText(organizationCodeEdit)) && !TextUtils.isEmpty(getTrimmedText(nameEdit)));
    }

    /**
     * The checks run in order: empty, invalid per NetworkUtil.isValidName, fewer than 2
     * characters, then more than 8 characters for Chinese-only names. The first failing check
     * shows its toast and stops. A 9-character Chinese-only name is rejected, while a 15-character
     * Latin name is not limited by the 8-character rule.
     */
    public void joinEnterprise(View v) {
        String name = getTrimmedText(nameEdit);
        if(TextUtils.isEmpty(name)) {
            showToast(R.string.label_joincompany_name_null);
            return;
        } else if(!NetworkUtil.isValidName(name)) {
            showToast(R.string.label_joincompany_name_error);
            return;
        } else if(name.length() < 2){
            showToast(R.string.label_joincompany_name_minlenth);
            return;
        } else if (NetworkUtil.isChineseOnly(name) &&name.length() > 8) {
            showToast(R.string.label_joincompany_name_maxlenth);
            return;
        }
        // The dialog cannot be dismissed by tapping outside it, so it stays up until a callback
        // dismisses it.
        progress3 = showProgress(self, R.string.Is_sending_a_request);
        progress3.setCanceledOnTouchOutside(false);
        progress3.show();
        user = JsonUtil.fromJson(getIntentBundle().getString("user"), User.class);
        // qrCode is set only by a successful scan; without one the code typed by hand is sent.
        String inviteCode = TextUtils.isEmpty(qrCode) ? getTrimmedText(organizationCodeEdit) : qrCode;
        // This activity is the callback, so the result arrives in onSuccess or onFailure below.
        YodooApi.getInstance(self).joinOrganisation(inviteCode, name, user.getId(), this);
    }

    /**
     * Joining succeeded. Logs in again with the mobile number and password from the intent extra
     * and continues the chain in loginCallback.
     */
    @Override
    public void onSuccess(Organisation data) {
        User user = JsonUtil.fromJson(getIntentBundle().getString("user"), User.class);
        YodooApi.getInstance(self).login(user.getMobile(), user.getPassword(), loginCallback);
    }

    @Override
    public void onFailure(int code, String message) {
        progress3.dismiss();
        if(code != 2001) {
            qrCode = null;
            organizationCodeEdit.setText("");
            organizationCodeEdit.setHint(R.string.hint_organization_code);
            noteText.setTextColor(getResources().getColor(R.color.color_red_qrcode));
            noteText.setText(getString(R.string.join_company_qrcode_failure));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.ib_qrcode:
            // Opens the scan screen with request code 31.
            openActivity(ScanActivity.class, 31);
            break;

        default:
            break;
        }
    }

    @Override
    public void onScanResult(String result) {
        super.onScanResult(result);
        logError("result===" + result);
        qrCode = parseQrCode(result);
        logDebug("qrCode==" + qrCode);
        if (TextUtils.isEmpty(qrCode)) {
            showToast(R.string.invalid_qrcode_msg);
        } else {
            YodooApi.getInstance(self).queryOrganisationByInvitation(result, qrCodeCallback);
        }
    }

    @Override
    public void onBackPressed() {
        if (completeLayout.getVisibility() != View.VISIBLE) {
            super.onBackPressed();
        }
    }

    /**
     * Adds the fragment to the completion container only if it is not already visible, and hides
     * the back button at the same time.
     */
    private void showFragment(final BaseFragment fragment) {
        if (fragment != null && !fragment.isVisible()) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.fl_create_complete, fragment);
            ft.show(fragment);
            ft.commit();
            getBackButton().setVisibility(View.GONE);
        }
    }

    /**
     * Refreshes all users through UserManager. On success it moves on to loadGroups with the
     * logged-in user. On failure it clears the chat callback and leaves through showError.
     */
    private void loadContacts(final User user) {
        HttpRequest.ResponseCallback<List<User>> listener = new HttpRequest.ResponseCallback<List<User>>() {
            @Override
            public void onSuccess(List<User> data) {
                loadGroups(user);
            }

            @Override
            public void onFailure(int code, String message) {
                YodooApplication.getInstance().setEaseMobCallback(null);
                showError(code, message);
            }

        };
        UserManager.getInstance(this).refreshAllUsers(false, listener);
    }

    private void loadGroups(final User user) {
        HttpRequest.ResponseCallback<List<Group>> responseCallback = new HttpRequest.ResponseCallback<List<Group>>() {

            @Override
            public void onSuccess(List<Group> data) {
                // The group cache is refreshed here. loginEasemob then runs on a new thread and
                // posts its UI work back with runOnUiThread.
                AppController.getInstance().refreshGroupCache();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        loginEasemob(user);
                    }
                }).start();
            }

            @Override
            public void onFailure(int code, String message) {
                YodooApplication.getInstance().setEaseMobCallback(null);
                showError(code, message);
            }
        };
        GroupManager.getInstance(self).loadGroups(false, responseCallback);
    }

    private void loginEasemob(User user) {
        // currentUserNick is set to the user's remark, and the chat nickname below is set from it
        // after trimming.
        YodooApplication.currentUserNick = user.getRemark();
        // If loading chat groups or conversations throws, the error is shown on the UI thread with
        // code 500, and the completion screen is never reached.
        try {
            EMGroupManager.getInstance().loadAllGroups();
            EMChatManager.getInstance().loadAllConversations();
        } catch (Exception e) {
            e.printStackTrace();
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    showError(500, ErrorMessages.getMessage(500));
                }
            });
            return;
        }
        // A null nick counts as success. Otherwise the result of the nickname update decides, and
        // a failure is only logged without stopping the flow.
        boolean updatenick = YodooApplication.currentUserNick == null || EMChatManager.getInstance().updateCurrentUserNick(YodooApplication.currentUserNick.trim());
        if (!updatenick) {
            Log.e("LoginActivity", "update current user nick fail");
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The dialog is dismissed only when the activity is still alive and the dialog is
                // showing.
                if (!isFinishing() && progress3.isShowing()) {
                    progress3.dismiss();
                }

                showFragment(new JoinOrgCompleteFragment());
                completeLayout.setVisibility(View.VISIBLE);
                // uses the user stored when joining, not the refreshed login result
                if (JoinCompanyActivity.this.user != null && JoinCompanyActivity.this.user.isNewUser()) {
                    AppUtils.getCaptchaCode(JoinCompanyActivity.this, JoinCompanyActivity.this.user.getEasemobId());
                }
            }
        });
    }

    /**
     * Shared failure exit. The toast uses the ErrorMessages text for the code, or a generic
     * network toast when none is mapped. It then opens the login screen and finishes this one.
     */
    private void showError(int code, String message) {
        progress3.dismiss();
        String errorMsg = ErrorMessages.getMessage(code);
        if (!TextUtils.isEmpty(errorMsg)) {
            showToast(errorMsg);
        } else {
            showToast(R.string.quanotec_toast_net_exception);
        }
        openActivity(LoginActivity.class);
        finish();
    }

    /**
     * Returns the whole scan text only for http or https URLs that start with the fixed company
     * prefix. Any other http or https URL is opened in an external viewer and yields null. Plain
     * text and empty input also yield null, so a plain text code makes the caller show the
     * invalid-code toast.
     */
    private String parseQrCode(String result) {
        String qrCode = null;
        if (TextUtils.isEmpty(result)) {
            return qrCode;
        }

        if (result.startsWith("http://") || result.startsWith("https://")) {
            if (result.startsWith("http://www.company.example") || result.startsWith("https://www.company.example")) {
                return result;
            }
            final Uri uri = Uri.parse(result);
            startActivity(new Intent(Intent.ACTION_VIEW, uri));
        }
        return qrCode;
    }

    /**
     * On success the organisation name fills the code field, which re-runs the button check
     * through the watcher, and a success note is shown. The field text is for display only,
     * because joinEnterprise sends qrCode while it is set.
     */
    private HttpRequest.ResponseCallback<Organisation> qrCodeCallback = new HttpRequest.ResponseCallback<Organisation>() {
        @Override
        public void onSuccess(Organisation data) {
            organizationCodeEdit.setText(data.getName());
            noteText.setText(getString(R.string.join_company_qrcode_success));
            noteText.setTextColor(getResources().getColor(R.color.color_qrcode_bg));
        }

        @Override
        public void onFailure(int code, String message) {
            // Same reset as the join failure path: the scanned code, the input and the note all go
            // back to their failure state.
            qrCode = null;
            organizationCodeEdit.setText("");
            organizationCodeEdit.setHint(R.string.hint_organization_code);
            noteText.setTextColor(getResources().getColor(R.color.color_red_qrcode));
            noteText.setText(getString(R.string.join_company_qrcode_failure));
        }
    };

    /**
     * Login after joining. A failure in clearSession is only printed, so the reload still goes
     * ahead with the returned user.
     */
    private HttpRequest.ResponseCallback<User> loginCallback = new HttpRequest.ResponseCallback<User>() {

        @Override
        public void onSuccess(User data) {
            try {
                AppController.getInstance().clearSession();
            } catch (Exception e) {
                e.printStackTrace();
            }
            loadContacts(data);
        }

        @Override
        public void onFailure(int code, String message) {
            showError(code, message);
        }
    };

}
