/*
 * Edits a gift expense entry. The acquisition date comes from a date-only DateTimeDialog, and the
 * product name and gift count come from text-input dialogs whose results return in
 * onActivityResult under request codes 7 and 8. The count is kept as a string in numbers and, with
 * the cached total and per-unit limit, drives the over-standard flag in onAmountUpdated.
 * bindDetail fills the fields from an existing ExpensesDetail, and onResetState sends them through
 * BusinessApi.submitGift, using the overload that takes the detail id in EDIT mode.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import java.util.Date;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class GiftFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

	@ViewInject(R.id.ll_date_of_acquisition)
	private View dateOfAcquisitionLayout;
	@ViewInject(R.id.tv_date_of_acquisition)
	private TextView dateOfAcquisitionText;
	@ViewInject(R.id.ll_product_name)
	private View productNameLayout;
	@ViewInject(R.id.tv_product_name)
	private TextView productNameText;
	@ViewInject(R.id.ll_numbers)
	private View numbersLayout;
	@ViewInject(R.id.tv_numbers)
	private TextView numbersText;

	/**
	 * Set by bindDetail; onResetState reads its id in EDIT mode, so editing needs bindDetail to
	 * have run first.
	 */
	private ExpensesDetail detail;
	private String remark, numbers;
	/**
	 * Last total and per-unit limit passed to onAmountUpdated, cached so that a new count from the
	 * dialog can re-run the over-standard check without fresh values.
	 */
	private double unitLimit, totalAmount;
	private Date acquisitionDate;
	private DateTimeDialog dateTimeDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_gift_fee, container, false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		dateTimeDialog = new DateTimeDialog(getBaseActivity());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		dateTimeDialog.setType(DateTimeDialog.DateTimeType.DATE);
		dateOfAcquisitionLayout.setClickable(isEditable());
		productNameLayout.setClickable(isEditable());
		numbersLayout.setClickable(isEditable());
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		dateTimeDialog.setOnDateTimeSetListener(GiftFeeFragment.this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode != Activity.RESULT_OK || data == null) {
			return;
		}
		String text = null;
		switch (requestCode) {
		case 7:
			text = getResultText(data);
			productNameText.setText(text);
			break;
		case 8:
			text = getResultText(data);
			// A count that parses to zero, such as "0" or "0.0", is rejected with a toast and the
			// previous count stays. An empty result passes, clears numbers and then blocks
			// canSubmit.
			if (!TextUtils.isEmpty(text) && Double.valueOf(text) == 0) {
				showToast(R.string.toast_total_number_is_0);
				return;
			}

			numbers = text;
			numbersText.setText(numbers);
			// Passes a null currency because only the count changed; the cached total and limit
			// are reused.
			onAmountUpdated(totalAmount, unitLimit, null);
			break;
		}

	}

	@Override
	public void bindDetail(ExpensesDetail expensesDetail) {
		super.bindDetail(expensesDetail);
		detail = expensesDetail;
		long acquisitionTime = expensesDetail.getGcBuyDate();
		// A stored buy date of zero or less means none was set, so acquisitionDate and its label
		// stay as they were.
		if (acquisitionTime > 0) {
			acquisitionDate = new Date(acquisitionTime);
			dateOfAcquisitionText.setText(CommonConfig.dateFormat.format(acquisitionDate));
		}
		productNameText.setText(expensesDetail.getGcGiftName());
		numbers = String.valueOf(expensesDetail.getGcGiftNumber());
		numbersText.setText(numbers);
	}

	@Override
	public void handleClick(View v) {
		super.handleClick(v);
		switch (v.getId()) {
		case R.id.ll_date_of_acquisition:
			dateTimeDialog.setTitle(R.string.lable_time_of_acquisition);
			// acquisitionDate may still be null here when no date has been picked yet.
			dateTimeDialog.setDate(acquisitionDate);
			dateTimeDialog.show();
			break;
		case R.id.ll_product_name:
			showDialog(R.string.lable_product_name, R.string.hint_please_input_product_name,
					getTrimmedText(productNameText), null, 7);
			break;
		case R.id.ll_numbers:
			showDialog(R.string.title_count, R.string.hint_please_input_count, numbers, InputType.TYPE_CLASS_NUMBER, 8);
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, Date date, Date date1, String tag, String msg) {
		acquisitionDate = date;
		dateOfAcquisitionText.setText(CommonConfig.dateFormat.format(date));
	}

	@Override
	public void onResetState() {
		super.onResetState();
		// Zero is sent as the acquisition time when no date was chosen.
		long acquisitionTime = 0;
		if (acquisitionDate != null) {
			acquisitionTime = acquisitionDate.getTime();
		}
		showProgress(getBaseActivity()).show();
		// Only CREATE and EDIT submit anything; EDIT adds the existing detail id as the second
		// argument.
		if (getMode() == CostMode.CREATE) {
			BusinessApi.getInstance(getBaseActivity()).submitGift(buildRequestJson(), acquisitionTime,
					getTrimmedText(productNameText), numbers, remark, createExpensesListCallback());
		} else if (getMode() == CostMode.EDIT) {
			BusinessApi.getInstance(getBaseActivity()).submitGift(buildRequestJson(), detail.getId(),
					acquisitionTime, getTrimmedText(productNameText), numbers, remark, createExpensesListCallback());
		}

	}

	@Override
	public void checkAmount() {
		super.checkAmount();
		String productName = getTrimmedText(productNameText);
		// Shows a toast for only the first missing field, product name before count.
		if (TextUtils.isEmpty(productName)) {
			showToast(R.string.toast_please_set_product_name);
			return;
		}

		if (TextUtils.isEmpty(numbers)) {
			showToast(R.string.toast_please_set_numbers);
			return;
		}

	}

	@Override
	public boolean canSubmit() {
		String productName = getTrimmedText(productNameText);
		return super.canSubmit() && !TextUtils.isEmpty(productName) && !TextUtils.isEmpty(numbers);
	}

	@Override
	public void onAmountUpdated(double totalAmount, double unitLimit, Currency currency) {
		super.onAmountUpdated(totalAmount, unitLimit, currency);
		this.unitLimit = unitLimit;
		this.totalAmount = totalAmount;
		double number = 0;
		if (!TextUtils.isEmpty(numbers)) {
			// Double.valueOf throws on non-numeric text; the count dialog is opened with a number
			// input type.
			number = Double.valueOf(numbers);
		}
		setRateLimit(number);
		// Flags over standard when the per-unit cost exceeds the limit: a total of 300 over
		// numbers "2" gives 150, above a limit of 100. A zero limit or zero count leaves the flag
		// off, and the && short-circuits before the division runs.
		boolean isOverStandard = (unitLimit != 0 && number != 0 && totalAmount / number > unitLimit);
		setOverStandard(isOverStandard);

	}

}
