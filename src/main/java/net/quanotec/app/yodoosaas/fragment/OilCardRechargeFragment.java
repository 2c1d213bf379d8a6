/*
 * Oil card recharge expense form. The constructor registers a recharge date row plus card number,
 * card holder and licence plate text rows. submit sends their values with the bill id, and
 * bindDetail restores them from an ExpensesDetail.
 */
package net.quanotec.app.yodoosaas.fragment;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 油卡充值：充值日期、卡号、持卡人和车牌号
 */
public class OilCardRechargeFragment extends SimpleCostFormFragment {

    public OilCardRechargeFragment() {
        super(R.layout.fragment_oil_card_recharge);
        addDate(R.id.ll_recharge_date, R.id.tv_recharge_date, R.string.lable_recharge_date);
        addText(R.id.ll_card_no, R.id.tv_card_no, R.string.lable_card_no, R.string.hint_please_input_card_no, 0);
        addText(R.id.ll_card_user, R.id.tv_card_user, R.string.lable_card_user, R.string.hint_please_input_card_user, 0);
        addText(R.id.ll_license, R.id.tv_license, R.string.lable_license_plate_number, R.string.hint_please_input_license_plate_number, 0);
    }

    @Override
    void submit(Integer billId) {
        // getRowTime returns 0 when the recharge date was never set, so a missing date reaches the
        // API as 0 rather than null.
        BusinessApi.getInstance(getBaseActivity()).submitGiftCardRecharge(buildRequestJson(), billId, getRowTime(R.id.tv_recharge_date), getRowText(R.id.tv_card_no), getRowText(R.id.tv_card_user), getRowText(R.id.tv_license), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        // super.bindDetail runs first so the base keeps the detail whose id is used when the form
        // is submitted in EDIT mode.
        super.bindDetail(detail);
        setRowTime(R.id.tv_recharge_date, detail.getGcrRechargeDate());
        setRowText(R.id.tv_card_no, detail.getGcrCardNo());
        setRowText(R.id.tv_card_user, detail.getGcrCardUser());
        setRowText(R.id.tv_license, detail.getCarNo());
    }
}
