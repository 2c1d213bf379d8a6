/*
 * Form for a car-rental expense entry built on CostFormFragment, with fields for the car-rental
 * text, brand and model, city, rental company, and rental and return times. Clicks on the rows
 * open text dialogs, the city chooser or one shared date-time dialog. Their results come back
 * through onActivityResult, onDateSet or onAddressSelected and fill the text views and the
 * start/end dates. The city choice also drives the expense standard through computeStandard and
 * the over-standard flag. bindDetail loads an existing entry for editing, and onResetState sends
 * the form to BusinessApi as a new or updated rental.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.app.Activity;
import android.app.Dialog;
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

import net.quanotec.app.yodoosaas.activity.ChooseCityActivity;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ExpensesController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.City;
import net.quanotec.app.yodoosaas.entity.CitySortModel;
import net.quanotec.app.yodoosaas.entity.Currency;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.CommonAddressDialog;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;

/***
 * 
 * Description : 租车费
 */
public class CarRentalFeeFragment extends CostFormFragment implements CommonAddressDialog.OnAddressSelectListener,
        DateTimeDialog.OnDateTimeSetListener {

    @ViewInject(R.id.ll_car_rental)
    private View      carRentalLayout;
    @ViewInject(R.id.ll_brand_model)
    private View      brandModelLayout;
    @ViewInject(R.id.ll_car_rental_city)
    private View      carRentalCityLayout;
    @ViewInject(R.id.ll_car_rental_company)
    private View      carRentalCompanyLayout;
    @ViewInject(R.id.ll_car_rental_time)
    private View      carRentalTimeLayout;
    @ViewInject(R.id.ll_car_return_time)
    private View      carReturnTimeLayout;
    
    @ViewInject(R.id.tv_car_rental)
    private TextView  carRentalText;
    @ViewInject(R.id.tv_brand_model)
    private TextView  brandModelText;
    @ViewInject(R.id.tv_car_rental_city)
    private TextView  carRentalCityText;
    @ViewInject(R.id.tv_car_rental_company)
    private TextView  carRentalCompanyText;
    @ViewInject(R.id.tv_car_rental_time)
    private TextView  carRentalTimeText;
    @ViewInject(R.id.tv_car_return_time)
    private TextView  carReturnTimeText;
    
    /**
     * Row last clicked; onDateSet reads it to tell whether the shared time dialog was opened for
     * the rental or the return time.
     */
    private View      clickedView;
    
    private DateTimeDialog timeDialog;
    
    /**
     * Null until chosen or loaded; onResetState sends 0 for either date while it is still null.
     */
    private Date              rentalStartDate;
    private Date              rentalEndDate;
    private CommonAddressDialog addressDialog;
    /**
     * City code sent with the submission; set from the city chooser result, the address dialog or
     * the stored detail.
     */
    private String              cityCode;
    /**
     * Set only by bindDetail; the EDIT branch of onResetState reads its id, so an edit needs
     * bindDetail to have run first.
     */
    private ExpensesDetail      expensesDetail;
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_car_rental_fee, container, false);
    }
    
    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        timeDialog = new DateTimeDialog(getBaseActivity());
        addressDialog = new CommonAddressDialog(getBaseActivity());
    }
    
    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        
        // Prefills the car-rental text from the current user's remark; bindDetail overwrites it
        // with the stored value.
        User user = UserManager.getInstance(getBaseActivity()).getCurrentUser();
        if (user != null) {
            carRentalText.setText(user.getRemark());
        }
        timeDialog.setType(DateTimeDialog.DateTimeType.DATE_TIME);
        // In read-only mode these rows stop being clickable, so handleClick is not reached for
        // them.
        carRentalLayout.setClickable(isEditable());
        brandModelLayout.setClickable(isEditable());
        carRentalCityLayout.setClickable(isEditable());
        carRentalCompanyLayout.setClickable(isEditable());
        carRentalTimeLayout.setClickable(isEditable());
        carReturnTimeLayout.setClickable(isEditable());
    }
    
    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        timeDialog.setOnDateTimeSetListener(this);
        addressDialog.setAddressListener(this);
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK && data != null) {
            // The request codes pair with those handleClick passes: 251 car rental, 10 brand and
            // model, 49 city chooser, 252 rental company.
            switch (requestCode) {
                case 251:
                    carRentalText.setText(getResultText(data));
                    break;
                case 10:
                    brandModelText.setText(getResultText(data));
                    break;
                case 49: {
                    String name = data.getStringExtra("name");
                    cityCode = data.getStringExtra("code");
                    carRentalCityText.setText(name);
                    // The chooser result must carry a CitySortModel under "city", or the next line
                    // throws NullPointerException.
                    CitySortModel model = (CitySortModel) data.getSerializableExtra("city");
                    // Recomputes the standard for the new city's category and runs it through
                    // onAmountUpdated with the current amount, which refreshes the over-standard
                    // flag.
                    onAmountUpdated(getAmount(), computeStandard(model.getCategoryId()), null);
                    break;
                }
                case 252:
                    carRentalCompanyText.setText(getResultText(data));
                    break;
            
            }
        }
    }
    
    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        this.expensesDetail = detail;
        long startDate = detail.getStartDate();
        long abortDate = detail.getAbortDate();
        // A stored time of 0 or less is read as unset, leaving the date null and the text empty.
        if (startDate > 0) {
            rentalStartDate = new Date(startDate);
            carRentalTimeText.setText(CommonConfig.minuteFormat.format(rentalStartDate));
        }
        if (abortDate > 0) {
            rentalEndDate = new Date(abortDate);
            carReturnTimeText.setText(CommonConfig.minuteFormat.format(rentalEndDate));
        }
        
        String clCityCode = detail.getClCityCode();
        if (!TextUtils.isEmpty(clCityCode)) {
            // The stored value holds the code, then optionally a comma and a name. For example,
            // "X1,Some City" gives cityCode "X1" and shows "Some City", and "X1" alone sets only
            // the code.
            String[] splitName = clCityCode.split(",");
            cityCode = splitName[0];
            if (splitName.length > 1) {
                carRentalCityText.setText(splitName[1]);
            }
            // When the code is found locally, the locally known name (temp or regular, by the
            // network flag) replaces the name stored in the detail.
            CitySortModel model = ExpensesController.getInstance(getBaseActivity()).getCity(cityCode);
            if (model != null) {
                if (NetworkUtil.isTempNameEnabled(getActivity())) {
                    carRentalCityText.setText(model.getTempName());
                } else {
                    carRentalCityText.setText(model.getName());
                }
                // The returned standard is not passed to onAmountUpdated here, unlike in the city
                // chooser result.
                computeStandard(model.getCategoryId());
            }
        }
        
        carRentalText.setText(detail.getClUsername());
        brandModelText.setText(detail.getCarBrand());
        carRentalCompanyText.setText(detail.getClLeaseCarCompany());
        
    }
    
    @Override
    public void handleClick(View v) {
        super.handleClick(v);
        // Stored before the switch so onDateSet can route the date from the shared timeDialog to
        // the right field.
        clickedView = v;
        switch (v.getId()) {
            case R.id.ll_car_rental: {
                String carRentalFeeItem = getTrimmedText(carRentalText);
                showDialog(R.string.lable_car_rental, R.string.hint_please_input_car_rental, carRentalFeeItem, null,
                        251);
                break;
            }
            case R.id.ll_brand_model: {
                String brandModel = getTrimmedText(brandModelText);
                showDialog(R.string.lable_brand_model, R.string.hint_please_input_brand_model, brandModel, null,
                        10);
                break;
            }
            case R.id.ll_car_rental_city: {
                openActivity(ChooseCityActivity.class, 49);
                break;
            }
            case R.id.ll_car_rental_company: {
                String carRentalCompany = getTrimmedText(carRentalCompanyText);
                showDialog(R.string.lable_car_rental_company, R.string.hint_please_input_car_rental_company,
                        carRentalCompany, null, 252);
                break;
            }
            case R.id.ll_car_rental_time: {
                timeDialog.setTitle(R.string.lable_car_rental_time);
                timeDialog.setDate(rentalStartDate);
                timeDialog.show();
                break;
            }
            case R.id.ll_car_return_time: {
                timeDialog.setTitle(R.string.lable_car_return_time);
                // With no return time yet, the picker opens at the rental start time.
                if (rentalEndDate == null && rentalStartDate != null) {
                    timeDialog.setDate(rentalStartDate);
                } else {
                    timeDialog.setDate(rentalEndDate);
                }
                
                timeDialog.show();
                break;
            }
        
        }
    }
    
    @Override
    public void onDateSet(DatePicker view, Date activeDate, Date earliestDate, String dateDesc, String timeDesc) {
        String content = CommonConfig.minuteFormat.format(activeDate);
        // Any other clickedView id leaves both dates and texts unchanged.
        switch (clickedView.getId()) {
            case R.id.ll_car_rental_time: {
                rentalStartDate = activeDate;
                carRentalTimeText.setText(content);
                break;
            }
            case R.id.ll_car_return_time: {
                rentalEndDate = activeDate;
                carReturnTimeText.setText(content);
                break;
            }
        
        }
    }
    
    @Override
    public void onAddressSelected(Dialog dialog, String address) {
        City city = addressDialog.getSelectedCity();
        // Falls back to the province when only a province was chosen; one of them must be
        // non-null, or getCode throws.
        if (city == null) {
            city = addressDialog.getSelectedProvince();
        }
        cityCode = city.getCode();
        carRentalCityText.setText(city.getCityName());
        computeStandard(city.getCategoryLevel());
    }
    
    @Override
    public void onResetState() {
        super.onResetState();
        // Unset dates are sent as 0 milliseconds.
        long rentalStartTime = 0;
        long rentalEndTime = 0;
        if (rentalStartDate != null) {
            rentalStartTime = rentalStartDate.getTime();
        }
        if (rentalEndDate != null) {
            rentalEndTime = rentalEndDate.getTime();
        }
        showProgress(getBaseActivity()).show();
        // CREATE submits without an id; EDIT adds the id of the detail loaded in bindDetail. Both
        // report through createExpensesListCallback.
        if (getMode() == CostFormFragment.CostMode.CREATE) {
            BusinessApi.getInstance(getBaseActivity()).submitRentalCar(buildRequestJson(),
                    getTrimmedText(carRentalText), getTrimmedText(brandModelText), cityCode,
                    getTrimmedText(carRentalCompanyText), rentalStartTime, rentalEndTime, createExpensesListCallback());
        } else if (getMode() == CostFormFragment.CostMode.EDIT) {
            BusinessApi.getInstance(getBaseActivity()).submitRentalCar(buildRequestJson(),
                    expensesDetail.getId(), getTrimmedText(carRentalText), getTrimmedText(brandModelText), cityCode,
                    getTrimmedText(carRentalCompanyText), rentalStartTime, rentalEndTime, createExpensesListCallback());
        }
    }
    
    @Override
    public void checkAmount() {
        super.checkAmount();
        // Shows at most one toast: a missing car-rental value is reported before a missing
        // company.
        if (TextUtils.isEmpty(getTrimmedText(carRentalText))) {
            showToast(R.string.toast_please_choose_car_rental);
        } else if (TextUtils.isEmpty(getTrimmedText(carRentalCompanyText))) {
            showToast(R.string.toast_please_set_car_rental_company);
        }
    }
    
    @Override
    public boolean canSubmit() {
        // Requires the same two fields that checkAmount reports, on top of the base form's own
        // checks.
        return super.canSubmit() && !TextUtils.isEmpty(getTrimmedText(carRentalText))
               && !TextUtils.isEmpty(getTrimmedText(carRentalCompanyText));
    }
    
    @Override
    public boolean isValidationEnabled() {
        // Checked only when both dates are set. A return time equal to or before the start, for
        // example both at 10:00, is rejected with a toast.
        if (rentalStartDate != null && rentalEndDate != null && rentalStartDate.getTime() >= rentalEndDate.getTime()) {
            showToast(R.string.toast_car_rental_time_of_rent_max_end_time);
            return false;
        } else {
            return super.isValidationEnabled();
        }
        
    }
    
    @Override
    public void onAmountUpdated(double amount, double standard, Currency currency) {
        super.onAmountUpdated(amount, standard, currency);
        // A standard of 0 never marks the entry as over. For example, amount 300 with standard 200
        // is over, and amount 300 with standard 0 is not.
        boolean over = standard != 0 && amount > standard;
        setOverStandard(over);
    }
    
}
