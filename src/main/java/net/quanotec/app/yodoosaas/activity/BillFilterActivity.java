/*
 * Full-screen filter for bill lists: the user toggles bill types, enters a keyword and picks
 * creators, and confirm returns them to the caller. State arrives and leaves in the
 * "intent_bundle" extra under the same keys, billTypes, antistop and newmembers, so a previous
 * result can be passed back in to restore the form. Checked types are kept in selectedBillTypes as
 * numeric strings. toggleBillType and updateCheckStates keep the check states, text colours and
 * that list in step. Creators come from ChooseUserActivity under request code 63 and are shown as
 * nicknames.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.base.view.ClearEditText;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.util.NetworkUtil;

public class BillFilterActivity extends AppCompatActivity implements View.OnClickListener {

	private CheckedTextView ccsqCheckBox;
	private CheckedTextView cashAdvanceCheckBox;
	private CheckedTextView travelApplyCheckBox;
	private CheckedTextView dailyApplyCheckBox;
	private CheckedTextView dailyRequestCheckBox;
	private CheckedTextView askCheckBox;
	private CheckedTextView otCheckBox;
	private LinearLayout dismissLayout, personLayout;
	private ImageView cleanIcon;
	private TextView personText;
	private ClearEditText antistopEdit;
	private Button resetButton, confirmButton;

	/**
	 * Member keys passed to UserManager.getUser; null means no creator has been chosen.
	 */
	private String[] selectedMembers;

	/**
	 * Type codes of the checked boxes as strings, in the order they were checked; they are joined
	 * with commas on confirm.
	 */
	private List<String> selectedBillTypes = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bill_filter);

		initViews();
	}

	private void initViews() {
		dismissLayout = (LinearLayout) findViewById(R.id.lay_dismiss);
		ccsqCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ccsq);
		cashAdvanceCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_cash_advance);
		travelApplyCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_travel_apply);
		dailyApplyCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_apply);
		dailyRequestCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_daily_request);
		askCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ask);
		otCheckBox = (CheckedTextView) findViewById(R.id.ctv_bill_filter_ot);
		personLayout = (LinearLayout) findViewById(R.id.lay_bill_flter_person);
		cleanIcon = (ImageView) findViewById(R.id.img_bill_filter_sub_clean);
		personText = (TextView) findViewById(R.id.tv_bill_filter_sub_person);
		antistopEdit = (ClearEditText) findViewById(R.id.edit_bill_filter_antistop);
		resetButton = (Button) findViewById(R.id.btn_bill_filter_reset);
		confirmButton = (Button) findViewById(R.id.btn_bill_filter_confirm);

		personLayout.setOnClickListener(this);

		// setStatusBarColor needs Lollipop, hence the check. The flag lets the window draw the
		// status bar background.
		if (NetworkUtil.isLollipopOrLater()) {
			Window window = getWindow();
			window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
			window.setStatusBarColor(getResources().getColor(R.color.def_blue));
		}
		readFilterArguments();
	}

	private void readFilterArguments() {
		Intent intent = getIntent();
		if (intent == null) {
			return;
		}
		Bundle bundle = intent.getBundleExtra("intent_bundle");
		if (bundle == null) {
			return;
		}
		// billTypes is a comma-separated code list. For example, "0,3" checks ccsqCheckBox and
		// travelApplyCheckBox.
		String billType = bundle.getString("billTypes");
		if (!TextUtils.isEmpty(billType)) {
			String[] billtypes = billType.split(",");
			selectedBillTypes.addAll(Arrays.asList(billtypes));
		}
		// Runs even when no types are passed, so every box gets its unchecked colour.
		updateCheckStates();
		String antistop = bundle.getString("antistop");
		if (!TextUtils.isEmpty(antistop)) {
			antistopEdit.setText(antistop);
		}
		selectedMembers = bundle.getStringArray("newmembers");
		showSelectedMembers();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lay_dismiss:// 退出
				onBackPressed();
				break;
			case R.id.ctv_bill_filter_ccsq:// 出差申请
				// The boxes use codes 0, 1, 3, 4, 5, 6 and 7 in this order; code 2 has no box.
				// Reset and updateCheckStates use the same codes.
				toggleBillType(ccsqCheckBox, false, 0);
				break;
			case R.id.ctv_bill_filter_cash_advance:// 现金或支票预支
				toggleBillType(cashAdvanceCheckBox, false, 1);
				break;
			case R.id.ctv_bill_filter_travel_apply:
				toggleBillType(travelApplyCheckBox, false, 3);
				break;
			case R.id.ctv_bill_filter_daily_apply:
				toggleBillType(dailyApplyCheckBox, false, 4);
				break;
			case R.id.ctv_bill_filter_daily_request:// 日常费用申请
				toggleBillType(dailyRequestCheckBox, false, 5);
				break;
			case R.id.ctv_bill_filter_ask:// 询价
				toggleBillType(askCheckBox, false, 6);
				break;
			case R.id.ctv_bill_filter_ot:// 加班申请
				toggleBillType(otCheckBox, false, 7);
				break;
			case R.id.lay_bill_flter_person://选人
				Bundle bundle = new Bundle();
				// The current choice is sent so the picker can start from it.
				if (selectedMembers != null) {
					bundle.putStringArray("newmembers", selectedMembers);
				}
				Intent intent = new Intent();
				intent.putExtra("intent_bundle", bundle);
				intent.setClass(this, ChooseUserActivity.class);
				startActivityForResult(intent, 63);
				break;
			case R.id.img_bill_filter_sub_clean:// 重置创建人
				personText.setText("");
				cleanIcon.setVisibility(View.GONE);
				selectedMembers = null;
				break;
			case R.id.btn_bill_filter_reset://重置
				antistopEdit.setText(null);
				// clear=true forces every box off and removes its code, whatever its current
				// state.
				toggleBillType(ccsqCheckBox, true, 0);
				toggleBillType(cashAdvanceCheckBox, true, 1);
				toggleBillType(travelApplyCheckBox, true, 3);
				toggleBillType(dailyApplyCheckBox, true, 4);
				toggleBillType(dailyRequestCheckBox, true, 5);
				toggleBillType(askCheckBox, true, 6);
				toggleBillType(otCheckBox, true, 7);
				personText.setText(null);
				cleanIcon.setVisibility(View.GONE);
				selectedMembers = null;
				break;
			case R.id.btn_bill_filter_confirm://提交
				String antiStop = antistopEdit.getText().toString();
				int noneCount = selectedBillTypes.size();
				StringBuilder sb = new StringBuilder();
				// Codes are joined in selection order, so checking 3 then 0 gives "3,0". With none
				// checked the string is empty, and selectedMembers may be null.
				for(int i=0;i<noneCount;i++){
					if (i != 0) {
						sb.append(",");
					}
					sb.append(selectedBillTypes.get(i));
				}

				Bundle b = new Bundle();
				Intent it = new Intent();
				b.putString("antistop", antiStop);
				b.putStringArray("newmembers", selectedMembers);
				b.putString("billTypes", sb.toString());
				it.putExtra("intent_bundle", b);
				// The result is set before onBackPressed finishes the activity, so the caller
				// receives RESULT_OK with this bundle.
				this.setResult(RESULT_OK, it);
				onBackPressed();
				break;
		}
	}

	private void toggleBillType(CheckedTextView ctv, boolean clear, int billType) {
		// With clear false the box flips; with clear true it ends unchecked. The code is then
		// added or removed to match, and a removal drops one occurrence.
		ctv.setChecked(!clear && !ctv.isChecked());
		ctv.setTextColor(ctv.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		if (ctv.isChecked()) {
			selectedBillTypes.add(String.valueOf(billType));
		} else {
			selectedBillTypes.remove(String.valueOf(billType));
		}
	}

	private void updateCheckStates() {
		ccsqCheckBox.setChecked(selectedBillTypes.contains("0"));
		cashAdvanceCheckBox.setChecked(selectedBillTypes.contains("1"));
		travelApplyCheckBox.setChecked(selectedBillTypes.contains("3"));
		dailyApplyCheckBox.setChecked(selectedBillTypes.contains("4"));
		dailyRequestCheckBox.setChecked(selectedBillTypes.contains("5"));
		askCheckBox.setChecked(selectedBillTypes.contains("6"));
		otCheckBox.setChecked(selectedBillTypes.contains("7"));

		ccsqCheckBox.setTextColor(ccsqCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		cashAdvanceCheckBox.setTextColor(cashAdvanceCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		travelApplyCheckBox.setTextColor(travelApplyCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		dailyApplyCheckBox.setTextColor(dailyApplyCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		dailyRequestCheckBox.setTextColor(dailyRequestCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		askCheckBox.setTextColor(askCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));
		otCheckBox.setTextColor(otCheckBox.isChecked() ? getResources().getColor(R.color.white) : getResources().getColor(R.color.item_have_select));

	}

	@Override
	public void onBackPressed() {
		// overridePendingTransition is called right after finish so the slide animation applies to
		// this exit.
		finish();
		overridePendingTransition(R.anim.right_in, R.anim.left_out);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// resultCode is not checked: any reply carrying data for request 63 replaces
		// selectedMembers.
		if (data != null) {
			if (requestCode == 63) {// 人员选择页返回
				selectedMembers = data.getStringArrayExtra("newmembers");
				showSelectedMembers();
			}
		}
	}

	private void showSelectedMembers() {
		// When the array is null, the text and clean icon are left as they are. Otherwise the
		// nicknames are joined with commas and the clean icon is shown so the choice can be
		// cleared.
		if (selectedMembers != null) {
			UserManager userManager = UserManager.getInstance(this);
			StringBuilder sb = new StringBuilder();
			for (int i = 0, n = selectedMembers.length; i < n; i++) {
				if (i != 0) {
					sb.append(",");
				}
				sb.append(userManager.getUser(selectedMembers[i]).getNickname());
			}
			personText.setText(sb.toString());
			cleanIcon.setVisibility(View.VISIBLE);
		}
	}
}
