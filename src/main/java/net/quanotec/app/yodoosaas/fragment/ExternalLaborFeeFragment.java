/*
 * Cost form for an external labor fee that adds a service provider, a host unit and start and end
 * times to the CostFormFragment base. The two text fields are filled through the base input
 * dialogs, whose results come back to onActivityResult under request codes 1 and 2, the last
 * arguments passed in handleClick. The two time fields share one DateTimeDialog, and clickedView
 * decides which date onDateSet writes. bindDetail loads an existing ExpensesDetail, and
 * onResetState submits through BusinessApi, creating or editing depending on getMode().
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * 外勤劳务费
 */
public class ExternalLaborFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {
	@ViewInject(R.id.ll_service_provider)         private View   serviceProviderLayout; // 服务提供人
	@ViewInject(R.id.ll_host_unit)                private View   hostUnitLayout;        // 主用单位
	@ViewInject(R.id.ll_starting_time)            private View   startingTimeLayout;    // 开始时间
	@ViewInject(R.id.ll_up_to_the_time)           private View   upToTimeLayout;        // 截止时间
	@ViewInject(R.id.tv_service_provider)         private TextView serviceProviderText; // 服务提供人
	@ViewInject(R.id.tv_host_unit)                private TextView hostUnitText;        // 主用单位
	@ViewInject(R.id.tv_starting_time)            private TextView startingTimeText;    // 开始时间
	@ViewInject(R.id.tv_up_to_the_time)           private TextView upToTimeText;        // 截止时间
	private DateTimeDialog dateTimeDialog;      // 日期选择对话框
	private View clickedView;                   // 当前被点击的控件
	/**
	 * Null until it is picked or bound from a detail with a positive value. onResetState sends 0
	 * while it is null.
	 */
	private Date startDate; // 开始日期
	private Date abortDate; // 截止日期
	/**
	 * Kept from bindDetail so that edit mode can send its id.
	 */
	private ExpensesDetail expensesDetail;

