/*
 * Edits one mobile-phone fee expense on top of CostFormFragment. The form holds start and end
 * dates, a phone number, a holder and a number of months claimed. Phone number and holder start
 * from the current user's mobile and remark. Text dialogs come back through onActivityResult with
 * request codes 65532 to 65534. The month count is trimmed to one decimal place and drives
 * setRateLimit and the over-standard check in onAmountUpdated. checkAmount and canSubmit require
 * every field, isValidationEnabled checks date order and month count, and onResetState submits
 * through BusinessApi.submitMobilePlan.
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

import com.yodoo.fkb.brcc.android.R;

import java.text.DecimalFormat;
import java.util.Date;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PhoneUtils;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/**
 * 手机费Fragment
 */
public class MobilePhoneFeeFragment extends CostFormFragment implements
        DateTimeDialog.OnDateTimeSetListener {
    @ViewInject(R.id.ll_starting_time)
    private View startingTimeLayout;
    @ViewInject(R.id.ll_up_to_the_time)
    private View upToTimeLayout;
    @ViewInject(R.id.ll_phone_number)
    private View phoneNumberLayout;
    @ViewInject(R.id.ll_holder)
    private View holderLayout;
    @ViewInject(R.id.ll_monthly_expenses)
    private View monthlyExpensesLayout;
    @ViewInject(R.id.tv_starting_time)
    private TextView startingTimeText;
    @ViewInject(R.id.tv_up_to_the_time)
    private TextView upToTimeText;
    @ViewInject(R.id.tv_phone_number)
    private TextView phoneNumberText;
    @ViewInject(R.id.tv_holder)
    private TextView holderText;
    @ViewInject(R.id.tv_monthly_expenses)
    private TextView monthlyExpensesText;
    /**
     * Tells onDateSet which date field the shared dialog is filling.
     */
    private View clickedView; // 点击的view
    private DateTimeDialog dateTimeDialog; // 弹出的时间选择Dialog
    /**
     * Null until picked or bound; checkAmount and canSubmit report either one missing.
     */
    private Date startDate, endDate;
    private ExpensesDetail expensesDetail;
    /**
     * The last rate and amount received by onAmountUpdated. They are reused to re-run the
     * over-standard check when the month count changes.
     */
    private double rate, totalAmount;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mobile_phone_fee, container,
                false);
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
        startingTimeLayout.setClickable(isEditable());
        upToTimeLayout.setClickable(isEditable());
        phoneNumberLayout.setClickable(isEditable());
        holderLayout.setClickable(isEditable());
        monthlyExpensesLayout.setClickable(isEditable());
        // Prefills phone and holder from the current user when there is one; bindDetail overwrites
        // them for a saved expense.
        User user = UserManager.getInstance(getBaseActivity())
                .getCurrentUser();
        if (user != null) {
            phoneNumberText.setText(user.getMobile());
            holderText.setText(user.getRemark());
        }
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        dateTimeDialog.setOnDateTimeSetListener(this);
    }

    /**
     * Request codes 65532, 65533 and 65534 are the ones handleClick passes for phone number,
     * holder and months.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            switch (requestCode) {
                case 65532: // 手机号
                    // Cleared before the check, so a rejected number leaves the field empty rather
                    // than keeping the old number.
                    phoneNumberText.setText("");
                    String phoneNumber = getResultText(data);
                    if (!PhoneUtils.isValidPhone(phoneNumber)) {
                        showToast(R.string.toast_number_phone_format_error);
                        return;
                    }
                    phoneNumberText.setText(phoneNumber);
                    break;
                case 65533: // 持有人
                    String holder = getResultText(data);
                    holderText.setText(holder);
                    break;
                case 65534: // 月数
                    String monthlyExpenses = getResultText(data);
                    // Rejects empty input, a bare dot, or any value that parses to zero. The dot
                    // test comes before parsing, so Double.valueOf never sees ".".
                    if (TextUtils.isEmpty(monthlyExpenses)
                            || (monthlyExpenses.equals(".")
                            || Double.valueOf(monthlyExpenses) == 0)) {
                        showToast(R.string.toast_claim_month_0_error);
                        return;
                    }
                    Double num = Double.valueOf(monthlyExpenses);
                    // Keeps at most one digit after the dot by cutting, not rounding. "2.75"
                    // becomes "2.7", while "3." and "5" become "3.0" and "5.0". In ".5" the dot is
                    // at index 0, so it goes to the else branch and becomes "0.5".
                    if (monthlyExpenses.indexOf(".") > 0) {
                        if (!TextUtils.isEmpty(monthlyExpenses
                                .substring(monthlyExpenses.indexOf(".") + 1))) {
                            monthlyExpensesText
                                    .setText(monthlyExpenses.substring(0,
                                            (monthlyExpenses.indexOf(".") + 1) + 1));
                        } else {
                            monthlyExpensesText.setText(""
                                    + new DecimalFormat("0.0").format(num));
                        }
                    } else {
                        monthlyExpensesText.setText(""
                                + new DecimalFormat("0.0").format(num));
                    }
                    // Re-checks the over-standard state with the new month count, using the stored
                    // amount and rate.
                    onAmountUpdated(totalAmount, rate, null);
                    break;
            }
        }
    }

    /**
     * The month count is shown through String.valueOf of the stored value, not through the
     * one-decimal trimming applied to typed input.
     */
    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        this.expensesDetail = detail;
        startDate = new Date(detail.getStartDate());
        endDate = new Date(detail.getAbortDate());
        startingTimeText.setText(CommonConfig.dateFormat.format(startDate));
        upToTimeText.setText(CommonConfig.dateFormat.format(endDate));
        phoneNumberText.setText(detail.getMbMobile());
        holderText.setText(detail.getMbOwner());
        monthlyExpensesText.setText(String.valueOf(detail.getMbMonths()));
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Saved so that onDateSet knows which of the two dates the shared dialog is setting.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_starting_time:
                dateTimeDialog
                        .setTitle(R.string.title_choose_starting_time);
                dateTimeDialog.setDate(startDate);
                dateTimeDialog.show();
                break;
            case R.id.ll_up_to_the_time:
                dateTimeDialog.setTitle(R.string.title_choose_up_to_time);
                // With no end date yet, the picker opens at the start date.
                if (endDate == null && startDate != null) {
                    dateTimeDialog.setDate(startDate);
                } else {
                    dateTimeDialog.setDate(endDate);
                }
                dateTimeDialog.show();
                break;
            case R.id.ll_phone_number:
                showDialog(R.string.title_phone_number,
                        R.string.hint_please_input_phone_number,
                        getTrimmedText(phoneNumberText),
                        InputType.TYPE_CLASS_PHONE,
                        65532);
                break;
            case R.id.ll_holder:
                // The holder uses an icon dialog with a null icon and 10 as passed here. Its
                // result comes back as 65533.
                showDialogWithIcon(R.string.title_holder,
                        R.string.hint_please_input_holder,
                        getTrimmedText(holderText), null,
                        10,
                        65533);
                break;
            case R.id.ll_monthly_expenses:
                showDialog(R.string.title_months,
                        R.string.hint_please_input_months,
                        getTrimmedText(monthlyExpensesText),
                        InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL,
                        65534);
                break;
        }
    }

    /**
     * Sends the three fields as trimmed text and both dates as epoch milliseconds. Edit mode also
     * passes the bound detail's id.
     */
    @Override
    public void onResetState() {
        super.onResetState();
        String phoneNumber = getTrimmedText(phoneNumberText);
        String holder = getTrimmedText(holderText);
        String monthlyExpenses = getTrimmedText(monthlyExpensesText);
        long startDate = this.startDate.getTime();
        long endDate = this.endDate.getTime();
        showProgress(getBaseActivity()).show();
        if (getMode() == CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitMobilePlan(
                    buildRequestJson(), startDate, phoneNumber, endDate,
                    holder, monthlyExpenses, createExpensesListCallback());
        } else if (getMode() == CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitMobilePlan(
                    buildRequestJson(), expensesDetail.getId(), startDate,
                    phoneNumber, endDate, holder, monthlyExpenses,
                    createExpensesListCallback());
        }
    }

    /**
     * Shows a toast for only the first missing field, in the same order canSubmit tests them.
     */
    @Override
    public void checkAmount() {
        super.checkAmount();
        String phoneNumber = getTrimmedText(phoneNumberText);
        String holder = getTrimmedText(holderText);
        String months = getTrimmedText(monthlyExpensesText);
        if (startDate == null) {
            showToast(R.string.toast_please_choose_starting_time);
        } else if (endDate == null) {
            showToast(R.string.toast_please_choose_up_to_the_time);
        } else if (TextUtils.isEmpty(phoneNumber)) {
            showToast(R.string.toast_please_input_phone_number);
        } else if (TextUtils.isEmpty(holder)) {
            showToast(R.string.toast_please_set_holder);
        } else if (TextUtils.isEmpty(months)) {
            showToast(R.string.toast_please_set_monthly_expenses);
        }
    }

    /**
     * The startDate parameter hides the field, which is why the field is written through this.
     */
    @Override
    public void onDateSet(DatePicker v, Date date, Date startDate,
                               String d, String t) {
        switch (clickedView.getId()) {
            case R.id.ll_starting_time:
                this.startDate = date;
                startingTimeText
                        .setText(CommonConfig.dateFormat.format(date));
                break;
            case R.id.ll_up_to_the_time:
                this.endDate = date;
                upToTimeText.setText(CommonConfig.dateFormat.format(date));
                break;
        }
    }

    @Override
    public boolean canSubmit() {
        String phoneNumber = getTrimmedText(phoneNumberText);
        String holder = getTrimmedText(holderText);
        String months = getTrimmedText(monthlyExpensesText);
        return super.canSubmit() && startDate != null
                && endDate != null && !TextUtils.isEmpty(phoneNumber)
                && !TextUtils.isEmpty(holder) && !TextUtils.isEmpty(months);
    }

    /**
     * Rejects a start after the end, then a month count above NetworkUtil.monthsBetween. For
     * example, 4 months between dates that give 3 is rejected. Only then does it defer to super.
     */
    @Override
    public boolean isValidationEnabled() {
        if (startDate.getTime() > endDate.getTime()) {
            showToast(R.string.toast_start_date_max_to_date);
        } else {
            String monthNum = getTrimmedText(monthlyExpensesText);
            double month = 0;
            if (!TextUtils.isEmpty(monthNum)) {
                month = Double.valueOf(monthNum);
            }
            if (month > NetworkUtil.monthsBetween(startDate, endDate)) {
                showToast(R.string.toast_claim_phone_error);
            } else {
                return super.isValidationEnabled();
            }
        }
        return false;
    }

    /**
     * Example: an amount of 300 over 2.0 months at rate 100 is 150 per month, above 100, so it is
     * marked over standard. A month count or rate of 0 never marks it.
     */
    @Override
    public void onAmountUpdated(double amount, double rate, Currency currency) {
        super.onAmountUpdated(amount, rate, currency);
        this.rate = rate;
        this.totalAmount = amount;
        String months = getTrimmedText(monthlyExpensesText);
        double monthsNo = 0;
        if (TextUtils.isEmpty(months)) {
            monthsNo = 0;
        } else {
            monthsNo = Double.valueOf(months);
        }
        setRateLimit(monthsNo);
        setOverStandard(rate != 0 && monthsNo != 0 && (amount / monthsNo) > rate);
    }
}
