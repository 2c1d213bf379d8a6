/*
 * House rent expense form with seven rows registered in the constructor: three dates and four
 * texts. submit reads them back in the argument order of submitHouseLease, and bindDetail maps
 * each detail field to its row.
 */
package net.quanotec.app.yodoosaas.fragment;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.entity.ExpensesDetail;

/**
 * 房租费：承租人、出租人、起租日期、租期、房屋地址和起止日期
 */
public class RentChargeFragment extends SimpleCostFormFragment {

    public RentChargeFragment() {
        super(R.layout.fragment_rent_charge);
        addText(R.id.ll_tenant, R.id.tv_tenant, R.string.lable_tenant, R.string.hint_please_input_tenant, 0);
        addText(R.id.ll_lessor, R.id.tv_lessor, R.string.lable_lessor, R.string.hint_please_input_lessor, 0);
        addDate(R.id.ll_lease_start, R.id.tv_lease_start, R.string.lable_lease_start);
        // The lease term is a free text row with the default input type, so it reaches the API as
        // whatever string was typed.
        addText(R.id.ll_lease_term, R.id.tv_lease_term, R.string.lable_lease_term, R.string.hint_please_input_lease_term, 0);
        addText(R.id.ll_house_address, R.id.tv_house_address, R.string.lable_house_address, R.string.hint_please_input_house_address, 0);
        addDate(R.id.ll_starting_time, R.id.tv_starting_time, R.string.lable_starting_time);
        addDate(R.id.ll_up_to_the_time, R.id.tv_up_to_the_time, R.string.lable_up_to_the_time);
    }

    @Override
    void submit(Integer billId) {
        // Text rows are sent as the strings read by getRowText. Date rows go as epoch
        // milliseconds, or 0 when never picked or bound.
        BusinessApi.getInstance(getBaseActivity()).submitHouseLease(buildRequestJson(), billId, getRowText(R.id.tv_tenant), getRowText(R.id.tv_lessor), getRowTime(R.id.tv_lease_start), getRowText(R.id.tv_lease_term), getRowText(R.id.tv_house_address), getRowTime(R.id.tv_starting_time), getRowTime(R.id.tv_up_to_the_time), createExpensesListCallback());
    }

    @Override
    public void bindDetail(ExpensesDetail detail) {
        super.bindDetail(detail);
        setRowText(R.id.tv_tenant, detail.getHlTenant());
        setRowText(R.id.tv_lessor, detail.getHlLeasePerson());
        // setRowText turns any value into its String form, while setRowTime only accepts positive
        // milliseconds, so a missing lease start leaves that row blank.
        setRowTime(R.id.tv_lease_start, detail.getHlStartLeaseDate());
        setRowText(R.id.tv_lease_term, detail.getHlLeaseDeadLine());
        setRowText(R.id.tv_house_address, detail.getHlHouseAddressId());
        setRowTime(R.id.tv_starting_time, detail.getStartDate());
        setRowTime(R.id.tv_up_to_the_time, detail.getAbortDate());
    }
}
