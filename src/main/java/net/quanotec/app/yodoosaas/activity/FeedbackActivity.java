/*
 * Shows the feedback form, where the user enters a message of up to 500 characters plus a phone
 * number and an email address, both prefilled from the current user. The form is checked field by
 * field and sent with YodooApi.saveFeedback, and the screen closes when the JSON reply carries
 * statusCode 200. Three contact labels are made tappable: the phone and email labels open one
 * shared BottomMenu that offers copy or call/send, and the third label calls
 * NetworkUtil.openWechat. A phone call goes through permission request code 53, and
 * onRequestPermissionsResult retries the call when every permission is granted.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.BottomMenu;

/**
 * 意见反馈 Activity
 */
public class FeedbackActivity extends BaseActivity implements TextWatcher, View.OnClickListener, BottomMenu.ItemClickListener {

	@ViewInject(R.id.et_content)
	private EditText etContent;
	@ViewInject(R.id.et_phone)
	private EditText etPhone;
	@ViewInject(R.id.et_email)
	private EditText etEmail;
	@ViewInject(R.id.tv_count)
	private TextView tvCount;
	@ViewInject(R.id.btn_submit)
	private Button btnSubmit;
	@ViewInject(R.id.tv_phone)
	private TextView tvPhone;
	@ViewInject(R.id.tv_email)
	private TextView tvEmail;
	@ViewInject(R.id.tv_wechat)
	private TextView tvWechat;

