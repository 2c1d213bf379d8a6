/*
 * Edits a working meal allowance expense on top of CostFormFragment's cost form: start and end
 * dates, a meal count, and a per-meal allowance with currency. Row clicks open a date dialog, a
 * numeric input dialog or a currency amount dialog, and their callbacks write the values back into
 * fields and text views. The form amount is set to meal count times either the meal standard or
 * the entered allowance, and onAmountUpdated flags the expense as over standard when the average
 * per meal exceeds the standard. onResetState submits everything in CREATE or EDIT mode.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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
import net.quanotec.app.yodoosaas.view.CurrencyAmountDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

public class WorkingMealAllowanceFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener, CurrencyAmountDialog.OnAmountConfirmListener {

    @ViewInject(R.id.ll_starting_time)
    private View startingTimeLayout;
    @ViewInject(R.id.ll_up_to_the_time)
    private View upToTimeLayout;
    @ViewInject(R.id.ll_meal_supplement)
    private View mealSupplementLayout;
    @ViewInject(R.id.ll_meal_allowance)
    private View mealAllowanceLayout;
    @ViewInject(R.id.tv_starting_time)
    private TextView startingTimeText;
    @ViewInject(R.id.tv_up_to_the_time)
    private TextView upToTimeText;
    @ViewInject(R.id.tv_meal_supplement)
    private TextView mealSupplementText;
    @ViewInject(R.id.tv_meal_allowance)
    private TextView mealAllowanceText;
    /**
     * Last row clicked in handleClick; onDateSet reads it to know which date the picked value
     * belongs to.
     */
    private View clickedView;
    private DateTimeDialog dateTimeDialog;
    private CurrencyAmountDialog currencyDialog;
    private Date startDate;
    private Date endDate;
    /**
     * Per-meal allowance from bindDetail or the currency dialog; it prefills the dialog,
     * multiplies the meal count and is sent on submit.
     */
    private double mealAllowanceMoney;
    private ExpensesDetail expensesDetail;
    private Currency selectedCurrency;
    /**
     * Meal standard; 0 means none, which skips the count-based amount and the over-standard flag.
     */
    private double perMealAmount;
    /**
     * Last amount passed to onAmountUpdated, replayed when the meal count changes.
     */
    private double totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_working_meal_allowance, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        dateTimeDialog = new DateTimeDialog(getBaseActivity());
        currencyDialog = new CurrencyAmountDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);

        startingTimeLayout.setClickable(isEditable());
        upToTimeLayout.setClickable(isEditable());
        mealSupplementLayout.setClickable(isEditable());
        mealAllowanceLayout.setClickable(isEditable());
        // The amount follows isEditable(), like the four rows above.
        setAmountClickable(isEditable());
    }

    @Override
    public void onStandardUpdated(double mealAmount) {
        super.onStandardUpdated(mealAmount);

        this.perMealAmount = mealAmount;
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);

        dateTimeDialog.setOnDateTimeSetListener(this);
        currencyDialog.setOnAmountConfirmListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                // Request code 6 is the one handleClick passes to showDialog for the meal count.
                case 6:
                    String result = getResultText(data);
                    // The emptiness check comes first because Double.valueOf throws on an empty
                    // string; a count of 0 shows a toast and keeps the old count.
                    if (!TextUtils.isEmpty(result) && Double.valueOf(result) == 0) {
                        showToast(R.string.toast_total_meal_count_is_0);
                        break;
                    }
                    mealSupplementText.setText(result);

                    // Example: count "3" with a standard of 25 sets the amount to 75; with no
                    // standard the amount is left as is.
                    if (!TextUtils.isEmpty(result) && perMealAmount != 0) {
                        super.setAmount(Double.parseDouble(result) * perMealAmount);
                    }
                    // Re-runs onAmountUpdated with the stored total and standard so the rate limit
                    // and over-standard flag follow the new count.
                    onAmountUpdated(totalAmount, perMealAmount, null);
                    break;
            }
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);

        expensesDetail = detail;
        long startDateTime = detail.getStartDate();
        long endDateTime = detail.getAbortDate();
        // Zero or negative timestamps mean no date, leaving the field null and the text unchanged.
        if (startDateTime > 0) {
            startDate = new Date(startDateTime);
            startingTimeText.setText(CommonConfig.dateFormat.format(startDate));
        }
        if (endDateTime > 0) {
            endDate = new Date(endDateTime);
            upToTimeText.setText(CommonConfig.dateFormat.format(endDate));
        }
        // Loaded here so the currency dialog reopens with it and an unchanged form submits it
        // again.
        mealAllowanceMoney = detail.getWmMealSubsidyMoney();
        mealSupplementText.setText(String.valueOf(detail.getWmMealSubsidyNumber()));
        // Shown as a plain number, without the colour and currency code onConfirm adds.
        mealAllowanceText.setText(String.valueOf(detail.getWmMealSubsidyMoney()));

    }

    @Override
    public void handleClick(View view) {
        super.handleClick(view);

        clickedView = view;

        switch (view.getId()) {
            case R.id.ll_starting_time:
                dateTimeDialog.setTitle(R.string.toast_please_choose_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.toast_please_choose_up_to_the_time);
                if (endDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_meal_supplement:
                showDialog(R.string.title_meal_count,
                        R.string.hint_please_input_meal_count,
                        getTrimmedText(mealSupplementText),
                        InputType.TYPE_CLASS_NUMBER, 6);
                break;
            case R.id.ll_meal_allowance:
                currencyDialog.setSelectedCurrency(selectedCurrency);
                currencyDialog.setAmount(mealAllowanceMoney);
                currencyDialog.showAtView(view);
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker datePicker, Date selectedDate, Date initialDate, String wholeText, String rfc2822) {
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                startDate = selectedDate;
                startingTimeText.setText(CommonConfig.dateFormat.format(selectedDate));
                break;
            case R.id.ll_up_to_the_time:
                endDate = selectedDate;
                upToTimeText.setText(CommonConfig.dateFormat.format(selectedDate));
                break;
        }
    }

    @Override
    public void onConfirm(Currency currency, double amount) {
        selectedCurrency = currency;
        mealAllowanceMoney = amount;
        // Without a currency nothing is shown, though the amount is still stored above.
        if (selectedCurrency != null) {
            // A zero amount clears the text and leaves the form's amount and currency untouched.
            if (amount == 0) {
                mealAllowanceText.setText(null);
            } else {
                String amountText = CommonConfig.amountFormat.format(amount);
                SpannableString amountStr = new SpannableString(amountText);
                // Only the number is coloured; the currency code appended below keeps the default
                // colour.
                amountStr.setSpan(new ForegroundColorSpan(-1218327),
                        0, amountText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                mealAllowanceText.setText(amountStr);
                mealAllowanceText.append(" " + currency.getCode());

                String mealSupplementStr = getTrimmedText(mealSupplementText);
                if (!TextUtils.isEmpty(mealSupplementStr)) {
                    // Example: a count of 4 with an allowance of 30 sets the amount to 120; with
                    // an empty count the amount is not changed.
                    super.setAmount(Double.parseDouble(mealSupplementStr) * mealAllowanceMoney);
                }
                super.setCurrency(selectedCurrency);
            }
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();

        String mealSupplementStr = getTrimmedText(mealSupplementText);
        // Unset dates are sent as 0, matching how bindDetail treats non-positive timestamps.
        long startTime = 0;
        long endTime = 0;

        if (startDate != null) {
            startTime = startDate.getTime();
        }
        if (endDate != null) {
            endTime = endDate.getTime();
        }

        showProgress(getBaseActivity()).show();
        // Only CREATE and EDIT submit; EDIT also sends the bound detail's id, so bindDetail must
        // have run first.
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitMealSubsidy(buildRequestJson(),
                    mealSupplementStr, startTime, endTime, mealAllowanceMoney, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitMealSubsidy(buildRequestJson(),
                    expensesDetail.getId(), mealSupplementStr, startTime, endTime, mealAllowanceMoney, createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();
        String mealSupplementStr = getTrimmedText(mealSupplementText);
        // A missing meal count adds its own toast; canSubmit below refuses submission in the same
        // case.
        if (TextUtils.isEmpty(mealSupplementStr)) {
            showToast(R.string.toast_please_set_meal_supplement);
        }
    }

    @Override
    public boolean canSubmit() {
        String mealSupplementStr = getTrimmedText(mealSupplementText);
        return super.canSubmit() && !TextUtils.isEmpty(mealSupplementStr);
    }

    @Override
    public boolean isValidationEnabled() {
        // A start timestamp larger than the end timestamp gives a toast and false without
        // consulting the base class; equal dates pass.
        if (startDate != null && endDate != null && startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_start_date_max_to_date);
            return false;
        }
        return super.isValidationEnabled();
    }

    @Override
    public void onAmountUpdated(double amount, double mealAmount, Currency currency) {
        super.onAmountUpdated(amount, mealAmount, currency);
        this.perMealAmount = mealAmount;
        this.totalAmount = amount;
        String mealSupplementStr = getTrimmedText(mealSupplementText);
        // An empty count is taken as 0.
        double mealCount = TextUtils.isEmpty(mealSupplementStr) ? 0 : Double.valueOf(mealSupplementStr);
        setRateLimit(mealCount);
        // over the standard when the average amount per meal exceeds the meal standard
        setOverStandard(mealAmount != 0 && mealCount != 0 && amount / mealCount > mealAmount  );
    }
}
