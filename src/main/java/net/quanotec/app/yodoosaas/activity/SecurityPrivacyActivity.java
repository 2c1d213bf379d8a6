/*
 * Security and privacy settings screen. initData gets the gesture-lock manager, and initListener
 * disables the login-phone and password controls for NEUCLOUD and RICH accounts. onClick sends
 * each row to its screen, and onResume refreshes the gesture, phone and protection status each
 * time the screen comes back to the front, so changes made in the opened screens show up.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.GestureLockManager;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class SecurityPrivacyActivity extends BaseActivity {

	@ViewInject(R.id.tv_set_status)
	private TextView setStatusView;
	@ViewInject(R.id.tv_tel)
	private TextView telView;
	@ViewInject(R.id.tv_protect_status)
	private TextView protectStatusView;
	@ViewInject(R.id.rl_login_tel)
	private LinearLayout loginTelLayout;//登录手机号码
	@ViewInject(R.id.btn_modify_password)
	private Button modifyPasswordButton;//登录密码
	/**
	 * Set in initData; onClick and onResume both ask it whether a gesture pattern exists.
	 */
	private GestureLockManager gestureManager;//手势密码

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_security_privacy);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		gestureManager = GestureLockManager.getInstance(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_security_privacy);
		setBackTitleRes(R.string.back);
		int resourceType = YodooApplication.getInstance().getCurrentUser().getResourceFor();
		// Accounts whose resource type matches either platform cannot change the login phone or
		// password here, so both controls are disabled; other types keep them enabled.
		if (resourceType == CommonConfig.PlatformType.NEUCLOUD.getValue() || resourceType == CommonConfig.PlatformType.RICH.getValue()) {
			loginTelLayout.setEnabled(false);
			modifyPasswordButton.setEnabled(false);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
	}

	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_set_gesture_password:
				boolean isSet = gestureManager.isSet();
				// An existing pattern opens the gesture screen in modify mode, otherwise in set
				// mode.
				gestureManager.openGestureActivity(isSet ? GestureLockActivity.GestureStatus.MODIFY : GestureLockActivity.GestureStatus.SET);
				break;
			case R.id.rl_account_protect:
				openActivity(AccountProtectActivity.class);
				break;
			case R.id.rl_login_tel:
				openActivity(TelActivity.class);
				break;
			case R.id.btn_modify_password:
				openActivity(ValidatePasswordActivity.class);
				break;

			default:
				break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		setStatusView.setText(gestureManager.isSet() ? R.string.lable_seted
				: R.string.lable_unset);
		User user = UserManager.getInstance(self).getCurrentUser();
		telView.setText(user.getMobile());
		boolean protectOn = user.isProtectOn();
		// The selected state lets the status view's styling follow the protection flag along with
		// its text.
		protectStatusView.setSelected(protectOn);
		protectStatusView.setText(protectOn ? R.string.lable_protected
				: R.string.lable_unprotect);
	}
}
