/*
 * Sets a new password for the mobile number passed in the intent and then follows one of two paths
 * by SetPasswordType. MODIFY stores the new password locally and closes. RESET, which is also the
 * default, logs in again with it. That login chain runs login, then users, then groups, then chat
 * data on a worker thread, and opens MainActivity on the UI thread. handleError turns each failure
 * along the chain into the next screen. Returning from account verification through request 0x3c
 * retries the login.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.AppSession;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.controller.AppController;
import net.quanotec.app.yodoosaas.db.GroupManager;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 设置新密码。
 */
public class ResetPasswordActivity extends BaseActivity implements TextWatcher,
		HttpRequest.ResponseCallback<String> {

	@ViewInject(R.id.et_new_password)
	private EditText newPasswordView;

	@ViewInject(R.id.et_sure_password)
	private EditText confirmPasswordView;

	@ViewInject(R.id.btn_complete)
	private Button completeButton;

	@ViewInject(R.id.tv_prompt)
	private TextView promptView;

	/**
	 * Defaults to RESET when the intent carries none.
	 */
	private SetPasswordType setPasswordType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reset_password);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		// The title comes from the bundle key "title", falling back to the reset-password title.
		setTitle(getIntentBundle().getString("title",
				getString(R.string.title_reset_password)));
		setPasswordType = (SetPasswordType) getIntentBundle().getSerializable(
				"setPasswordType");
		if (setPasswordType == null) {
			setPasswordType = SetPasswordType.RESET;
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		newPasswordView.addTextChangedListener(this);
		confirmPasswordView.addTextChangedListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// 0x3c is the request code handleError uses for AccountVerifyActivity. OK retries the
		// login with the same mobile and password, and anything else clears the EaseMob callback
		// and closes.
		case 0x3c:
			dismissProgress();
			if (resultCode == RESULT_OK) {
				// 再登录
				YodooApi.getInstance(self).login(
						getIntentBundle().getString("mobile"),
						getTrimmedText(confirmPasswordView), loginCallback);
			} else {
				AppSession.getInstance().setEaseMobCallback(null);
				finish();
			}
			break;
		}
	}

	/**
	 * 处理重设密码完成按钮点击事件。
	 * 
	 * @param v
	 */
	public void complete(View v) {
		// Mismatched fields only show the prompt. Matching passwords must be 6–20 characters long
		// after trimming, so "abc12" (5) gets the minimum-length toast.
		String newPassword = getTrimmedText(newPasswordView);
		String confirmPassword = getTrimmedText(confirmPasswordView);
		if (!newPassword.equals(confirmPassword)) {
			promptView.setVisibility(View.VISIBLE);
		} else {
			promptView.setVisibility(View.GONE);
			if (newPassword.length() < 6) {
				showToast(getString(R.string.toast_password_min_length, 6));
			} else if (newPassword.length() > 20) {
				showToast(getString(R.string.toast_password_max_length, 20));
			} else {
				showProgress(self, R.string.Is_sending_a_request).show();
				YodooApi.getInstance(self).updatePassword(
						getIntentBundle().getString("mobile"),
						getTrimmedText(confirmPasswordView), this);
			}
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Editing the new password clears the confirmation, which then has to be retyped. That
		// setText fires this watcher again for the confirm field.
		if (s == newPasswordView.getEditableText()) {
			confirmPasswordView.setText(null);
		}
		String newPassword = getTrimmedText(newPasswordView);
		String confirmPassword = getTrimmedText(confirmPasswordView);
		// Only the minimum length of 6 is checked here. The upper limit of 20 and equality are
		// checked in complete.
		completeButton.setEnabled(!TextUtils.isEmpty(newPassword)
				&& newPassword.length() >= 6 && !TextUtils
					.isEmpty(confirmPassword) && confirmPassword.length() >= 6);
	}

	@Override
	public void onSuccess(String result) {
		dismissProgress();
		// MODIFY saves the password to the app and the current user, closes
		// ValidatePasswordActivity if it is open, and finishes. RESET logs in.
		if (setPasswordType == SetPasswordType.MODIFY) {
			String newPassword = getTrimmedText(confirmPasswordView);
			YodooApplication.getInstance().setPassword(newPassword);
			User user = UserManager.getInstance(self).getCurrentUser();
			if (user != null) {
				user.setPassword(newPassword);
				YodooApplication.getInstance().setCurrentUser(user);
			}
			if (ValidatePasswordActivity.instance != null) {
				ValidatePasswordActivity.instance.finish();
			}
			showToast(R.string.toast_modify_success);
			finish();
		} else {
			showProgress(self, R.string.Is_sending_a_request).show();
			YodooApi.getInstance(self).login(
					getIntentBundle().getString("mobile"),
					getTrimmedText(confirmPasswordView), loginCallback);
		}
	}

	@Override
	public void onFailure(int errorNo, String strMsg) {
		dismissProgress();
	}

	/**
	 * Second link of the chain: refresh all users, then loadGroups. A failure clears the EaseMob
	 * callback before handleError.
	 */
	private void loadCompanies(final User user) {
		HttpRequest.ResponseCallback<List<User>> usersCallback = new HttpRequest.ResponseCallback<List<User>>() {
			@Override
			public void onSuccess(List<User> response) {
				loadGroups(user);
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				YodooApplication.getInstance().setEaseMobCallback(null);
				handleError(errorNo, strMsg);
			}
		};
		UserManager.getInstance(this).refreshAllUsers(false, usersCallback);
	}

	private HttpRequest.ResponseCallback<User> loginCallback = new HttpRequest.ResponseCallback<User>() {
		@Override
		public void onSuccess(User user) {
			try {
				// An exception here is only printed, and the chain goes on to loadCompanies.
				AppController.getInstance().initUserData();
			} catch (Exception e) {
				e.printStackTrace();
			}
			loadCompanies(user);
		}

		@Override
		public void onFailure(int errCode, String errMsg) {
			handleError(errCode, errMsg);
		}
	};

	private void loadGroups(final User user) {
		HttpRequest.ResponseCallback<List<Group>> groupsCallback = new HttpRequest.ResponseCallback<List<Group>>() {
			@Override
			public void onSuccess(List<Group> response) {
				AppController.getInstance().initGroupData();
				// enterChat loads groups and conversations synchronously, so it runs off the UI
				// thread and posts its UI work back with runOnUiThread.
				new Thread(new Runnable() {
					public void run() {
						enterChat(user);
					}
				}).start();
			}

			@Override
			public void onFailure(int errorNo, String strMsg) {
				YodooApplication.getInstance().setEaseMobCallback(null);
				handleError(errorNo, strMsg);
			}
		};
		GroupManager.getInstance(self).loadGroups(false, groupsCallback);
	}

	private void enterChat(User user) {
		boolean bSucc = false;

		// currentUserNick takes the user's remark and is later sent trimmed as the chat nickname,
		// so a null remark would throw there.
		YodooApplication.currentUserNick = user.getRemark();

		try {
			// 同步获取群组列表
			EMGroupManager.getInstance().loadAllGroups();
			// 加载当前用户的所有会话
			EMChatManager.getInstance().loadAllConversations();
			bSucc = true;
		} catch (Exception e) {
			e.printStackTrace();
			bSucc = false;
		}

		// A load failure is reported as code 500, which matches neither special case in
		// handleError, so it opens LoginActivity.
		if (!bSucc) {
			// 如果失败，跳转
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					handleError(500,
							ActivityStack.ErrorMessages
									.getMessage(500));
				}
			});
			return;
		}
		// A failed nickname update is only logged, and entry goes ahead.
		if (YodooApplication.currentUserNick != null && !EMChatManager.getInstance().updateCurrentUserNick(YodooApplication.currentUserNick.trim())) {
			Log.e("LoginActivity", "update current user nick fail");
		}

		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// The static references close the forgot-password and login screens, so the back
				// stack ends at MainActivity.
				if (ForgetPasswordActivity.instance != null) {
					ForgetPasswordActivity.instance.finish();
				}
				if (LoginActivity.current != null) {
					LoginActivity.current.finish();
				}
				dismissProgress();
				openActivity(MainActivity.class);
				finish();
			}
		});
	}

	/**
	 * Shows the mapped message for errorNo, or a generic network toast when none exists. It always
	 * closes ForgetPasswordActivity and then picks the next screen by code.
	 */
	private void handleError(int errorNo, String errorMessage) {
		dismissProgress();

		String msg = ActivityStack.ErrorMessages.getMessage(errorNo);
		if (!TextUtils.isEmpty(msg)) {
			showToast(msg);
		} else {
			showToast(R.string.quanotec_toast_net_exception);
		}

		// 进行后续处理
		if (ForgetPasswordActivity.instance != null) {
			ForgetPasswordActivity.instance.finish();
		}

		if (errorNo == 1019) {
			// 创建或加入企业
			User user = new User();
			// For 1019 errorMessage must be a numeric user id, since Integer.valueOf throws
			// otherwise.
			user.setId(Integer.valueOf(errorMessage));
			user.setMobile(getIntentBundle().getString("mobile"));
			user.setPassword(getTrimmedText(confirmPasswordView));
			Bundle bundle = new Bundle();
			bundle.putString("user", JsonUtil.toJson(user));
			openActivity(CreateJoinCompanyActivity.class, bundle);
			finish();
		} else if (errorNo == 1003) {
			// 验证账号
			Bundle bundle = new Bundle();
			bundle.putString("phone", getIntentBundle().getString("mobile"));
			// This screen stays open so the verification result comes back to onActivityResult.
			openActivity(AccountVerifyActivity.class, bundle, 0x3c);
		} else {
			openActivity(LoginActivity.class);
			finish();
		}
	}

	/**
	 * RESET is the default when the intent has no value. MODIFY skips the re-login.
	 */
	public static enum SetPasswordType {
		RESET, MODIFY
	}

}