	// ------------------------------------------Fragment----------------------------------------
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_externa_labor_service_fee, container, false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		dateTimeDialog = new DateTimeDialog(getBaseActivity());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		// Date and time are both picked, matching the minute format used to show them.
		dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE_TIME);
		// 限制报销单编辑
		serviceProviderLayout.setClickable(isEditable());
		// Each field is clickable only while the form is editable.
		hostUnitLayout.setClickable(isEditable());
		startingTimeLayout.setClickable(isEditable());
		upToTimeLayout.setClickable(isEditable());
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		dateTimeDialog.setOnDateTimeSetListener(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled dialogs and results without data leave the fields unchanged.
		if (resultCode == Activity.RESULT_OK && data != null) {
			String result;
			switch (requestCode) {
				case 1:
					result = getResultText(data);
					serviceProviderText.setText(result);
					break;
				case 2:
					result = getResultText(data);
					hostUnitText.setText(result);
					break;
			}
		}
	}

	// ------------------------------------------CostFormFragment----------------------------------------

	@Override
	public void bindDetail(ExpensesDetail expesnesDetail) {
		super.bindDetail(expesnesDetail);
		this.expensesDetail = expesnesDetail;
		// A value of 0 or less leaves the date null and its text as it was.
		long startValue = expesnesDetail.getStartDate();
		long abortValue = expesnesDetail.getAbortDate();
		if (startValue > 0) {
			startDate = new Date(startValue);
			startingTimeText.setText(CommonConfig.minuteFormat.format(startDate));
		}
		if (abortValue > 0) {
			abortDate = new Date(abortValue);
			upToTimeText.setText(CommonConfig.minuteFormat.format(abortDate));
		}
		serviceProviderText.setText(expesnesDetail.getSfServiceProvidingMan());
		hostUnitText.setText(expesnesDetail.getSfServiceInCompany());
	}

	@Override
	public void handleClick(View v) {
		super.handleClick(v);
		// The clicked view is remembered because the date dialog is shared by both time fields,
		// and onDateSet uses it to decide which one to fill.
		this.clickedView = v;
		switch (v.getId()) {
			case R.id.ll_starting_time:
				dateTimeDialog.setTitle(R.string.title_choose_starting_time);
				dateTimeDialog.setSelectedDate(startDate);
				dateTimeDialog.show();
				break;
			case R.id.ll_up_to_the_time:
				dateTimeDialog.setTitle(R.string.title_choose_up_to_time);
				// Example: with a start chosen and no end yet, the end picker opens at the start
				// date; otherwise it opens at abortDate, which may be null.
				if (abortDate == null && startDate != null) {
					dateTimeDialog.setSelectedDate(startDate);
				} else {
					dateTimeDialog.setSelectedDate(abortDate);
				}
				dateTimeDialog.show();
				break;
			case R.id.ll_service_provider:
				showDialogWithIcon(R.string.title_service_provider, R.string.hint_please_input_service_provider,
						getTrimmedText(serviceProviderText), null, 10, 1);
				break;
			case R.id.ll_host_unit:
				showDialog(R.string.title_host_unit, R.string.hint_please_input_host_unit,
						getTrimmedText(hostUnitText), null, 2);
				break;
		}
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date endDate, String dateString, String endDateString) {
		// clickedView was set by handleClick before the dialog was shown.
		switch (clickedView.getId()) {
			case R.id.ll_starting_time:
				startDate = date;
				startingTimeText.setText(CommonConfig.minuteFormat.format(date));
				break;
			case R.id.ll_up_to_the_time:
				abortDate = date;
				upToTimeText.setText(CommonConfig.minuteFormat.format(date));
				break;
		}
	}

	@Override
	public void onResetState() {
		super.onResetState();
		String serviceProvider = getTrimmedText(serviceProviderText);
		String hostUnit = getTrimmedText(hostUnitText);
		showProgress(getBaseActivity()).show();
		// Example: with only a start chosen, the request carries the start in milliseconds and an
		// end of 0.
		long startTime = 0;
		long endTime = 0;
		if (startDate != null) {
			startTime = startDate.getTime();
		}
		if (abortDate != null) {
			endTime = abortDate.getTime();
		}
		// CREATE sends no id. EDIT sends the id of the detail given to bindDetail, so bindDetail
		// must have run first.
		if (getMode() == CostFormFragment.CostMode.CREATE) {
			BusinessApi.getInstance(getBaseActivity()).submitService(buildRequestJson(), serviceProvider,
					startTime, endTime, hostUnit, createExpensesListCallback());
		} else if (getMode() == CostFormFragment.CostMode.EDIT) {
			BusinessApi.getInstance(getBaseActivity()).submitService(buildRequestJson(),
					expensesDetail.getId(), serviceProvider, startTime, endTime,
					hostUnit, createExpensesListCallback());
		}

	}

	@Override
	public void checkAmount() {
		super.checkAmount();
		String servicePrivider = getTrimmedText(serviceProviderText);
		// Shows the hint as a toast only; canSubmit is what actually blocks submitting without a
		// provider.
		if (TextUtils.isEmpty(servicePrivider)) {
			showToast(R.string.hint_please_input_service_provider);
		}
	}

	@Override
	public boolean canSubmit() {
		String serviceProvider = getTrimmedText(serviceProviderText);
		String hostUnit = getTrimmedText(hostUnitText);
		// Besides the base checks, only a non-empty service provider is required.
		return super.canSubmit() && !TextUtils.isEmpty(serviceProvider);
	}

	@Override
	public boolean isValidationEnabled() {
		// Equal times are rejected too: a start of 10:00 and an end of 10:00 fail. If either date
		// is missing, the decision is left to the base class.
		if (startDate != null && abortDate != null
				&& startDate.getTime() >= abortDate.getTime()) {
			showToast(R.string.toast_starting_time_max_up_to_time);
			return false;
		}
		return super.isValidationEnabled();
	}

	@Override
	public void onAmountUpdated(double invoiceAmount, double standardAmount, Currency currency) {
		super.onAmountUpdated(invoiceAmount, standardAmount, currency);
		// 更新是否超标提示
		boolean overStandard = standardAmount != 0 && invoiceAmount > standardAmount;
		setOverStandard(overStandard);
	}

}
