/*
 * Transportation allowance form with a numeric months row and start and end date rows. submit
 * passes the start and end times before the months text to submitMonthlyService, and bindDetail
 * restores all three from the detail.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.text.InputType;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 交通补助：起止日期和月数
 */
public class TransportationAllowanceFragment extends SimpleCostFormFragment {

    public TransportationAllowanceFragment() {
        super(R.layout.fragment_transportation_allowance);
        // The months row opens with a number input type, but the value is still read and sent as
        // text.
        addText(R.id.ll_months, R.id.tv_months, R.string.title_months, R.string.hint_please_input_months, InputType.TYPE_CLASS_NUMBER);
        addDate(R.id.ll_starting_time, R.id.tv_starting_time, R.string.lable_starting_time);
        addDate(R.id.ll_up_to_the_time, R.id.tv_up_to_the_time, R.string.lable_up_to_the_time);
    }

    @Override
    void submit(Integer billId) {
        BusinessApi.getInstance(getBaseActivity()).submitMonthlyService(buildRequestJson(), billId, getRowTime(R.id.tv_starting_time), getRowTime(R.id.tv_up_to_the_time), getRowText(R.id.tv_months), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        setRowText(R.id.tv_months, detail.getTsMonths());
        setRowTime(R.id.tv_starting_time, detail.getStartDate());
        setRowTime(R.id.tv_up_to_the_time, detail.getAbortDate());
    }
}