	/**
	 * One menu serves both the phone and email labels: onClick rewrites both button texts before
	 * each showFrom, and onItemClick tells the two cases apart by the id of the view it receives.
	 */
	private BottomMenu bottomMenu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		// The menu must exist before initEvents attaches its listener and before onClick shows it.
		bottomMenu = new BottomMenu(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		setTitle(R.string.title_feedback);
		setBackTitleRes(R.string.back);

		// The 500 limit here must match the 500 used by the counter in afterTextChanged. The
		// direct call after it sets the starting state before any typing: with empty content the
		// counter shows 500 and submit is disabled.
		etContent.setFilters(new InputFilter[]{new InputFilter.LengthFilter(500)});
		afterTextChanged(etContent.getText());

		// 设置可点击文字
		int defBlue = getResources().getColor(R.color.def_blue);
		NetworkUtil.setupContactLink(getString(R.string.lable_phone_), getString(R.string.lable_yodoo_tel), this, defBlue, tvPhone);
		NetworkUtil.setupContactLink(getString(R.string.lable_email_), getString(R.string.lable_yodoo_email), this, defBlue, tvEmail);
		NetworkUtil.setupContactLink(getString(R.string.lable_wechat_), getString(R.string.lable_yodoo_wechat), this, defBlue, tvWechat);

		User user = UserManager.getInstance(self).getCurrentUser();
		String account = user.getMobile();
		String email = user.getEmail();

		// Each cursor is placed at the end of its prefilled text; the email selection runs only
		// when the address is not empty.
		etPhone.setText(account);
		etEmail.setText(email);
		etPhone.setSelection(account.length());
		if (!TextUtils.isEmpty(email)) {
			etEmail.setSelection(email.length());
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		etContent.addTextChangedListener(this);
		bottomMenu.setItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_submit:
				// The checks run in a fixed order (phone empty, phone invalid, email empty, email
				// invalid, content empty) and only the first failure is shown. For example, an
				// empty phone with a malformed email shows only the phone toast.
				String phone = getTrimmedText(etPhone);
				String email = getTrimmedText(etEmail);
				String content = getTrimmedText(etContent);

				if (TextUtils.isEmpty(phone)) {
					showToast(R.string.feedback_tel_null);
				} else if (!TextUtils.isEmpty(phone) && !PhoneUtils.isValidPhone(phone)) {
					showToast(R.string.toast_feedback_tel_error);
				} else if (TextUtils.isEmpty(email)) {
					showToast(R.string.feedback_email_null);
				} else if (!TextUtils.isEmpty(email) && !PhoneUtils.isValidEmail(email)) {
					showToast(R.string.toast_feedback_email_error);
				} else if (TextUtils.isEmpty(content)) {
					showToast(R.string.toast_feedback_content_empty);
				} else {
					hideKeyboard();
					// The arguments are passed as email, content, phone to match submitFeedback's
					// parameter order, not the order the fields were read.
					submitFeedback(email, content, phone);
				}
				break;
			case R.id.tv_phone:
				// Both texts are set on every tap because the tv_email branch overwrites them; the
				// second button has the contact number formatted into it.
				bottomMenu.setFirstButtonText(R.string.btn_copy);
				String button2 = getString(R.string.btn_call_phone, getString(R.string.lable_yodoo_tel));
				bottomMenu.setSecondButtonText(button2);
				bottomMenu.showFrom(v);
				break;
			case R.id.tv_email:
				bottomMenu.setFirstButtonText(R.string.btn_copy);
				String button21 = getString(R.string.btn_send_email, getString(R.string.lable_yodoo_email));
				bottomMenu.setSecondButtonText(button21);
				bottomMenu.showFrom(v);
				break;
			case R.id.tv_wechat:
				NetworkUtil.openWechat(this);
				break;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// The counter counts trimmed text, so outer spaces are free: content "  hi  " shows 500 -
		// 2 = 498. The button, however, is enabled by the raw text, so whitespace-only input
		// enables it and onClick's empty-content check then rejects it.
		int count = 500 - getTrimmedText(etContent).length();
		tvCount.setText(String.valueOf(count));
		btnSubmit.setEnabled(!TextUtils.isEmpty(s));
	}

	@Override
	public void onItemClick(View v, int index) {
		// Index 1 is the first button (copy) and index 2 is the second (call or email), matching
		// the setFirstButtonText/setSecondButtonText calls in onClick.
		if (index == 1) {
			switch (v.getId()) {
				case R.id.tv_phone:
					NetworkUtil.copy(getString(R.string.lable_yodoo_tel), self);
					showToast(R.string.toast_copied);
					break;
				case R.id.tv_email:
					NetworkUtil.copy(getString(R.string.lable_yodoo_email), self);
					showToast(R.string.toast_copied);
					break;
			}
		} else if (index == 2) {
			switch (v.getId()) {
				case R.id.tv_phone:
					// The 53 passed here is the request code that onRequestPermissionsResult
					// matches, so the two values must stay equal.
					NetworkUtil.callPhone(getString(R.string.lable_yodoo_tel), self, 53);
					break;
				case R.id.tv_email:
					NetworkUtil.sendEmail(self, new String[]{getString(R.string.lable_yodoo_email)});
					break;
			}
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			// 拨打电话的权限请求码
			case 53:
				// If the request is denied, only a toast is shown; the retry below runs only when
				// every result is granted.
				if (!NetworkUtil.isAllGranted(grantResults)) {
					showToast(R.string.toast_not_permission);
				} else {
					// The retry reads the number from the same resource the first call used.
					NetworkUtil.callPhone(getString(R.string.lable_yodoo_tel), self, 53);
				}
				break;
		}
	}

	/**
	 * 提交反馈
	 */
	private void submitFeedback(String email, String content, String phone) {
		YodooApi.getInstance(this).saveFeedback(email, content, phone, new HttpRequest.ResponseCallback<String>() {
			@Override
			public void onSuccess(String json) {
				// onSuccess means only that a reply arrived; the outcome comes from statusCode in
				// the JSON. A value of 200 shows the success toast and closes the screen, and any
				// other value shows the server's msg.
				int code = JsonUtil.getInt(json, "statusCode");
				String message = JsonUtil.getString(json, "msg");
				if (code == 200) {
					showToast(R.string.toast_feedback_success);
					finish();
				} else {
					showToast(message);
				}
			}

			@Override
			public void onFailure(int errCode, String message) {
				// A transport failure leaves the form open with its contents, so the user can
				// submit again.
				showToast(message);
			}
		});
	}

}
