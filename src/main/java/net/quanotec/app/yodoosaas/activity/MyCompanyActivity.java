/*
 * Shows the signed-in user's company and lets the user change its invite setting, rename it, open
 * the invite code page, and leave or dismiss it. The user's type sets the layout: 0 is an ordinary
 * member, any other value is an admin, and 2 is the creator. On start the invite setting is
 * queried, and its result sets the toggle. When the invite code row is shown, InviteCodeGetter is
 * asked for a code, which arrives in onCode. Leaving goes through the confirm dialog,
 * quitOrganisation, onOrgChanged and then the chat callbacks onSuccess or onError. MainActivity's
 * skipRemovedDialog is set true before the request and set false again in onFailure and onError.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.InviteCodeGetter;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * 我的企业
 */
public class MyCompanyActivity extends BaseActivity implements DialogInterface.OnClickListener, EMCallBack, ToggleButton.OnToggleChanged, HttpRequest.ResponseCallback, InviteCodeGetter.CodeCallback {

    @ViewInject(R.id.tv_company_name)
    private TextView companyNameView;

    @ViewInject(R.id.tb_allow)
    private ToggleButton allowStaffToggle;

    @ViewInject(R.id.tv_allow)
    private TextView allowStatusView;

    @ViewInject(R.id.tv_org_code)
    private TextView orgCodeView;

    @ViewInject(R.id.rl_company_name)
    private RelativeLayout companyNameLayout;

    @ViewInject(R.id.ll_computer)
    private LinearLayout computerLayout;

    @ViewInject(R.id.rl_allow_staff)
    private RelativeLayout allowStaffLayout;

    @ViewInject(R.id.btn_dismiss_company)
    private Button dismissCompanyButton;

    @ViewInject(R.id.btn_exit_company)
    private Button exitCompanyButton;

    @ViewInject(R.id.line_invite_code)
    private View inviteCodeLine;

    @ViewInject(R.id.rl_invite_code)
    private RelativeLayout inviteCodeLayout;

    /** 对话框 */
    private IOSDialog confirmDialog;

    /** 企业名称 */
    private String pendingOrgName;

    /**
     * True for every user type except 0. It picks the editable toggle over the status text and
     * shows the computer row. It also keeps the invite code row visible when inviting is off.
     */
    private boolean hasAdminRole;

    /**
     * Fetches the invite code shown in orgCodeView; its countdown is cancelled in onDestroy.
     */
    private InviteCodeGetter inviteCodeGetter;

