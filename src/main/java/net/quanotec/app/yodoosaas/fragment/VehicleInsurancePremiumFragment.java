/*
 * Edits and submits a vehicle insurance expense on top of CostFormFragment's shared cost form.
 * Plate, brand, years, coverage and company are typed in through showDialog, and each dialog's
 * request code comes back to onActivityResult, which writes the matching text view. The insurance,
 * policy-start and policy-end dates all share one DateTimeDialog. clickedView, set in handleClick,
 * tells onDateSet which date to store. bindDetail loads an existing record and keeps it so that
 * onResetState can send its id in EDIT mode. canSubmit, checkAmount and isValidationEnabled add
 * this form's required fields and its date-order rule to the base checks.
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
 * 购买车辆保险费-Fragment
 */
public class VehicleInsurancePremiumFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

    // 控件-车牌号
    @ViewInject(R.id.ll_license)
    private View licenseLayout;
    // 控件-车型品牌
    @ViewInject(R.id.ll_brand_model)
    private View brandModelLayout;
    //控件-行驶年限
    @ViewInject(R.id.ll_years_already_spent)
    private View yearsLayout;
    //控件-投保日期
    @ViewInject(R.id.ll_date_of_insurance)
    private View insuranceDateLayout;
    // 控件-保单起始日期
    @ViewInject(R.id.ll_start_time_of_policy)
    private View policyStartLayout;
    // 控件-保险截止日期
    @ViewInject(R.id.ll_end_time_of_policy)
    private View policyEndLayout;
    // 控件-保险险种
    @ViewInject(R.id.ll_insurance_coverage)
    private View coverageLayout;
    // 控件-保险公司
    @ViewInject(R.id.ll_insurance_company)
    private View insuranceCompanyLayout;

    // 文本框-车牌号
    @ViewInject(R.id.tv_license)
    private TextView licenseText;
    // 文本框-车型品牌
    @ViewInject(R.id.tv_brand_model)
    private TextView brandModelText;
    //文本框-行驶年限
    @ViewInject(R.id.tv_years_already_spent)
    private TextView yearsText;
    //文本框-投保日期
    @ViewInject(R.id.tv_date_of_insurance)
    private TextView insuranceDateText;
    // 文本框-保单起始日期
    @ViewInject(R.id.tv_start_time_of_policy)
    private TextView policyStartText;
    // 文本框-保险截止日期
    @ViewInject(R.id.tv_end_time_of_policy)
    private TextView policyEndText;
    // 文本框-保险险种
    @ViewInject(R.id.tv_insurance_coverage)
    private TextView coverageText;
    // 文本框-保险公司
    @ViewInject(R.id.tv_insurance_company)
    private TextView insuranceCompanyText;

    // 对话框-日期时间选择
    private DateTimeDialog dateDialog;

    //投保日期
    private Date insuranceDate;
    // 保单起始日期
    private Date policyStartDate;
    // 保险截止日期
    private Date policyEndDate;
    // 当前点击的UI组件
    private View clickedView;

    /**
     * This holds the record given to bindDetail, and its id is sent when onResetState runs in EDIT
     * mode.
     */
    private ExpensesDetail expensesDetail9;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_insurance_premium, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The dialog is created here because initListener and initEvents configure it afterwards
        // and would fail on a null dialog.
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // DATE is only the starting type. handleClick sets the type again for each date row, since
        // the dialog is shared.
        dateDialog.setType(DateTimeDialog.DateTimeType.DATE);

        // Each row takes clicks only if the form is editable at the time init runs.
        licenseLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        yearsLayout.setClickable(isEditable());

        insuranceDateLayout.setClickable(isEditable());
        policyStartLayout.setClickable(isEditable());
        policyEndLayout.setClickable(isEditable());
        coverageLayout.setClickable(isEditable());
        insuranceCompanyLayout.setClickable(isEditable());
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);

        dateDialog.setOnDateTimeSetListener(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled or empty result leaves the current text as it is.
        if (resultCode == Activity.RESULT_OK && data != null) {
            // These codes are the same numbers handleClick passes as the last argument to
            // showDialog: 9 is plate, 10 brand, 11 years, 12 coverage and 13 company.
            switch (requestCode) {
                // 车牌号
                case 9:
                    licenseText.setText(getResultText(data));
                    break;
                // 车型品牌
                case 10:
                    brandModelText.setText(getResultText(data));
                    break;
                // 行驶年限
                case 11:
                    yearsText.setText(getResultText(data));
                    break;
                //保险险种
                case 12:
                    coverageText.setText(getResultText(data));
                    break;
                //保险公司
                case 13:
                    insuranceCompanyText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);

        expensesDetail9 = detail;

        // A timestamp of 0 or less counts as unset, so the field stays null and its text stays
        // untouched. The insurance date is shown in minuteFormat, with the time, and the two
        // policy dates in dateFormat.
        long insuranceDateLong = detail.getCiInsuranceDate();
        long policyStartLong = detail.getStartDate();
        long policyEndLong = detail.getAbortDate();

        // 投保日期
        if (insuranceDateLong > 0) {
            insuranceDate = new Date(insuranceDateLong);
            insuranceDateText.setText(CommonConfig.minuteFormat.format(insuranceDate));
        }
        // 保险期起始日期
        if (policyStartLong > 0) {
            policyStartDate = new Date(policyStartLong);
            policyStartText.setText(CommonConfig.dateFormat.format(policyStartDate));
        }
        // 保险截止日期
        if (policyEndLong > 0) {
            policyEndDate = new Date(policyEndLong);
            policyEndText.setText(CommonConfig.dateFormat.format(policyEndDate));
        }

        licenseText.setText(detail.getCarNo());
        brandModelText.setText(detail.getCarBrand());
        int carUsedYear = detail.getCarUsedYear();
        // A years value of 0 is treated as unset, so the text view stays blank instead of showing
        // "0".
        if (carUsedYear > 0) {
            yearsText.setText(String.valueOf(carUsedYear));
        }
        coverageText.setText(detail.getCiInsuranceType());
        insuranceCompanyText.setText(detail.getCiInsuranceCompany());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);

        // This is stored before the switch so that onDateSet can tell which of the three date rows
        // opened the shared dialog.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_license:
                showDialog(R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number,
                        getTrimmedText(licenseText), null, 9);
                break;
            case R.id.ll_brand_model:
                showDialog(R.string.lable_brand_model, R.string.hint_please_input_brand_model,
                        getTrimmedText(brandModelText), null, 10);
                break;
            case R.id.ll_years_already_spent:
                // Only the years row passes 2 here, where the other rows pass null.
                showDialog(R.string.lable_years_already_spent, R.string.hint_please_input_years_already_spent,
                        getTrimmedText(yearsText), 2, 11);
                break;
            case R.id.ll_date_of_insurance:
                // Only the insurance date includes a time, so this row switches to DATE_TIME. The
                // other date rows set DATE back.
                dateDialog.setType(DateTimeDialog.DateTimeType.DATE_TIME);
                dateDialog.setTitle(R.string.lable_date_of_insurance);
                dateDialog.setDate(insuranceDate);
                dateDialog.show();
                break;
            case R.id.ll_start_time_of_policy:
                dateDialog.setType(DateTimeDialog.DateTimeType.DATE);
                dateDialog.setTitle(R.string.lable_start_time_of_policy);
                // An empty start date opens on the insurance date if one is set, and otherwise on
                // policyStartDate, which may be null.
                if (policyStartDate == null && insuranceDate != null) {
                    dateDialog.setDate(insuranceDate);
                } else {
                    dateDialog.setDate(policyStartDate);
                }
                dateDialog.show();
                break;
            case R.id.ll_end_time_of_policy:
                dateDialog.setType(DateTimeDialog.DateTimeType.DATE);
                dateDialog.setTitle(R.string.lable_end_time_of_policy);
                // An empty end date falls back in order to the start date, then the insurance
                // date, and otherwise uses policyEndDate, which may still be null.
                if (policyEndDate == null && policyStartDate != null) {
                    dateDialog.setDate(policyStartDate);
                } else if (policyEndDate == null && policyStartDate == null && insuranceDate != null) {
                    dateDialog.setDate(insuranceDate);
                } else {
                    dateDialog.setDate(policyEndDate);
                }
                dateDialog.show();
                break;
            case R.id.ll_insurance_coverage:
                showDialog(R.string.lable_insurance_coverage, R.string.hint_please_input_insurance_coverage,
                        getTrimmedText(coverageText), null, 12);
                break;
            case R.id.ll_insurance_company:
                showDialog(R.string.lable_insurance_company, R.string.hint_please_input_insurance_company,
                        getTrimmedText(insuranceCompanyText), null, 13);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date dateTime, Date curDateTime, String defValue, String tmpTag) {
        String text = CommonConfig.minuteFormat.format(dateTime);
        // The format follows the clicked row: the insurance date keeps minute precision and the
        // policy dates keep day precision. Any other row changes no field.
        switch (clickedView.getId()) {
            case R.id.ll_date_of_insurance:
                text = CommonConfig.minuteFormat.format(dateTime);
                insuranceDate = dateTime;
                insuranceDateText.setText(text);
                break;
            case R.id.ll_start_time_of_policy:
                text = CommonConfig.dateFormat.format(dateTime);
                policyStartDate = dateTime;
                policyStartText.setText(text);
                break;
            case R.id.ll_end_time_of_policy:
                text = CommonConfig.dateFormat.format(dateTime);
                policyEndDate = dateTime;
                policyEndText.setText(text);
                break;
            default:
                break;
        }
    }

    @Override
    public void onResetState() {
        super.onResetState();

        // An unset date is sent as 0, the same value bindDetail reads as unset.
        long insuranceTime = insuranceDate != null ? insuranceDate.getTime() : 0;
        long startTime = policyStartDate != null ? policyStartDate.getTime() : 0;
        long endTime = policyEndDate != null ? policyEndDate.getTime() : 0;
        showProgress(getBaseActivity()).show();
        // In CREATE mode no id is sent. In EDIT mode the id of expensesDetail9 goes in as the
        // second argument. In any other mode no request is sent, although the progress dialog is
        // already showing.
        if (getMode() == CostFormFragment.CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitCarInsurance(buildRequestJson(), getTrimmedText(licenseText), getTrimmedText(brandModelText), getTrimmedText(yearsText), insuranceTime, startTime, endTime, getTrimmedText(coverageText), getTrimmedText(insuranceCompanyText), createExpensesListCallback());
        } else if (getMode() == CostFormFragment.CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitCarInsurance(buildRequestJson(), expensesDetail9.getId(), getTrimmedText(licenseText), getTrimmedText(brandModelText), getTrimmedText(yearsText), insuranceTime, startTime, endTime, getTrimmedText(coverageText), getTrimmedText(insuranceCompanyText), createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();

        // The toast names only the first missing field, checked in the order plate, coverage,
        // company. These are the same three fields canSubmit requires.
        if (TextUtils.isEmpty(getTrimmedText(licenseText))) {
            showToast(R.string.toast_please_choose_license);
        } else if (TextUtils.isEmpty(getTrimmedText(coverageText))) {
            showToast(R.string.toast_please_set_insurance_coverage);
        } else if (TextUtils.isEmpty(getTrimmedText(insuranceCompanyText))) {
            showToast(R.string.toast_please_set_insurance_company);
        }
    }

    @Override
    public boolean canSubmit() {
        // Besides the base checks, plate, coverage and company must each be non-blank after
        // trimming.
        return super.canSubmit() &&
                !TextUtils.isEmpty(getTrimmedText(licenseText)) &&
                !TextUtils.isEmpty(getTrimmedText(coverageText)) &&
                !TextUtils.isEmpty(getTrimmedText(insuranceCompanyText));
    }

    @Override
    public boolean isValidationEnabled() {
        boolean enabled;
        // The start date must be strictly before the end date, so equal timestamps are rejected
        // with a toast. The rule applies only when both dates are set; otherwise the base
        // validation decides.
        if (policyStartDate != null && policyEndDate != null &&
                policyStartDate.getTime() >= policyEndDate.getTime()) {
            showToast(R.string.toast_start_time_of_policy_max_end_time);
            enabled = false;
        } else {
            enabled = super.isValidationEnabled();
        }
        return enabled;
    }

    @Override
    public void onAmountUpdated(double amount, double limitation, Currency currency) {
        super.onAmountUpdated(amount, limitation, currency);

        // A limitation of 0 means there is no limit. For example, an amount of 1200 against a
        // limitation of 1000 is over the standard, while against a limitation of 0 it is not.
        setOverStandard(limitation != 0 && amount > limitation);
    }

}
