/*
 * Transparent activity that shows a non-cancelable version-update prompt with one update button.
 * The button opens an app market. When the activity was not launched from the login screen, it
 * first logs out through the registered main activity, then finishes every registered activity
 * except login screens. Launch context comes from the "isLoginActivity" extra.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.os.Bundle;

import com.yodoo.fkb.brcc.android.R;

import java.util.Iterator;
import java.util.Map;

import net.quanotec.app.base.error.ActivityStack;
import net.quanotec.app.yodoosaas.util.AppUtils;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.view.IOSDialog;

/**
 * iOS风格的透明Activity.主要用于版本更新提示
 */
public class IOSDialogActivity extends Activity implements OnDismissListener {

	private IOSDialog dialog;
	/** 用于判断当前Activity从哪个Activity跳转过来 */
	private boolean fromLogin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ios_dialog);

		final Intent intent = getIntent();
		if (intent != null) {
			// Defaults to false when the extra is absent, which takes the logout path.
			fromLogin = intent.getBooleanExtra("isLoginActivity", false);
		}

		showDialog(savedInstanceState);

	}

	public void showDialog(Bundle savedInstanceState) {
		dialog = new IOSDialog(this, android.R.style.Theme_Holo_Light_Dialog_NoActionBar);
		// Neither an outside touch nor back can close the prompt, so the update button is the only
		// way out.
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.addButton(R.string.lable_update, updateClickListener);
		dialog.setMessage(R.string.toast_app_version_prompt);
		dialog.setOnDismissListener(this);
		dialog.show();
	}

	private OnClickListener updateClickListener = new OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
			case DialogInterface.BUTTON_POSITIVE:
				if (fromLogin) {
					// 从LoginActivity跳转过来,不需要logout
					openAppStore();
				} else {
					// Logout and the market only run when a main activity is registered; the sweep
					// below runs either way.
					BaseActivity activity = (BaseActivity) ActivityStack.ActivityRegistry.activities.get(MainActivity.class.getSimpleName());
					if (activity != null) {
						AppUtils.logout(activity);
						openAppStore();
					}

					// 关闭除LoginActivity外的所有activity
					Map<String, Activity> activities = ActivityStack.ActivityRegistry.activities;
					Iterator<String> keys = activities.keySet().iterator();
					while (keys.hasNext()) {
						final String key = keys.next();
						final Activity activity2 = activities.get(key);
						// Login screens are kept, so login is what remains after the sweep.
						if (activity2 != null && !(activity2 instanceof LoginActivity)) {
							activity2.finish();
						}
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onDismiss(DialogInterface dialog) {
	}

	private void openAppStore() {
		// Any exception from opening the market is swallowed, and in that case this activity is
		// not finished.
		try {
			NetworkUtil.openAppMarket(this, "com.yodoo.fkb.saas.android", "com.tencent.android.qqdownloader");
			finish();
		} catch (Exception e) {
		}
	}
}
