/*
 * Medical check-up expense form with a check date row and check person and check institution text
 * rows. submit sends them with the bill id, and bindDetail restores them from the detail.
 */
package net.quanotec.app.yodoosaas.fragment;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 体检费：体检日期、体检人和体检机构
 */
public class PhysicalExaminationFragment extends SimpleCostFormFragment {

    public PhysicalExaminationFragment() {
        super(R.layout.fragment_physical_examination);
        addDate(R.id.ll_check_date, R.id.tv_check_date, R.string.lable_check_date);
        addText(R.id.ll_check_user, R.id.tv_check_user, R.string.lable_check_user, R.string.hint_please_input_check_user, 0);
        addText(R.id.ll_check_company, R.id.tv_check_company, R.string.lable_check_company, R.string.hint_please_input_check_company, 0);
    }

    @Override
    void submit(Integer billId) {
        // The argument between the check person and the institution is always passed as the
        // literal 0.
        BusinessApi.getInstance(getBaseActivity()).submitCheck(buildRequestJson(), billId, getRowTime(R.id.tv_check_date), getRowText(R.id.tv_check_user), 0, getRowText(R.id.tv_check_company), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        // A check date of 0 or less leaves the date row empty.
        setRowTime(R.id.tv_check_date, detail.getChCheckDate());
        setRowText(R.id.tv_check_user, detail.getChCheckUser());
        setRowText(R.id.tv_check_company, detail.getChCompany());
    }
}