    /**
     * Success of quitOrganisation, which receives this activity as its callback; the result is
     * cast to String and handed to onOrgChanged.
     */
    @Override
    public void onSuccess(Object o) {
        onOrgChanged((String) o);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_company);
	}

	@Override
	public void initData(Bundle bundle) {
	    // One dialog serves both the dismiss and the exit button; each sets its own message before
	    // showing it, and its sure button leads to onClick(DialogInterface, int).
	    confirmDialog = new IOSDialog(self);
        inviteCodeGetter = new InviteCodeGetter(this);
	}

	@Override
	public void initListener(Bundle bundle) {
	    setTitle(R.string.title_my_company);
	    setBackTitleRes(R.string.back);

	    User user = YodooApplication.getInstance().getCurrentUser();
        int type = user.getType();
        // Example: type 1 is an admin but not the creator, so the toggle and the exit button show.
        // Type 2 shows the toggle and the dismiss button. Type 0 shows the status text and the
        // exit button and hides the computer row.
        hasAdminRole = type != 0;

	    if (hasAdminRole) {
	        allowStatusView.setVisibility(View.GONE);
	        allowStaffToggle.setVisibility(View.VISIBLE);
	    } else {
	        allowStatusView.setVisibility(View.VISIBLE);
	        allowStaffToggle.setVisibility(View.GONE);
	    }

	    companyNameView.setText(user.getOrgName());
        orgCodeView.setText(user.getOrgCode());

	    boolean isCreator = type == 2;
	    dismissCompanyButton.setVisibility(isCreator ? View.VISIBLE : View.GONE);
        exitCompanyButton.setVisibility(isCreator ? View.GONE : View.VISIBLE);
        computerLayout.setVisibility(hasAdminRole ? View.VISIBLE : View.GONE);
        allowStaffLayout.setClickable(hasAdminRole);
        // Non-admins can neither tap the row nor flip the toggle; they only see the status text.
        allowStaffToggle.setEnabled(hasAdminRole);

        confirmDialog.setNegativeButton(R.string.btn_cancel, null);
        confirmDialog.setPositiveButton(R.string.btn_sure, this);
        // Success of this query means inviting is allowed; any failure reported to
        // allowStaffCallback is shown as not allowed.
        YodooApi.getInstance(self).queryUserInvit(true, allowStaffCallback);
    }

	@Override
	public void initEvents(Bundle bundle) {
	    allowStaffToggle.setOnToggleChanged(this);
	}

	@Override
    public void onCode(String code) {
	    // Called by InviteCodeGetter with the fetched code, which replaces the org code set in
	    // initListener.
	    orgCodeView.setText(code);
    }

    @Override
    public void onFail(int error) {
    }

	public void onClick(View v) {
	    switch (v.getId()) {
	        case R.id.rl_company_name: // 修改企业名称
	            // The edited name comes back to onActivityResult under request code 4090, the only
	            // code that method handles.
	            EditLauncher.openEditByResId(this, R.string.title_edit_org_name, R.string.hint_please_input_org_name, getTrimmedText(companyNameView), 25, 4090);
	            break;

	        case R.id.rl_allow_staff:
	            // Tapping the row flips the toggle, which reaches the server through the onToggle
	            // listener below.
	            allowStaffToggle.toggle();
	            break;

	        case R.id.rl_invite_code:
	            Bundle codeBundle = new Bundle();
                codeBundle.putString("title", getString(R.string.lable_company_invite_code));
                openActivity(FaceToFaceActivity.class, codeBundle);
                break;

	        case R.id.btn_dismiss_company: // 解散企业
	            confirmDialog.setMessage(R.string.lable_you_sure_dismiss_org);
	            confirmDialog.show();
	            break;

	        case R.id.btn_exit_company: // 退出企业
	            confirmDialog.setMessage(R.string.lable_you_sure_exit_org);
	            confirmDialog.show();
	            break;

	        default:
	            break;
	    }
	}

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (companyNameLayout.isClickable()) {
        }
        // Set before the quit request starts; onFailure and onError put it back to false.
        if (MainActivity.currentInstance != null) {
            MainActivity.currentInstance.skipRemovedDialog = true;
        }
        // 开始发送请求
        showProgress(self, R.string.Is_sending_a_request).show();
        // Both the dismiss and the exit confirmation end in this same request, with this activity
        // as the response callback.
        YodooApi.getInstance(self).quitOrganisation(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK && data != null) {
            switch (requestCode) {
                case 4090: // 修改企业名称
                    // Kept in a field so orgNameCallback can apply the same name once the server
                    // accepts it; an empty name is never sent.
                    pendingOrgName = getEditContent(data);
                    if (!TextUtils.isEmpty(pendingOrgName)) {
                        YodooApi.getInstance(self).updateOrgName(pendingOrgName, orgNameCallback);
                    } else {
                        showToast(R.string.toast_org_name_error);
                    }
                    break;
            }
        }
    }

    public void onOrgChanged(String orgCode) {
        // Registers this activity with the application as its chat callback; the EMCallBack
        // methods onSuccess and onError below finish or abandon the exit.
        YodooApplication.getInstance().setEaseMobCallback(this);
    }

    @Override
    public void onFailure(int error, String msg) {
        dismissProgress();
        // Each of the three codes below gets its own prompt in a dialog that must be confirmed.
        // Any other code shows a toast with the message looked up for that code, or a generic
        // network message when there is none. The msg argument from the server is overwritten and
        // never shown.
        switch (error) {
            case 11034:
            case 110034:
            case 110035:
                IOSDialog dialog = new IOSDialog(self);
                int errorMsg;
                switch (error) {
                    case 11034:
                        errorMsg = R.string.lable_exit_org_has_approval_prompt;
                        break;
                    case 110034:
                        errorMsg = R.string.lable_exit_org_has_unverify_prompt;
                        break;
                    case 110035:
                        errorMsg = R.string.lable_exit_org_has_approvaling_prompt;
                        break;
                    default:
                        errorMsg = R.string.lable_exit_org_has_work_prompt;
                        break;
                }
                dialog.setMessage(errorMsg);
                dialog.setPositiveButton(R.string.btn_sure, null);
                dialog.show();
                break;

            default:
                msg = ActivityStack.ErrorMessages.getMessage(error);
                if (!TextUtils.isEmpty(msg)) {
                    showToast(msg);
                } else {
                    showToast(R.string.quanotec_toast_net_exception);
                }
                break;
        }
        if (MainActivity.currentInstance != null) {
            MainActivity.currentInstance.skipRemovedDialog = false;
        }
    }

    @Override
    public void onToggle(View v, boolean on) {
        // The new setting is sent without a callback, so nothing here reacts to the server's
        // answer.
        YodooApi.getInstance(self).setUserInvit(on, null);
        if (MainActivity.currentInstance != null) {
            // The add-user button stays on for admins whatever the toggle says; for others it
            // follows the toggle.
            MainActivity.currentInstance.updateAddUserButton(on || hasAdminRole);
        }
    }

    /**
     * Applies the queried invite setting: on success the toggle is on, the status reads allowed,
     * and the invite code row is shown and filled.
     */
    private HttpRequest.ResponseCallback<String> allowStaffCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String resultJson) {
            allowStaffToggle.setToggle(true);
            allowStatusView.setText(R.string.lable_allow);
            inviteCodeLine.setVisibility(View.VISIBLE);
            inviteCodeLayout.setVisibility(View.VISIBLE);
            inviteCodeGetter.requestInviteCode(MyCompanyActivity.this);
        }

        @Override
        public void onFailure(int error, String msg) {
            // Failure turns the toggle off; admins still see the invite code row and get a code,
            // while others lose the row.
            allowStaffToggle.setToggle(false);
            allowStatusView.setText(R.string.lable_not_allow);
            if (hasAdminRole) {
                inviteCodeLine.setVisibility(View.VISIBLE);
                inviteCodeLayout.setVisibility(View.VISIBLE);
                inviteCodeGetter.requestInviteCode(MyCompanyActivity.this);
            } else {
                inviteCodeLine.setVisibility(View.GONE);
                inviteCodeLayout.setVisibility(View.GONE);
            }
        }
    };

    private HttpRequest.ResponseCallback<String> orgNameCallback = new HttpRequest.ResponseCallback<String>() {
        @Override
        public void onSuccess(String resultJson) {
            // Puts the pending name into the stored user and hands that user to the application
            // before refreshing the label; a failure leaves everything unchanged.
            User user = UserManager.getInstance(self).getCurrentUser();
            user.setOrgName(pendingOrgName);
            YodooApplication.getInstance().setCurrentUser(user);

            companyNameView.setText(pendingOrgName);
        }

        @Override
        public void onFailure(int error, String msg) {
        }
    };

    @Override
    public void onProgress(int progress, String status) {
    }

    @Override
    public void onSuccess() {
        // The chat SDK may call this off the UI thread, so only the conversation wipe runs here
        // and the view work is posted to the UI thread.
        EMChatManager.getInstance().deleteAllConversation();
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissProgress();
                // All pending HTTP requests are dropped before logoutOnUiThread runs.
                HttpRequest.getClient().cancelAllRequests(true);
                logoutOnUiThread();
            }
        });
    }


    @Override
    public void onError(int code, String message) {
        // On a chat error the exit is abandoned: the flag is cleared at once and the progress is
        // dismissed on the UI thread.
        if (MainActivity.currentInstance != null) {
            MainActivity.currentInstance.skipRemovedDialog = false;
        }
        runOnUiThread(new Runnable() {
            public void run() {
                dismissProgress();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the invite code getter's countdown together with the screen.
        inviteCodeGetter.cancelCountdown();
    }
}
