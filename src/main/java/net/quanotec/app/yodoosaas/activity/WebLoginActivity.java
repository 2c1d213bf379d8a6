/*
 * Confirms a web login from a scanned QR token in two steps. A scan, or a "webToken" extra, yields
 * the token after the first colon, and setWebLoginStatus(token, 0) is sent. On success only the
 * cancel button is revealed. Pressing the main button again sends setWebLoginStatus(token, 1), and
 * this activity's onSuccess shows a toast and finishes. The cancel button's visibility records
 * which step the screen is in.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class WebLoginActivity extends BaseActivity implements
		HttpRequest.ResponseCallback<String> {
	@ViewInject(R.id.btn_cancel) private TextView cancelButton;
	private String webToken;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_login);
	}

	@Override public void initView(Bundle savedInstanceState) {
		super.initView(savedInstanceState);
	}

	@Override public void initData(Bundle savedInstanceState) {
		setTitle(R.string.instapaper_login);
		setBackTitleRes(R.string.back);
		cancelButton.setVisibility(View.GONE);
		Bundle extras = getIntentBundle();
		// A token from the launch bundle goes through the same path as a scanned one.
		String tk = extras == null ? null : extras.getString("webToken");
		if (!TextUtils.isEmpty(tk)) {
			onScanResult(tk);
		}
	}

	@Override public void initListener(Bundle savedInstanceState) {
	}

	@Override public void initEvents(Bundle savedInstanceState) {
	}

	public void startScan(View v) {
		// While cancel is hidden, a press starts a scan with request code 31; once cancel is
		// shown, a press confirms the login.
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
		// Requires "webToken" and at least one colon, and takes the text between the first and
		// second colon; for example, "webToken:abc" gives "abc".
		if (!TextUtils.isEmpty(codeString) && codeString.contains("webToken") && codeString.split(":").length >= 2) {
			webToken = codeString.split(":")[1];
			YodooApi.getInstance(self).setWebLoginStatus(webToken, 0,
					new HttpRequest.ResponseCallback<String>() {
						@Override public void onSuccess(String arg0) {
							// Revealing cancel switches startScan into confirm mode. A failure
							// changes nothing, so the user scans again.
							cancelButton.setVisibility(View.VISIBLE);
						}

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
