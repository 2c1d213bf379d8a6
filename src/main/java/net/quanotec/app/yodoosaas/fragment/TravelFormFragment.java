/*
 * Form for using a private car on business, with licence plate, start and end dates, origin,
 * destination and mileage. submit sends these to submitCarDrive in that order with the bill id,
 * and bindDetail fills them from the detail's car and drive fields.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.text.InputType;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 私车公用（模板 20）：车牌号、起止日期、出发地、目的地和里程
 */
public class TravelFormFragment extends SimpleCostFormFragment {

    public TravelFormFragment() {
        super(R.layout.fragment_travel_form);
        addText(R.id.ll_license, R.id.tv_license, R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number, 0);
        addDate(R.id.ll_starting_time, R.id.tv_starting_time, R.string.lable_starting_time);
        addDate(R.id.ll_up_to_the_time, R.id.tv_up_to_the_time, R.string.lable_up_to_the_time);
        addText(R.id.ll_origin, R.id.tv_origin, R.string.lable_origin, R.string.hint_please_input_origin, 0);
        addText(R.id.ll_destination, R.id.tv_destination, R.string.lable_destination, R.string.hint_please_input_destination, 0);
        // TYPE_NUMBER_FLAG_DECIMAL added to TYPE_CLASS_NUMBER allows a decimal point, such as
        // 12.5, whereas the count and months rows of other forms accept digits only.
        addText(R.id.ll_mileage, R.id.tv_mileage, R.string.lable_mileage, R.string.hint_please_input_mileage, InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
    }

    @Override
    void submit(Integer billId) {
        BusinessApi.getInstance(getBaseActivity()).submitCarDrive(buildRequestJson(), billId, getRowText(R.id.tv_license), getRowTime(R.id.tv_starting_time), getRowTime(R.id.tv_up_to_the_time), getRowText(R.id.tv_origin), getRowText(R.id.tv_destination), getRowText(R.id.tv_mileage), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        setRowText(R.id.tv_license, detail.getCarNo());
        setRowTime(R.id.tv_starting_time, detail.getStartDate());
        setRowTime(R.id.tv_up_to_the_time, detail.getAbortDate());
        setRowText(R.id.tv_origin, detail.getCgStartAddressId());
        setRowText(R.id.tv_destination, detail.getCgDestinationAddressId());
        // setRowText converts the mileage to text, so a numeric value such as 12.5 shows in its
        // String.valueOf form.
        setRowText(R.id.tv_mileage, detail.getCgDriveKM());
    }
}
