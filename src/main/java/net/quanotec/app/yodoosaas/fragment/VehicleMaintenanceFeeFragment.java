/*
 * Edits and submits a vehicle maintenance expense on top of CostFormFragment's shared cost form.
 * Plate, brand, years and repair shop are typed in through showDialog, and the request code 9, 10,
 * 11 or 15 comes back to onActivityResult, which fills the matching text view. The only date, the
 * completion date, comes from a DateTimeDialog whose callback always writes that field. bindDetail
 * fills the form from an existing record and keeps the record so its id can be sent in EDIT mode.
 * onResetState then submits everything through BusinessApi.submitCarService.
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
 * 车辆维修费-Fragment
 */
public class VehicleMaintenanceFeeFragment extends CostFormFragment implements DateTimeDialog.OnDateTimeSetListener {

    // 控件-车牌号
    @ViewInject(R.id.ll_license)
    private View licenseLayout;
    // 控件-车型品牌
    @ViewInject(R.id.ll_brand_model)
    private View brandModelLayout;
    //控件-行驶年限
    @ViewInject(R.id.ll_years_already_spent)
    private View yearsLayout;
    //控件-维修完成日期
    @ViewInject(R.id.ll_maintenance_completion_date)
    private View completionDateLayout;
    //控件-维修厂家
    @ViewInject(R.id.ll_maintenance_manufacturer)
    private View manufacturerLayout;

    // 文本框-车牌号
    @ViewInject(R.id.tv_license)
    private TextView licenseText;
    // 文本框-车型品牌
    @ViewInject(R.id.tv_brand_model)
    private TextView brandModelText;
    //文本框-行驶年限
    @ViewInject(R.id.tv_years_already_spent)
    private TextView yearsText;
    //文本框-维修完成日期
    @ViewInject(R.id.tv_maintenance_completion_date)
    private TextView completionDateText;
    //文本框-维修厂家
    @ViewInject(R.id.tv_maintenance_manufacturer)
    private TextView manufacturerText;

    // 对话框-日期时间选择
    private DateTimeDialog dateDialog;

    //维修完成日期
    private Date completionDate;

    /**
     * This holds the record from bindDetail, and its id is used only when onResetState runs in
     * EDIT mode.
     */
    private ExpensesDetail expensesDetail10;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_vehicle_maintenance_fee, container, false);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);

        // The dialog is created here because initListener and initEvents configure it next.
        dateDialog = new DateTimeDialog(getBaseActivity());
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);

        // This form has only one date row, so the dialog stays in DATE mode and handleClick never
        // changes it.
        dateDialog.setType(DateTimeDialog.DateTimeType.DATE);

        // Each row takes clicks only if the form is editable at the time init runs.
        licenseLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        yearsLayout.setClickable(isEditable());
        completionDateLayout.setClickable(isEditable());
        manufacturerLayout.setClickable(isEditable());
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
            // These codes are the same numbers handleClick passes to showDialog. Code 15 is the
            // repair shop, and codes 12 to 14 are not handled here.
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
                // 维修厂家
                case 15:
                    manufacturerText.setText(getResultText(data));
                    break;
            }
        }
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);

        expensesDetail10 = detail;

        // A timestamp of 0 or less counts as unset, so completionDate stays null and the text
        // stays empty.
        long completionDateLong = detail.getCsServiceEndDate();

        // 维修完成日期
        if (completionDateLong > 0) {
            completionDate = new Date(completionDateLong);
            completionDateText.setText(CommonConfig.dateFormat.format(completionDate));
        }

        licenseText.setText(detail.getCarNo());
        brandModelText.setText(detail.getCarBrand());
        int carUsedYear = detail.getCarUsedYear();
        // A years value of 0 is treated as unset, so the field stays blank instead of showing "0".
        if (carUsedYear > 0) {
            yearsText.setText(String.valueOf(carUsedYear));
        }
        manufacturerText.setText(detail.getCsServiceCompany());
    }

    @Override
    public void handleClick(View v) {
        super.handleClick(v);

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
            case R.id.ll_maintenance_completion_date:
                dateDialog.setTitle(R.string.lable_maintenance_completion_date);
                // A null completionDate is passed straight to the dialog when no date has been
                // picked yet.
                dateDialog.setDate(completionDate);
                dateDialog.show();
                break;
            case R.id.ll_maintenance_manufacturer:
                showDialog(R.string.lable_maintenance_manufacturer, R.string.hint_please_input_maintenance_manufacturer,
                        getTrimmedText(manufacturerText), null, 15);
                break;
            default:
                break;
        }
    }

    @Override
    public void onDateSet(DatePicker view, Date dateTime, Date curDateTime, String defValue, String tmpTag) {
        // No row check is needed because the completion date is the only row that opens this
        // dialog. The day-precision format matches the one used in bindDetail.
        completionDate = dateTime;
        completionDateText.setText(CommonConfig.dateFormat.format(dateTime));
    }

    @Override
    public void onResetState() {
        super.onResetState();

        // An unset completion date is sent as 0, the same value bindDetail treats as unset.
        long completionTime = completionDate != null ? completionDate.getTime() : 0;
        showProgress(getBaseActivity()).show();
        // In CREATE mode no id is sent. In EDIT mode the id of expensesDetail10 goes in as the
        // second argument. In any other mode no request is sent, although the progress dialog is
        // already showing.
        if (getMode() == CostFormFragment.CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitCarService(buildRequestJson(), getTrimmedText(licenseText), getTrimmedText(brandModelText), getTrimmedText(yearsText), completionTime, getTrimmedText(manufacturerText), createExpensesListCallback());
        } else if (getMode() == CostFormFragment.CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitCarService(buildRequestJson(), expensesDetail10.getId(), getTrimmedText(licenseText), getTrimmedText(brandModelText), getTrimmedText(yearsText), completionTime, getTrimmedText(manufacturerText), createExpensesListCallback());
        }
    }

    @Override
    public void checkAmount() {
        super.checkAmount();

        // The toast names only the first missing field, plate before repair shop. These are the
        // same fields canSubmit requires.
        if (TextUtils.isEmpty(getTrimmedText(licenseText))) {
            showToast(R.string.toast_please_choose_license);
        } else if (TextUtils.isEmpty(getTrimmedText(manufacturerText))) {
            showToast(R.string.toast_please_set_maintenance_manufacturer);
        }
    }

    @Override
    public boolean canSubmit() {
        // Besides the base checks, plate and repair shop must each be non-blank after trimming.
        // The completion date and years are optional.
        return super.canSubmit() &&
                !TextUtils.isEmpty(getTrimmedText(licenseText)) &&
                !TextUtils.isEmpty(getTrimmedText(manufacturerText));
    }

    @Override
    public void onAmountUpdated(double amount, double limitation, Currency currency) {
        super.onAmountUpdated(amount, limitation, currency);

        // A limitation of 0 means there is no limit. For example, an amount of 800 against a
        // limitation of 500 is over the standard, while against a limitation of 0 it is not.
        setOverStandard(limitation != 0 && amount > limitation);
    }

}
