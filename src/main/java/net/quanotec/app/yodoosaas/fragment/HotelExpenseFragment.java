/*
 * Edits a hotel expense entry: travel city, hotel name, check-in and check-out date-times, whether
 * the guest is company staff, and the number of nights. One DateTimeDialog serves both dates, so
 * handleClick stores the clicked row in currentView and onDateSet uses it to pick the target
 * field. Text entries and the city picker return through onActivityResult under request codes
 * 65530, 65531 and 65528. The per-night standard, cached total and day count feed onAmountUpdated,
 * which flags over-standard only for company staff. canSubmit, checkAmount and isValidationEnabled
 * gate submission, and onResetState posts the form with BusinessApi.submitHotel, adding the detail
 * id in EDIT mode.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.app.Dialog;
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

import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.StaffChoiceDialog;

public class HotelExpenseFragment extends CostFormFragment implements CommonAddressDialog.AddressSelectListener,
		DateTimeDialog.OnDateTimeSetListener, StaffChoiceDialog.ChoiceListener {

	@ViewInject(R.id.ll_travel_sites)
	private View travelSitesLayout;
	@ViewInject(R.id.tv_travel_sites)
	private TextView travelSitesText;
	@ViewInject(R.id.ll_hotel_name)
	private View hotelNameLayout;
	@ViewInject(R.id.tv_hotel_name)
	private TextView hotelNameText;
	@ViewInject(R.id.ll_check_in_time)
	private View checkInLayout;
	@ViewInject(R.id.tv_check_in_time)
	private TextView checkInText;
	@ViewInject(R.id.ll_check_out_time)
	private View checkOutLayout;
	@ViewInject(R.id.tv_check_out_time)
	private TextView checkOutText;
	@ViewInject(R.id.ll_is_company_staff)
	private View companyStaffLayout;
	@ViewInject(R.id.tv_is_company_staff)
	private TextView companyStaffText;
	@ViewInject(R.id.ll_days_of_accommodation)
	private View accommodationDaysLayout;
	@ViewInject(R.id.tv_days_of_accommodation)
	private TextView daysText;

	/**
	 * Set by bindDetail; onResetState reads its id in EDIT mode.
	 */
	private ExpensesDetail detail;
	private Date checkInDate, checkOutDate;
	/**
	 * Last clicked row; onDateSet reads its id so that a picked date goes to whichever date row
	 * opened the shared dialog.
	 */
	private View currentView;
	/**
	 * Starts true, and initListener applies it to the label and the amount check through onChoose.
	 */
	private boolean isCompanyStaff = true;
	private StaffChoiceDialog companyStaffDialog;
	/**
	 * City code sent with the submission. It is set by the city picker, the address dialog or
	 * bindDetail, and canSubmit requires it.
	 */
	private String travelSiteCode;
	private CommonAddressDialog commonAddressDialog;
	/**
	 * Per-night limit last passed to onAmountUpdated, kept with total so that a changed city, day
	 * count or staff choice can re-run the check.
	 */
	private double standard;
	private double total;
	private DateTimeDialog dateTimeDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_hotel_expense, container, false);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		dateTimeDialog = new DateTimeDialog(getBaseActivity());
		companyStaffDialog = new StaffChoiceDialog(getBaseActivity());
		commonAddressDialog = new CommonAddressDialog(getBaseActivity());
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		// Uses the dialogs built in initData, so that method must have run first.
		dateTimeDialog.setType(DateTimeDialog.DateTimeType.DATE_TIME);
		travelSitesLayout.setClickable(isEditable());
		hotelNameLayout.setClickable(isEditable());
		checkInLayout.setClickable(isEditable());
		checkOutLayout.setClickable(isEditable());
		companyStaffLayout.setClickable(isEditable());
		accommodationDaysLayout.setClickable(isEditable());
		// Pushes the current staff flag to the label and runs the first amount check with the
		// cached total.
		onChoose(isCompanyStaff);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		dateTimeDialog.setOnDateTimeSetListener(HotelExpenseFragment.this);
		companyStaffDialog.setListener(this);
		commonAddressDialog.setAddressListener(this);
	}

	@Override
	public void handleClick(View v) {
		super.handleClick(v);
		currentView = v;
		switch (v.getId()) {
		case R.id.ll_travel_sites:
			openActivity(ChooseCityActivity.class, 65528);
			break;
		case R.id.ll_hotel_name:
			showDialog(R.string.title_hotel_name, R.string.hint_please_input_hotel_name, getTrimmedText(hotelNameText),
					null, 65530);
			break;
		case R.id.ll_check_in_time:
			dateTimeDialog.setTitle(R.string.title_choose_check_in_time);
			dateTimeDialog.setDate(checkInDate);
			dateTimeDialog.show();
			break;
		case R.id.ll_check_out_time:
			dateTimeDialog.setTitle(R.string.title_choose_check_out_time);
			// With no check-out chosen yet, the picker opens at the check-in time as a starting
			// point. Otherwise it shows the check-out date, which may still be null.
			if (checkOutDate == null && checkInDate != null) {
				dateTimeDialog.setDate(checkInDate);
			} else {
				dateTimeDialog.setDate(checkOutDate);
			}
			dateTimeDialog.show();
			break;
		case R.id.ll_is_company_staff:
			companyStaffDialog.show();
			break;
		case R.id.ll_days_of_accommodation:
			showDialog(R.string.title_days_of_accommodation, R.string.hint_please_input_days_of_accommodation,
					getTrimmedText(daysText), InputType.TYPE_CLASS_NUMBER, 65531);
			break;
		}
	}

	@Override
	public void onDateSet(DatePicker datePicker, Date date, Date date1, String command, String msg) {
		// Both dates come from the same dialog, so the row saved in handleClick decides which
		// field receives the value; any other row ignores it.
		switch (currentView.getId()) {
		case R.id.ll_check_in_time:
			checkInDate = date;
			checkInText.setText(CommonConfig.minuteFormat.format(date));
			break;
		case R.id.ll_check_out_time:
			checkOutDate = date;
			checkOutText.setText(CommonConfig.minuteFormat.format(date));
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Null data returns before the result code is even checked.
		if (data == null) {
			return;
		}
		if (resultCode == Activity.RESULT_OK) {
			String resultText = null;
			switch (requestCode) {
			case 65530:
				resultText = getResultText(data);
				hotelNameText.setText(resultText);
				break;
			case 65528:
				// The city picker returns the display name, code and a serialized CitySortModel
				// under the keys "name", "code" and "city"; the model's category id yields the new
				// standard.
				String cityName = data.getStringExtra("name");
				travelSiteCode = data.getStringExtra("code");
				travelSitesText.setText(cityName);
				// 计算标准
				CitySortModel city = (CitySortModel) data.getSerializableExtra("city");
				standard = computeStandard(city.getCategoryId());
				// 判断是否超标
				onAmountUpdated(total, standard, null);
				break;
			case 65531:
				resultText = getResultText(data);
				// Zero nights is rejected with a toast and the old value kept. Empty text is
				// accepted and later blocks canSubmit.
				if (!TextUtils.isEmpty(resultText) && Double.valueOf(resultText) == 0) {
					showToast(R.string.toast_stay_days_0_error);
					return;
				}
				daysText.setText(resultText);
				onAmountUpdated(total, standard, null);
				break;
			}
		}
	}

	@Override
	public void bindDetail(ExpensesDetail expensesDetail) {
		super.bindDetail(expensesDetail);
		detail = expensesDetail;
		ExpensesController controller = ExpensesController.getInstance(getBaseActivity());
		// Cleared first so that a detail with no address code leaves no stale city name.
		travelSitesText.setText(null);
		// The stored code holds the city code before the first comma and, when present, a label
		// after it. A city found locally by that code then replaces the label with its temporary
		// or regular name, as NetworkUtil.shouldShowTempName decides.
		String htBusinessAddressCode = expensesDetail.getHtBusinessAddressCode();
		if (!TextUtils.isEmpty(htBusinessAddressCode)) {
			String[] cityArry = htBusinessAddressCode.split(",");
			travelSiteCode = cityArry[0];
			if (cityArry.length > 1) {
				travelSitesText.setText(cityArry[1]);
			}
			CitySortModel city = controller.getCity(travelSiteCode);
			if (city != null) {
				if (NetworkUtil.shouldShowTempName(getActivity())) {
					travelSitesText.setText(city.getTempName());
				} else {
					travelSitesText.setText(city.getName());
				}
				computeStandard(city.getCategoryId());
			}
		}

		long checkIn = expensesDetail.getHtCheckInTime();
		long checkOut = expensesDetail.getHtCheckOutTime();
		// Times of zero or less mean unset, leaving that date and its label unchanged.
		if (checkIn > 0) {
			checkInDate = new Date(checkIn);
			checkInText.setText(CommonConfig.minuteFormat.format(checkInDate));
		}
		if (checkOut > 0) {
			checkOutDate = new Date(checkOut);
			checkOutText.setText(CommonConfig.minuteFormat.format(checkOutDate));
		}
		isCompanyStaff = expensesDetail.isHtEmployee();
		hotelNameText.setText(expensesDetail.getHtHotelName());
		companyStaffText
				.setText(isCompanyStaff ? R.string.btn_yes : R.string.btn_no);
		daysText.setText(String.valueOf(expensesDetail.getHtDays()));
		// Non-staff stays carry no standard, so it is cleared.
		if (!isCompanyStaff) {
			clearStandard();
		}

	}

	@Override
	public void onChoose(boolean isYes) {
		isCompanyStaff = isYes;
		companyStaffText.setText(isCompanyStaff ? R.string.btn_yes : R.string.btn_no);
		// Re-runs the check with getStandardAmountNow() and the cached total, so switching the
		// staff choice updates the flag at once.
		onAmountUpdated(total, getStandardAmountNow(), null);
	}

	@Override
	public void onAddressSelected(Dialog dialog, String command) {
		// Reacts only to its own address dialog, taking the code, name and category level from the
		// selected city.
		if (dialog == commonAddressDialog) {
			City city = commonAddressDialog.getSelectedCity();
			travelSiteCode = city.getCode();
			travelSitesText.setText(city.getCityName());
			computeStandard(city.getCategoryLevel());
		}

	}

	@Override
	public boolean canSubmit() {
		String sites = getTrimmedText(travelSitesText);
		String hotelName = getTrimmedText(hotelNameText);
		String checkIn = getTrimmedText(checkInText);
		String checkOut = getTrimmedText(checkOutText);
		String staff = getTrimmedText(companyStaffText);
		String days = getTrimmedText(daysText);
		// Filled labels alone are not enough: travelSiteCode and both Date fields must be set as
		// well, because onResetState and isValidationEnabled read them directly.
		return super.canSubmit() && !TextUtils.isEmpty(sites) && !TextUtils.isEmpty(checkIn)
				&& !TextUtils.isEmpty(checkOut) && !TextUtils.isEmpty(staff) && !TextUtils.isEmpty(days)
				&& !TextUtils.isEmpty(travelSiteCode) && checkInDate != null && checkOutDate != null;
	}

	@Override
	public void onResetState() {
		super.onResetState();
		String hotelName = getTrimmedText(hotelNameText);
		String days = getTrimmedText(daysText);
		// Dereferences both dates; canSubmit requires them to be non-null.
		long checkIn = checkInDate.getTime();
		long checkOut = checkOutDate.getTime();
		showProgress(getBaseActivity()).show();
		// Only CREATE and EDIT submit; EDIT adds the existing detail id. The days value is sent as
		// the trimmed label text.
		if (getMode() == CostMode.CREATE) {
			BusinessApi.getInstance(getBaseActivity()).submitHotel(buildRequestJson(), checkIn, travelSiteCode,
					checkOut, days, isCompanyStaff, hotelName, createExpensesListCallback());
		} else if (getMode() == CostMode.EDIT) {
			BusinessApi.getInstance(getBaseActivity()).submitHotel(buildRequestJson(), detail.getId(),
					checkIn, travelSiteCode, checkOut, days, isCompanyStaff, hotelName, createExpensesListCallback());
		}

	}

	@Override
	public void checkAmount() {
		super.checkAmount();
		String sites = getTrimmedText(travelSitesText);
		String hotelName = getTrimmedText(hotelNameText);
		String checkIn = getTrimmedText(checkInText);
		String checkOut = getTrimmedText(checkOutText);
		String staff = getTrimmedText(companyStaffText);
		String days = getTrimmedText(daysText);
		// Toasts only the first failing condition, checked in this order.
		if (TextUtils.isEmpty(sites)) {
			showToast(R.string.toast_please_choose_travel_city);
		} else if (TextUtils.isEmpty(checkIn)) {
			showToast(R.string.toast_please_choose_check_in_time);
		} else if (TextUtils.isEmpty(checkOut)) {
			showToast(R.string.toast_please_choose_check_out_time);
		} else if (TextUtils.isEmpty(staff)) {
			showToast(R.string.toast_please_choose_is_company_staff);
		} else if (TextUtils.isEmpty(days)) {
			showToast(R.string.toast_please_set_days_of_accommodation);
		} else if (TextUtils.isEmpty(travelSiteCode)) {
			showToast(R.string.toast_please_choose_travel_sites);
		} else if (checkInDate == null) {
			showToast(R.string.toast_please_choose_check_in_time);
		} else if (checkOutDate == null) {
			showToast(R.string.toast_please_choose_check_out_time);
		}
	}

	@Override
	public boolean isValidationEnabled() {
		// Check-out must be strictly after check-in; equal times fail as well.
		if (checkInDate.getTime() >= checkOutDate.getTime()) {
			showToast(R.string.toast_check_in_time_max_end_time);
			return false;
		}
		String origintext = getTrimmedText(daysText);
		double stayDay = 0;
		if (!TextUtils.isEmpty(origintext)) {
			// Double.valueOf throws on non-numeric text; the days dialog uses a number input type.
			stayDay = Double.valueOf(origintext);
		}
		// The entered nights may not exceed the span that NetworkUtil.getDaysBetween gives for the
		// two dates. If it returns 2, entering 3 fails and entering 2 passes.
		if (stayDay > NetworkUtil.getDaysBetween(checkInDate, checkOutDate)) {
			showToast(R.string.toast_stay_days_error);
			return false;
		}
		return super.isValidationEnabled();
	}

	@Override
	public void onAmountUpdated(double totalAmount, double unitLimit, Currency currency) {
		super.onAmountUpdated(totalAmount, unitLimit, currency);
		this.standard = unitLimit;
		this.total = totalAmount;
		String origintext = getTrimmedText(daysText);
		double amount = 0;
		if (!TextUtils.isEmpty(origintext)) {
			amount = Double.valueOf(origintext);
		}
		setRateLimit(amount);
		// Flags over standard only for company staff whose nightly cost exceeds the limit: a total
		// of 900 over 3 days is 300, above a standard of 250. A zero limit or day count
		// short-circuits before the division runs.
		boolean isOverStandard = (isCompanyStaff && unitLimit != 0 && amount != 0 && totalAmount / amount > unitLimit);
		setOverStandard(isOverStandard);
		// Non-staff entries have their standard cleared after every update, so it never shows for
		// them.
		if (!isCompanyStaff) {
			clearStandard();
		}
	}

}
