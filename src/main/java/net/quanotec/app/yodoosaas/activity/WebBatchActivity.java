/*
 * Confirms a web login from a scanned QR token inside a square frame. A scan, or a "webToken"
 * extra, yields the token after the first colon. setWebLoginStatus(token, 0) is sent first, and on
 * success the cancel button, prompt and button text switch to confirm mode. Pressing the main
 * button again sends setWebLoginStatus(token, 1), and this activity's onSuccess shows a toast and
 * closes. The cancel button's visibility is the only record of which step the screen is in.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class WebBatchActivity extends BaseActivity implements
		HttpRequest.ResponseCallback<String> {

	@ViewInject(R.id.tv_prompt) private TextView promptText;
	@ViewInject(R.id.btn_start_scan) private Button startScanButton;
	@ViewInject(R.id.btn_cancel) private TextView cancelButton;
	@ViewInject(R.id.ll_web_container) private LinearLayout webContainer;

	private String webToken;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_batch);
	}

	@Override public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
	}

	@Override public void initData(Bundle savedInstanceState) {
		setTitle(R.string.title_web_batch_invite);
		setBackTitleRes(R.string.back);
		cancelButton.setVisibility(View.GONE);
		// The container is made square; for example, a 1080 px screen with a 40 px margin gives
		// 1080 − 80 = 1000 px on each side.
		int size = screenWidth - getResources().getDimensionPixelSize(R.dimen.web_invite_margin) * 2;
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(size, size);
		webContainer.setLayoutParams(layoutParams);
		Bundle extras = getIntentBundle();
		String tk = extras == null ? null : extras.getString("webToken");
		// A token passed in the launch bundle is handled exactly as if it had been scanned.
		if (!TextUtils.isEmpty(tk)) {
			onScanResult(tk);
		}
	}

	@Override public void initListener(Bundle savedInstanceState) {
	}

	@Override public void initEvents(Bundle savedInstanceState) {
	}

	public void startScan(View v) {
		// A hidden cancel button means no token has been accepted yet, so the press opens
		// ScanActivity with request code 31; otherwise it confirms the login.
		if (cancelButton.getVisibility() == View.GONE) {
			openActivity(ScanActivity.class, 31);
		} else {
			YodooApi.getInstance(self).setWebLoginStatus(webToken, 1, this);
		}
	}

	public void cancel(View v) {
		finish();
	}

	@Override public void onScanResult(String codeString) {
		super.onScanResult(codeString);
		// The code must contain "webToken" and a colon; the part between the first and second
		// colon becomes the token. For example, "webToken:abc" gives "abc", and "webToken:a:b"
		// gives "a".
		if (!TextUtils.isEmpty(codeString) && codeString.contains("webToken") && codeString.split(":").length >= 2) {
			webToken = codeString.split(":")[1];
			YodooApi.getInstance(self).setWebLoginStatus(webToken, 0,
					new HttpRequest.ResponseCallback<String>() {
						@Override public void onSuccess(String arg0) {
							cancelButton.setVisibility(View.VISIBLE);
							promptText.setText(R.string.lable_web_batch_after_prompt);
							startScanButton.setText(R.string.btn_login_web);
						}

						// A failure leaves the screen in scan mode, so the next press scans again.
						@Override public void onFailure(int arg0, String arg1) {
						}
					});
		} else {
			showToast(R.string.toast_web_token_error);
		}
	}

	@Override public void onSuccess(String arg0) {
		showToast(R.string.toast_web_logined);
		finish();
	}

	@Override public void onFailure(int arg0, String arg1) {
	}
}
