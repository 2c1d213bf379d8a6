/*
 * Office supplies expense form built on SimpleCostFormFragment. The constructor registers one date
 * row and three text rows. submit reads them back by text id and passes them to
 * submitOfficeSupplies, and bindDetail fills the same rows from a loaded ExpensesDetail.
 */
package net.quanotec.app.yodoosaas.fragment;

import android.text.InputType;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 办公用杂费：购买日期、物品名称、数量和单位
 */
public class OfficeExpensesFragment extends SimpleCostFormFragment {

    public OfficeExpensesFragment() {
        super(R.layout.fragment_office_expenses);
        addDate(R.id.ll_date_of_acquisition, R.id.tv_date_of_acquisition, R.string.lable_time_of_acquisition);
        addText(R.id.ll_goods_name, R.id.tv_goods_name, R.string.lable_goods_name, R.string.hint_please_input_goods_name, 0);
        // The count row opens its input dialog with a numeric input type. The other rows pass 0,
        // which handleClick turns into a null input type for the dialog.
        addText(R.id.ll_numbers, R.id.tv_numbers, R.string.title_count, R.string.hint_please_input_count, InputType.TYPE_CLASS_NUMBER);
        addText(R.id.ll_unit, R.id.tv_unit, R.string.lable_unit, R.string.hint_please_input_unit, 0);
    }

    @Override
    void submit(Integer billId) {
        // Arguments follow the order submitOfficeSupplies expects. The date goes as epoch
        // milliseconds, or 0 when no date was picked or bound.
        BusinessApi.getInstance(getBaseActivity()).submitOfficeSupplies(buildRequestJson(), billId, getRowTime(R.id.tv_date_of_acquisition), getRowText(R.id.tv_goods_name), getRowText(R.id.tv_numbers), getRowText(R.id.tv_unit), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        setRowTime(R.id.tv_date_of_acquisition, detail.getOsDate());
        setRowText(R.id.tv_goods_name, detail.getOsOfficeName());
        setRowText(R.id.tv_numbers, detail.getOsNumber());
        setRowText(R.id.tv_unit, detail.getGcunit());
    }
}
