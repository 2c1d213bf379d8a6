/*
 * Settings screen with three buttons: two open other screens, and the third shows a confirm dialog
 * stating the current cache size. Confirming runs CacheCleaner on a background thread, and a
 * Handler turns the result into a toast. The single dialog is created in initData and configured
 * in initListener, so it must exist before that call.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.util.CacheCleaner;
import net.quanotec.app.yodoosaas.util.FileSizeUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.IOSDialog;

// 设置界面
public class MySettingActivity extends BaseActivity implements DialogInterface.OnClickListener, View.OnClickListener {

	/**
	 * One dialog reused for every cache prompt; only its message changes per click, while the
	 * buttons set in initListener stay.
	 */
	private IOSDialog dialog;

	@ViewInject(R.id.btn_security_privacy)
	private Button securityPrivacyButton;
	@ViewInject(R.id.btn_news_notify)
	private Button newsNotifyButton;
	@ViewInject(R.id.btn_clean_caches)
	private Button cleanCachesButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_setting_activity);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		dialog = new IOSDialog(self);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.setTitle(R.string.title_setting);
		setBackTitleRes(R.string.back);

		// Only the positive button gets a listener, so only "sure" reaches
		// onClick(DialogInterface, int).
		dialog.setNegativeButton(R.string.btn_cancel, null);
		dialog.setPositiveButton(R.string.btn_sure, this);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		newsNotifyButton.setOnClickListener(this);
		securityPrivacyButton.setOnClickListener(this);
		cleanCachesButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_security_privacy:
			openActivity(SecurityPrivacyActivity.class);
			break;
		case R.id.btn_news_notify:
			openActivity(NewsNotifyActivity.class);
			break;
		case R.id.btn_clean_caches:
			// Size is measured at click time so the prompt reflects the cache as it is now; the
			// formatted text fills the prompt string's placeholder.
			long size = FileSizeUtils.getCacheSize(this);
			String formatSize = FileSizeUtils.formatSize(size);
			dialog.setMessage(getString(R.string.lable_clean_caches_prompt, formatSize));
			dialog.show();
			break;
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		// Clearing files runs off the UI thread; the outcome is encoded as message 0 for success
		// and 1 for failure.
		if (dialog == this.dialog)
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean success = CacheCleaner.cleanCaches(self);
					handler.sendEmptyMessage(success ? 0 : 1);
				}
			}).start();
	}

	/**
	 * Built during construction on the main thread, so handleMessage, and with it showToast, runs
	 * there. Returning false lets the Handler's own handleMessage run as well.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				showToast(R.string.toast_clean_caches_success);
				break;
			case 1:
				showToast(R.string.toast_clean_caches_failure);
				break;
			}
			return false;
		}
	});
}
