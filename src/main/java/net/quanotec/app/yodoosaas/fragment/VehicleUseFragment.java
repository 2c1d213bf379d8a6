/*
 * Form for a vehicle-use expense: the constructor registers three text rows and two date rows,
 * each keyed by its text view id. submit reads those same ids back and sends them with the form
 * JSON and bill id through BusinessApi, while bindDetail runs the base binding first and then
 * fills the rows from an ExpensesDetail.
 */
package net.quanotec.app.yodoosaas.fragment;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 车辆使用费：车牌号、品牌型号、使用部门或人员和起止日期
 */
public class VehicleUseFragment extends SimpleCostFormFragment {

    public VehicleUseFragment() {
        super(R.layout.fragment_vehicle_use);
        addText(R.id.ll_license, R.id.tv_license, R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number, 0);
        addText(R.id.ll_brand_model, R.id.tv_brand_model, R.string.lable_brand_model, R.string.hint_please_input_brand_model, 0);
        addText(R.id.ll_vehicle_user, R.id.tv_vehicle_user, R.string.lable_vehicle_user, R.string.hint_please_input_vehicle_user, 0);
        addDate(R.id.ll_starting_time, R.id.tv_starting_time, R.string.lable_starting_time);
        addDate(R.id.ll_up_to_the_time, R.id.tv_up_to_the_time, R.string.lable_up_to_the_time);
    }

    @Override
    void submit(Integer billId) {
        // Argument order matters here: license, brand model, user, start time, end time; each
        // getRow call must use an id registered in the constructor.
        BusinessApi.getInstance(getBaseActivity()).submitCarUsage(buildRequestJson(), billId, getRowText(R.id.tv_license), getRowText(R.id.tv_brand_model), getRowText(R.id.tv_vehicle_user), getRowTime(R.id.tv_starting_time), getRowTime(R.id.tv_up_to_the_time), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        setRowText(R.id.tv_license, detail.getCarNo());
        setRowText(R.id.tv_brand_model, detail.getCarBrand());
        setRowText(R.id.tv_vehicle_user, detail.getCuDepOrUser());
        setRowTime(R.id.tv_starting_time, detail.getStartDate());
        setRowTime(R.id.tv_up_to_the_time, detail.getAbortDate());
    }
}
