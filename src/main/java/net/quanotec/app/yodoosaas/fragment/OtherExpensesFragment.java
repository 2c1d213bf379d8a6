/*
 * Generic expense form with a cost title text row and start and end date rows. submit sends the
 * title, start time and end time, and bindDetail fills them from the detail's cost type, start
 * date and abort date.
 */
package net.quanotec.app.yodoosaas.fragment;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 其他费用：费用名称和起止日期
 */
public class OtherExpensesFragment extends SimpleCostFormFragment {

    public OtherExpensesFragment() {
        super(R.layout.fragment_other_expenses);
        addText(R.id.ll_cost_title, R.id.tv_cost_title, R.string.lable_cost_title, R.string.hint_please_input_cost_title, 0);
        addDate(R.id.ll_starting_time, R.id.tv_starting_time, R.string.lable_starting_time);
        addDate(R.id.ll_up_to_the_time, R.id.tv_up_to_the_time, R.string.lable_up_to_the_time);
    }

    @Override
    void submit(Integer billId) {
        BusinessApi.getInstance(getBaseActivity()).submitCost(buildRequestJson(), billId, getRowText(R.id.tv_cost_title), getRowTime(R.id.tv_starting_time), getRowTime(R.id.tv_up_to_the_time), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        // setRowTime ignores values of 0 or below, so a detail without dates leaves those rows
        // blank and out of the dates map.
        setRowText(R.id.tv_cost_title, detail.getCostType());
        setRowTime(R.id.tv_starting_time, detail.getStartDate());
        setRowTime(R.id.tv_up_to_the_time, detail.getAbortDate());
    }
}
