/*
 * Collects a card number and a bank name, requires both to be non-empty, and posts them with a
 * default flag through YodooApi.addBankCard. The toggle starts on and is read only when the add
 * button is tapped. On success, the same JSON string that was sent is returned to the caller under
 * the EditActivity CONTENT key and the screen closes. On failure, only the progress dialog is
 * dismissed and the user stays on the form.
 */
package net.quanotec.app.yodoosaas.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.util.ViewInject;

import org.json.JSONObject;

/**
 * 银行卡增加界面
 * 
 */
public class BankCardAddActivity extends BaseActivity implements View.OnClickListener,
		ToggleButton.OnToggleChanged {

	@ViewInject(R.id.et_bank_cardno)
	private EditText cardNumberEdit;
	@ViewInject(R.id.et_bank_open)
	private EditText bankNameEdit;
	@ViewInject(R.id.tb_default_bankcard)
	private ToggleButton defaultToggle;
	@ViewInject(R.id.btn_add_bank_card)
	private Button addButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_bank_card);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		setTitle(R.string.lable_add_bank_card_msg);
		setBackTitleRes(R.string.back);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		// The card is marked as default unless the user switches the toggle off. onToggle does
		// nothing, so only the state at the moment of the click counts.
		defaultToggle.setToggle(true);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		addButton.setOnClickListener(this);
		defaultToggle.setOnToggleChanged(this);
	}

	@Override
	public void onToggle(View view, boolean on) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_add_bank_card:
			String cardNo = cardNumberEdit.getText().toString();
			String bankName = bankNameEdit.getText().toString();
			boolean isDefault = defaultToggle.isToggleOn();
			// The card number is checked first, so with both fields empty only the card number
			// toast appears. Text is not trimmed, so a field holding only spaces passes the check.
			if (TextUtils.isEmpty(cardNo)) {
				showToast(R.string.error_bankcard_no);
				return;
			}
			if (TextUtils.isEmpty(bankName)) {
				showToast(R.string.error_open_bankname);
				return;
			}
			showProgress(this).show();
			// isDefault becomes 1 when the toggle is on and 0 when it is off. The string is final
			// so the callback can hand it back unchanged.
			final String json = buildBankCardJson(bankName, cardNo, isDefault ? 1 : 0);
			YodooApi.getInstance(this).addBankCard(json, new HttpRequest.ResponseCallback<String>() {
				@Override
				public void onSuccess(String result) {
					dismissProgress();
					Intent data = new Intent();
					// The result carries the request JSON, not the server's reply in result, so
					// the caller sees exactly the fields that were posted.
					data.putExtra(EditActivity.EditExtraKey.CONTENT.name(), json);
					setResult(Activity.RESULT_OK, data);
					finish();
				}

				@Override
				public void onFailure(int errorCode, String message) {
					dismissProgress();
				}
			});
			break;
		default:
			break;
		}
	}

	/**
	 * 构建银行卡JSON对象
	 * 
	 * @param bankName
	 *            开户行名称
	 * @param cardNo
	 *            银行卡号
	 * @param isDefault
	 *            是否默认
	 * @return JSON字符串
	 */
	private String buildBankCardJson(String bankName, String cardNo, int isDefault) {
		// If building the object throws, null is returned and passed on to addBankCard as the
		// request body.
		String json = null;
		try {
			JSONObject jsonObj = new JSONObject();
			jsonObj.put("bankName", bankName);
			jsonObj.put("bankNo", cardNo);
			jsonObj.put("ifDefaultAccountNo", isDefault);
			json = jsonObj.toString();
		} catch (Exception e) {
		}
		return json;
	}
}
