/*
 * Shows a submitted cash advance bill read-only. The base detail screen loads the bill, and
 * onSuccess fills the applicant, approval, accounting and remark fields and the list of advance
 * amounts. Once finance has paid, it also shows the payment and repayment information. When the
 * detail reports its expense status as yes, a next button appears. onGotoNext then turns the
 * loaded bill into a single claim entry, serialises it to JSON and opens the repayment bill
 * creation screen with it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.SubmitedCashAdvanceBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class CashAdvanceBillDetailActivity extends BaseBillDetailActivity<SubmitedCashAdvanceBillDetail> {
    @ViewInject(R.id.tv_subject_remark)
    private TextView remarkView;                                        // 备注
    @ViewInject(R.id.tv_extended_state)
    private TextView statusView;                                        // 借款状态
    @ViewInject(R.id.tv_payment_date)
    private TextView paymentDateView;                                    // 支付日期
    @ViewInject(R.id.tv_write_off_date)
    private TextView writeOffDateView;                                // 实际还款日期
    @ViewInject(R.id.tv_actual_advance_days)
    private TextView actualDaysView;                                    // 实际借款天数
    @ViewInject(R.id.lv_advance_amount)
    private ListView advanceAmountList;                                    // 借款金额

    @ViewInject(R.id.advance_amount)
    private View advanceAmountLayout;                                    // 借款金额
    @ViewInject(R.id.cash_advance_info)
    private View cashAdvanceInfoLayout;                                // 借款状态和日期

    @ViewInject(R.id.view_line)
    private View dividerLine;                                        // 分割线
    @ViewInject(R.id.btn_goto_next)
    private Button nextButton;                                    // 借款还款按钮

    private AdvanceAmountAdapter advanceAmountAdapter;

    /**
     * Set only in onSuccess when the bill's expense status is YES, which is also the only case
     * that shows nextButton; onGotoNext relies on it being non-null.
     */
    private SubmitedCashAdvanceBillDetail currentDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cash_advance_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        advanceAmountAdapter = new AdvanceAmountAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setTitle(R.string.title_cash_advance);
        advanceAmountList.setFocusable(false);
        advanceAmountList.setAdapter(advanceAmountAdapter);
        // The amounts section starts hidden and is shown only when the loaded detail has at least
        // one entry.
        advanceAmountLayout.setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
    }

    /**
     * 填入数据
     */
    @Override
    public void onSuccess(SubmitedCashAdvanceBillDetail detail) {
        super.onSuccess(detail);
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());
        super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());

        advanceAmountAdapter.clear();
        advanceAmountAdapter.addAll(detail.getCashAdvances());
        if (advanceAmountAdapter.getCount() == 0) {
            advanceAmountLayout.setVisibility(View.GONE);
        } else {
            advanceAmountLayout.setVisibility(View.VISIBLE);
        }

        statusView.setVisibility(View.VISIBLE);
        // The raw approval status number is mapped to a BillStatus; only Financial_paymented_1
        // shows the payment block.
        BillStatusManager.BillStatus billStatus = BillStatusManager.getInstance(this)
                .getBillStatus(detail.getBillApprovalStatus());
        if (billStatus == BillStatusManager.BillStatus.Financial_paymented_1) {
            cashAdvanceInfoLayout.setVisibility(View.VISIBLE);
            statusView.setText(detail.getSurpass());
            long paydate = detail.getPayTime();
            // A time of 0 means no date and is shown as empty text; any other value is formatted
            // with CommonConfig.minuteFormat.
            String paydateString = paydate == 0 ? null : CommonConfig.minuteFormat
                    .format(paydate);
            paymentDateView.setText(paydateString);
            long writedate = detail.getExpenseTime();
            String writedateString = writedate == 0 ? null : CommonConfig.minuteFormat
                    .format(writedate);
            writeOffDateView.setText(writedateString);

            actualDaysView.setText(getString(R.string.lable_day_, detail.getDays()));
        } else {
            // Every payment field is cleared in this branch so none keeps text from an earlier
            // load on the same screen.
            cashAdvanceInfoLayout.setVisibility(View.GONE);
            statusView.setText(null);
            paymentDateView.setText(null);
            writeOffDateView.setText(null);
            actualDaysView.setText(null);
        }

        remarkView.setText(detail.getRemark());
        setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());

        // The divider and nextButton are only ever made visible here; nothing in this class hides
        // them again.
        if (detail.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getValue()) {
            currentDetail = detail;
            dividerLine.setVisibility(View.VISIBLE);
            nextButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 前往下一个
     */
    public void onGotoNext(View v) {
        // The View argument is used only to log its id.
        logError("go to next==" + v.getId());
        Bundle arg = new Bundle();
        // The repayment screen receives the advance as a JSON list under "cash_advance", even
        // though the list holds a single bill.
        arg.putString("cash_advance", JsonUtil.toJson(buildClaimBills(currentDetail)));
        openActivity(AdvanceRepaymentBillCreateActivity.class, arg);
    }

    private List<ClaimCashAdvanceBill> buildClaimBills(SubmitedCashAdvanceBillDetail data) {
        // The list always has exactly one entry, built from the detail's id, update time and
        // remark.
        List<ClaimCashAdvanceBill> claimAdvanceBillList = new ArrayList<>();
        // The entry gets its name and icon from the cash-advance category.
        int cateId = BillCateManager.BillCateType.CASH_ADVANCE.getCateId();
        BillCate cate = BillCateManager.getInstance(this).findCate(cateId);
        ClaimCashAdvanceBill claimBill = new ClaimCashAdvanceBill();
        claimBill.setId(data.getId());
        claimBill.setUpdatedOn(data.getUpdatedOn());
        claimBill.setRemark(data.getRemark());
        claimBill.setTypeName(cate.getName());
        claimBill.setIcon(cate.getIcon());
        claimAdvanceBillList.add(claimBill);
        return claimAdvanceBillList;
    }
}
