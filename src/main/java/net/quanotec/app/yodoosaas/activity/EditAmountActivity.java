/*
 * Edits one amount from intent extras keyed by AmountEditExtraKey names and returns the trimmed
 * text under CONTENT with RESULT_OK. initData only binds the views, so initListener, which applies
 * the title, content, hint, input type, length and status, needs it to have run first. initEvents
 * then registers the activity as a TextWatcher, and onTextChanged reshapes each edit into a
 * decimal form.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

/**
 * 数字编辑界面
 *
 */
public class EditAmountActivity extends BaseActivity implements TextWatcher {

	public static enum AmountEditExtraKey {
		TITLE, CONTENT, SELECTED, HINT, INPUT_TYPE, LENGTH, STATUS
	}

	public static enum AmountEditStatus {
		EDIT, LOOK
	}

	private EditText contentEdit;
	private TextView contentText;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		contentEdit = (EditText) findViewById(R.id.et_content);
		contentText = (TextView) findViewById(R.id.tv_content);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {

		setBackTitleRes(R.string.back);
		getRightButton().setText(R.string.btn_complete);
		Bundle extras = getIntentBundle();
		setTitle(extras.getString(AmountEditExtraKey.TITLE.name()));
		String content = extras.getString(AmountEditExtraKey.CONTENT.name());
		contentEdit.setText(content);
		contentEdit.setHint(extras.getString(AmountEditExtraKey.HINT.name()));
		contentEdit.setSelection((content == null) ? 0 : content.length());
		if (extras.getBoolean(AmountEditExtraKey.SELECTED.name(), false)) {
			contentEdit.post(new Runnable() {

				@Override
				public void run() {
					contentEdit.requestFocus();
					Selection.selectAll(contentEdit.getText());
				}
			});
		}

		int inputType = extras.getInt(AmountEditExtraKey.INPUT_TYPE.name(),
				InputType.TYPE_CLASS_TEXT);
		contentEdit.setInputType(inputType);

		int maxLength = extras.getInt(AmountEditExtraKey.LENGTH.name(), 0);
		if (maxLength > 0) {
			contentEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
					maxLength) });
		}

		if (contentText != null) {
			contentText.setText(content);
		}

		AmountEditStatus status = (AmountEditStatus) extras
				.getSerializable(AmountEditExtraKey.STATUS.name());
		if (status == null || status == AmountEditStatus.EDIT) {
			contentEdit.setVisibility(View.VISIBLE);
			if (contentText != null) {
				contentText.setVisibility(View.GONE);
			}
			getRightButton().setVisibility(View.VISIBLE);
		} else {
			contentEdit.setVisibility(View.GONE);
			if (contentText != null) {
				contentText.setVisibility(View.VISIBLE);
			}
			getRightButton().setVisibility(View.GONE);
		}
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		contentEdit.addTextChangedListener(this);
	}

	/**
	 * Returns the text as typed after trimming, with no check on the amount.
	 */
	@Override
	public void onRightBtnClick(View view) {
		super.onRightBtnClick(view);
		hideKeyboard();
		Intent intent = new Intent();
		intent.putExtra(AmountEditExtraKey.CONTENT.name(),
				getTrimmedText(contentEdit));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

    /* 小数点后最多保留两位，单独的小数点前补 0，去掉多余的前导 0 */
         if (s.toString().contains(".")) {
				// Counts the characters after the first point; "12.345" gives 6 - 1 - 2 = 3, which
				// is more than 2, so the text becomes "12.34" with the cursor at the end.
				if (s.length() - 1 - s.toString().indexOf(".") > 2) {
					s = s.toString().subSequence(0,
                            s.toString().indexOf(".") + 3);
					// setText calls this watcher again with the new text, so the checks run once
					// more on it.
					contentEdit.setText(s);
					contentEdit.setSelection(s.length());
				}
	
			}
	
			// A lone point, ignoring spaces, becomes "0." with the cursor after the point.
			if (s.toString().trim().substring(0).equals(".")) {
				s = "0" + s;
				contentEdit.setText(s);
				contentEdit.setSelection(2);
			}
	
			// A leading zero may be followed only by a point: "05" is cut to "0", dropping the
			// rest, and the method returns early.
			if (s.toString().startsWith("0")
                    && s.toString().trim().length() > 1) {
				// "0.5" passes because its second character is the point.
				if (!s.toString().substring(1, 2).equals(".")) {
					contentEdit.setText(s.subSequence(0, 1));
					contentEdit.setSelection(1);
					return;
				}
			}
		}

	@Override
	public void afterTextChanged(Editable s) {
	}

}
