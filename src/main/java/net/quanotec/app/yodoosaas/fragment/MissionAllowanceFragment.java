/*
 * Edits one travel-stay allowance expense on top of CostFormFragment. The form holds departure and
 * return dates, a departure city, a stay city, a number of days and an optional deduction. Picking
 * the stay city feeds its category into computeStandard, and onStandardUpdated stores the result
 * as the daily allowance. Days times daily allowance becomes the amount, onConfirm subtracts the
 * deduction, and onAmountUpdated flags amounts above the rate. checkAmount and canSubmit look for
 * missing fields, isValidationEnabled checks ranges, and onResetState sends the form through
 * BusinessApi.submitBusinessStay in create or edit mode.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.CurrencyCache;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * 差旅住宿补助Fragment
 */
public class MissionAllowanceFragment extends CostFormFragment implements
        CommonAddressDialog.AddressSelectListener, DateTimeDialog.OnDateTimeSetListener,
        CurrencyAmountDialog.OnAmountConfirmListener {
    /**
     * Becomes true when the standard is positive. It then shows the deduction row, and canSubmit
     * requires a non-negative deduction.
     */
    private boolean hasDeductible;
    /**
     * The daily allowance is written both by onStandardUpdated and from the rate passed to
     * onAmountUpdated. totalAmount is only the last amount passed to onAmountUpdated.
     */
    private double dailyAllowance, totalAmount; // 单日津贴、总金额
    @ViewInject(R.id.ll_departure_time)
    private View departureTimeLayout;
    @ViewInject(R.id.ll_return_time)
    private View returnTimeLayout;
    @ViewInject(R.id.ll_departure_city)
    private View departureCityLayout;
    @ViewInject(R.id.ll_travel_city)
    private View travelCityLayout;
    @ViewInject(R.id.ll_travel_days)
    private View travelDaysLayout;
    @ViewInject(R.id.ll_deductible_amount)
    private View deductibleAmountLayout;
    @ViewInject(R.id.tv_departure_time)
    private TextView departureTimeText;
    @ViewInject(R.id.tv_return_time)
    private TextView returnTimeText;
    @ViewInject(R.id.tv_departure_city)
    private TextView departureCityText;
    @ViewInject(R.id.tv_travel_city)
    private TextView travelCityText;
    @ViewInject(R.id.tv_travel_days)
    private TextView travelDaysText;
    @ViewInject(R.id.tv_deductible_amount)
    private TextView deductibleAmountText;
    /**
     * Remembers which layout opened the shared date dialog, so onDateSet knows whether to
     * fill departure or return.
     */
    private View clickedView;
    @ViewInject(R.id.iv_line)
    private View lineView;
    private DateTimeDialog dateTimeDialog;
    private CurrencyAmountDialog amountInputDialog;
    /**
     * Null until bound from a detail or picked in the dialog; checkAmount and canSubmit report a
     * missing date.
     */
    private Date departureDate, returnDate; // 出发、返回时间Date
    /**
     * These codes are what gets submitted. In bindDetail they come from the part of the stored
     * value before the first comma.
     */
    private String departureCityCode, travelCityCode; // 出发、住宿城市Code
    /**
     * onConfirm subtracts this from days times allowance. onAmountChanged resets it to 0, and
     * submission sends it as is.
     */
    private double deductibleAmount; // 扣除补助额
    private ExpensesDetail expensesDetail;
    private CommonAddressDialog departureCityDialog, travelCityDialog;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_missionallowance, container,
                false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        amountInputDialog = new CurrencyAmountDialog(getBaseActivity());
        departureCityDialog = new CommonAddressDialog(getBaseActivity());
        travelCityDialog = new CommonAddressDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        dateTimeDialog.setType(DateTimeDialog.DateTimeType.DATE);
        departureTimeLayout.setClickable(isEditable());
        returnTimeLayout.setClickable(isEditable());
        departureCityLayout.setClickable(isEditable());
        travelCityLayout.setClickable(isEditable());
        travelDaysLayout.setClickable(isEditable());
        deductibleAmountLayout.setClickable(isEditable());
        amountInputDialog.setListVisible(false);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        dateTimeDialog.setOnDateTimeSetListener(this);
        amountInputDialog.setOnAmountConfirmListener(this);
        departureCityDialog.setAddressListener(this);
        travelCityDialog.setAddressListener(this);
    }

    /**
     * Keeps the standard as the daily allowance. A standard of 0 hides the deduction row and its
     * divider line, so canSubmit then skips the deduction check.
     */
    @Override
    public void onStandardUpdated(double standard) {
        super.onStandardUpdated(standard);
        this.dailyAllowance = standard;
        hasDeductible = standard > 0;
        deductibleAmountLayout.setVisibility(hasDeductible ? View.VISIBLE
                : View.GONE);
        lineView.setVisibility(hasDeductible ? View.VISIBLE : View.GONE);
    }

    /**
     * Request codes 3, 4 and 5 are the ones handleClick uses for departure city, stay city and
     * travel days.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 3: // 出发城市
                    String depart = data.getStringExtra("name");
                    departureCityCode = data.getStringExtra("code");
                    departureCityText.setText(depart);
                    break;
                case 4: // 住宿城市
                    String travel = data.getStringExtra("name");
                    travelCityCode = data.getStringExtra("code");
                    travelCityText.setText(travel);

                    // The stay city's category sets the new standard before the amount is
                    // recomputed, so the product below uses the new city's allowance.
                    CitySortModel city = (CitySortModel) data.getSerializableExtra("city");
                    onStandardUpdated(computeStandard(city.getCategoryId()));
                    String days = getTrimmedText(travelDaysText);
                    // Example: 3 days at 200 sets the amount to 600. onConfirm then reapplies the
                    // current deduction, so a deduction of 100 leaves 500.
                    if (!TextUtils.isEmpty(days) && dailyAllowance != 0) {
                        super.setAmount((double) Double.parseDouble(days)
                                * dailyAllowance);
                        onConfirm(getCurrency(), deductibleAmount);
                    }
                    break;
                case 5: // 出差天数
                    String result = getResultText(data);
                    // A value that parses to zero, such as 0, is rejected with a toast, and the
                    // previous day count stays on screen.
                    if (!TextUtils.isEmpty(result)
                            && Double.valueOf(result) == 0) {
                        showToast(R.string.toast_travel_days_0_error);
                        return;
                    }
                    travelDaysText.setText(result);
                    if (!TextUtils.isEmpty(result) && dailyAllowance != 0) {
                        super.setAmount((double) Double.parseDouble(result)
                                * dailyAllowance);
                        onConfirm(getCurrency(), deductibleAmount);
                    }
                    // Re-runs the over-standard check with the new day count, using the last
                    // amount and rate that onAmountUpdated received.
                    onAmountUpdated(totalAmount, dailyAllowance, null);
                    break;
            }
        }
    }

    /**
     * Fills the form from a saved detail. Each stored city field holds a code, optionally followed
     * by a comma and a display name.
     */
    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        this.expensesDetail = detail;
        departureDate = new Date(detail.getStartDate());
        returnDate = new Date(detail.getAbortDate());
        deductibleAmount = detail.getBsDeductAmount();

        ExpensesController controller = ExpensesController
                .getInstance(getBaseActivity());
        departureCityText.setText(null);
        String depart = detail.getBsStartCityCode();
        if (!TextUtils.isEmpty(depart)) {
            // Example: "C1,Name" gives code C1 and shows Name. If the controller knows C1, its
            // cached name replaces that text, chosen between two names by NetworkUtil.isChinese.
            String[] departure = depart.split(",");
            departureCityCode = departure[0];
            if (departure.length > 1) {
                departureCityText.setText(departure[1]);
            }

            CitySortModel cityModel = controller.getCity(departureCityCode);
            if (cityModel != null) {
                departureCityText.setText(NetworkUtil
                        .isChinese(getBaseActivity()) ? cityModel.getTempName()
                        : cityModel.getName());
                computeStandard(cityModel.getCategoryId());
            }
        }

        travelCityText.setText(null);
        String travel = detail.getBsBusinessCityCode();
        if (!TextUtils.isEmpty(travel)) {
            String[] travelCity = travel.split(",");
            travelCityCode = travelCity[0];
            if (travelCity.length > 1) {
                travelCityText.setText(travelCity[1]);
            }

            CitySortModel cityModel = controller.getCity(travelCityCode);
            if (cityModel != null) {
                travelCityText.setText(NetworkUtil
                        .isChinese(getBaseActivity()) ? cityModel.getTempName()
                        : cityModel.getName());
                computeStandard(cityModel.getCategoryId());
            }
        }

        departureTimeText
                .setText(CommonConfig.dateFormat.format(departureDate));
        returnTimeText.setText(CommonConfig.dateFormat.format(returnDate));
        travelDaysText.setText(String.valueOf(detail.getBsBusinessDays()));

        // The deduction is shown only after the currency is resolved by callback, since
        // showDeductibleAmount appends the currency code. On failure the field is left as it was.
        int currencyId = detail.getCurrency();
        CurrencyCache.getInstance(getBaseActivity()).getCurrencyById(
                currencyId, new HttpRequest.ResponseCallback<Currency>() {
                    @Override
                    public void onSuccess(Currency data) {
                        showDeductibleAmount(data, deductibleAmount);
                    }

                    @Override
                    public void onFailure(int errorNo, String strMsg) {
                    }
                });
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before the switch so that onDateSet can tell which date the shared dialog was
        // opened for.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_departure_time:
                dateTimeDialog
                        .setTitle(R.string.title_choose_departure_time);
                dateTimeDialog.setDate(departureDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_return_time:
                dateTimeDialog.setTitle(R.string.title_choose_return_time);
                // With no return date yet, the picker opens at the departure date.
                if (returnDate == null && departureDate != null) {
                    dateTimeDialog.setDate(departureDate);
                } else {
                    dateTimeDialog.setDate(returnDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_departure_city:
                openActivity(ChooseCityActivity.class, 3);
                break;
            case R.id.ll_travel_city:
                openActivity(ChooseCityActivity.class, 4);
                break;
            case R.id.ll_travel_days:
                showDialog(R.string.title_travel_days,
                        R.string.hint_please_input_travel_days,
                        getTrimmedText(travelDaysText), InputType.TYPE_CLASS_NUMBER,
                        5);
                break;
            // The deduction dialog is locked to the form's current currency with its list
            // disabled, so a currency has to be set first.
            case R.id.ll_deductible_amount:
                if (getCurrency() == null) {
                    showToast(R.string.toast_please_first_set_total_amount);
                    return;
                }
                amountInputDialog.setAmount(deductibleAmount);
                amountInputDialog.setSelectedCurrency(getCurrency());
                amountInputDialog.setListEnabled(false);
                amountInputDialog.showAtView(v);
                break;
        }
    }

    /**
     * Only the stay city changes the standard, here from the city's category level. The departure
     * city just records its code and name.
     */
    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        if (dialog == departureCityDialog) {
            City city = departureCityDialog.getSelectedCity();
            departureCityCode = city.getCode();
            departureCityText.setText(city.getCityName());
        } else if (dialog == travelCityDialog) {
            City city = travelCityDialog.getSelectedCity();
            travelCityCode = city.getCode();
            travelCityText.setText(city.getCityName());
            onStandardUpdated(computeStandard(city.getCategoryLevel()));
        }
    }

    /**
     * Writes the picked date to the field chosen by clickedView. Whether departure comes before
     * return is checked later, in isValidationEnabled.
     */
    @Override
    public void onDateSet(DatePicker v, Date date, Date startDate,
                               String d, String t) {
        switch (clickedView.getId()) {
            case R.id.ll_departure_time:
                departureDate = date;
                departureTimeText.setText(CommonConfig.dateFormat.format(date));
                break;
            case R.id.ll_return_time:
                returnDate = date;
                returnTimeText.setText(CommonConfig.dateFormat.format(date));
                break;
        }
    }

    /**
     * Dates are sent as epoch milliseconds and the days text is sent as entered. Edit mode also
     * passes the id of the detail bound earlier.
     */
    @Override
    public void onResetState() {
        super.onResetState();
        String days = getTrimmedText(travelDaysText);
        showProgress(getBaseActivity()).show();
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitBusinessStay(
                    buildRequestJson(), departureDate.getTime(),
                    returnDate.getTime(), departureCityCode, travelCityCode,
                    days, deductibleAmount, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitBusinessStay(
                    buildRequestJson(), expensesDetail.getId(),
                    departureDate.getTime(), returnDate.getTime(),
                    departureCityCode, travelCityCode, days, deductibleAmount,
                    createExpensesListCallback());
        }
    }

    /**
     * Shows a toast for only the first missing item, in this order. These are the same conditions
     * canSubmit tests. Neither method requires a departure city.
     */
    @Override
    public void checkAmount() {
        super.checkAmount();
        String days = getTrimmedText(travelDaysText);
        if (departureDate == null) {
            showToast(R.string.toast_please_choose_departure_time);
        } else if (returnDate == null) {
            showToast(R.string.toast_please_choose_return_time);
        } else if (TextUtils.isEmpty(travelCityCode)) {
            showToast(R.string.toast_please_choose_travel_city);
        } else if (TextUtils.isEmpty(days)) {
            showToast(R.string.toast_please_set_travel_days);
        } else if (hasDeductible && deductibleAmount < 0) {
            showToast(R.string.toast_please_choose_deductible_amount);
        }
    }

    /**
     * Adds this form's required fields to the parent's checks. The deduction has to be
     * non-negative only when a positive standard was set.
     */
    @Override
    public boolean canSubmit() {
        String days = getTrimmedText(travelDaysText);
        return super.canSubmit()
                && departureDate != null
                && returnDate != null
                && !TextUtils.isEmpty(travelCityCode)
                && !TextUtils.isEmpty(days)
                && (hasDeductible ? deductibleAmount >= 0 : true);
    }

    /**
     * Used by the amount dialog and after the days or stay city change. The gross is days times
     * daily allowance when both are non-zero; otherwise it is the current amount.
     */
    @Override
    public void onConfirm(Currency currency, double amount) {
        double totalAmount = getAmount();
        String days = getTrimmedText(travelDaysText);
        double daysNo = 0;
        if (TextUtils.isEmpty(days)) {
            daysNo = 0;
        } else {
            daysNo = Double.valueOf(days);
        }
        if (dailyAllowance != 0 && daysNo != 0) {
            totalAmount = daysNo * dailyAllowance;
        }

        // Example: with a gross of 600, a deduction of 600 resets the deduction to 0, shows a
        // toast and keeps the amount at 600. A deduction of 150 sets the amount to 450.
        if (amount >= totalAmount) { // 扣除补助额大等于总额
            deductibleAmount = 0;
            showDeductibleAmount(currency, 0);
            showToast(R.string.toast_deductible_amount_greater_than_amount);
        } else {
            deductibleAmount = amount;
            showDeductibleAmount(currency, amount);
        }
        super.setAmount(totalAmount - deductibleAmount);
    }

    /**
     * Checks in order: a non-zero amount not below the deduction, departure not after return, and
     * days not more than NetworkUtil.daysBetween. For example, 5 days between dates that give 3
     * fails. Only if all pass does it defer to super.
     */
    @Override
    public boolean isValidationEnabled() {
        double totalAmount = getAmount();
        if (totalAmount == 0 || totalAmount < deductibleAmount) {
            showToast(R.string.toast_amount_min_0);
        } else if (departureDate.getTime() > returnDate.getTime()) {
            showToast(R.string.toast_departure_time_max_end_time);
        } else {
            String travelDays = getTrimmedText(travelDaysText);
            double travelDaysNo = 0;
            if (!TextUtils.isEmpty(travelDays)) {
                travelDaysNo = Double.valueOf(travelDays);
            }
            if (travelDaysNo > NetworkUtil.daysBetween(departureDate,
                    returnDate)) {
                showToast(R.string.toast_travel_days_error);
            } else {
                return super.isValidationEnabled();
            }
        }
        return false;
    }

    /**
     * Example: an amount of 700 over 3 days at rate 200 is 233.3 per day, above 200, so it is
     * marked over standard. A day count or rate of 0 never marks it. The day count is also passed
     * to setRateLimit.
     */
    @Override
    public void onAmountUpdated(double amount, double rate, Currency currency) {
        super.onAmountUpdated(amount, rate, currency);
        dailyAllowance = rate;
        totalAmount = amount;
        String days = getTrimmedText(travelDaysText);
        double daysNo = 0;
        if (!TextUtils.isEmpty(days)) {
            daysNo = Double.valueOf(days);
        }
        setRateLimit(daysNo);
        setOverStandard(rate != 0 && daysNo != 0 && (totalAmount / daysNo) > rate);
    }

    /**
     * Any change of amount clears the deduction, so it has to be entered again against the new
     * total.
     */
    @Override
    public void onAmountChanged() {
        super.onAmountChanged();
        deductibleAmount = 0;
        showDeductibleAmount(getCurrency(), deductibleAmount);
    }

    /**
     * Zero clears the text. Otherwise the formatted amount is coloured and followed by a space and
     * the currency code, so the currency must be non-null in that case.
     */
    private void showDeductibleAmount(Currency currency, double amount) {
        if (amount == 0) {
            deductibleAmountText.setText(null);
        } else {
            String a = CommonConfig.amountFormat.format(amount);
            SpannableString deductible = new SpannableString(a);
            deductible.setSpan(new ForegroundColorSpan(0xffed68e9), 0, a.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            deductibleAmountText.setText(deductible);
            deductibleAmountText.append(" " + currency.getCode());
        }
    }
}
