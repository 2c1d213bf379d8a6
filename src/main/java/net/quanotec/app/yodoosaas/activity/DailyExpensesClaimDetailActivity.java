/*
 * Shows a submitted daily expense claim read-only. onSuccess takes the loaded detail and fills the
 * header fields through the base class. It also feeds the expense groups to an expandable list and
 * builds one settlement row per entry, hiding each section when its data is null or empty. It
 * stores billId as well, so that tapping an expense child opens that cost entry read-only within
 * this bill.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.BookExpandableAdapter;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.entity.AdvancesAmountData;
import net.quanotec.app.yodoosaas.entity.Amount;
import net.quanotec.app.yodoosaas.entity.Book;
import net.quanotec.app.yodoosaas.entity.BookData;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 日常费用 详细
 */
public class DailyExpensesClaimDetailActivity extends BaseBillDetailActivity<SubmitedDailyExpensesClaimBillDetail>
        implements ExpandableListView.OnChildClickListener {
    /**
     * 结算金额
     */
    @ViewInject(R.id.ll_claim_settlement_amount) private LinearLayout settlementAmountContainer;

    /**
     * 备注
     */
    @ViewInject(R.id.tv_subject_remark) private TextView remarkView;
    /**
     * 费用列表
     */
    @ViewInject(R.id.lv_travel_expense) private ExpandableListView expenseListView;
    @ViewInject(R.id.claim_items) private View claimItemsView;
    @ViewInject(R.id.claim_settlement_amount) private View settlementAmountView;

    /**
     * Created in initData and attached to the list in initListener, so initData must run first.
     */
    private BookExpandableAdapter expenseAdapter;
    /**
     * Set in onSuccess; until then it is null, and onChildClick passes it along as it stands.
     */
    private String billId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_daily_expense_claim_detail);
    }

    @Override
    public void initData(Bundle savedInstanceState) {
        super.initData(savedInstanceState);
        expenseAdapter = new BookExpandableAdapter(this);
    }

    @Override
    public void initListener(Bundle savedInstanceState) {
        super.initListener(savedInstanceState);
        setTitle(R.string.title_common_cost_reimbursement);
        expenseListView.setFocusable(false);
        expenseListView.setAdapter(expenseAdapter);
        // Both sections start hidden, and onSuccess shows each one only when it has data.
        claimItemsView.setVisibility(View.GONE);
        settlementAmountView.setVisibility(View.GONE);
    }

    @Override
    public void initEvents(Bundle savedInstanceState) {
        super.initEvents(savedInstanceState);
        expenseListView.setOnChildClickListener(this);
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
        // The adapter maps the group and child positions to a Book, whose id and getTempType value
        // open the entry read-only.
        Book book = expenseAdapter.getBook(groupPosition, childPosition);
        openCostEntryReadOnly(book.getBookId(), book.getTempType(), billId);
        return false;
    }

    @Override
    public void onSuccess(SubmitedDailyExpensesClaimBillDetail detail) {
        super.onSuccess(detail);
        // 申请人
        super.setApplicant(detail.getProposer());
        super.setApplicationDepartmentById(detail.getCreatedBy());
        // 审批方式
        super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(detail.getApprovalType()));
        super.setAccountingDepartment(detail.getTallyDepartName());
        super.setProject(detail.getTallyProjectName());
        // 费用项目
        billId = detail.getId();
        List<BookData> bookDatas = detail.getBookDatas();
        if (bookDatas != null && bookDatas.size() > 0) {
            claimItemsView.setVisibility(View.VISIBLE);
        } else {
            claimItemsView.setVisibility(View.GONE);
        }
        // Passed even when null or empty; the visibility set above already reflects that case.
        expenseAdapter.setBookDatas(bookDatas);
        List<AdvancesAmountData> advancesAmountDatas = detail.getAdvancesAmountDatas();
        if (advancesAmountDatas != null && advancesAmountDatas.size() > 0) {
            settlementAmountView.setVisibility(View.VISIBLE);
        } else {
            settlementAmountView.setVisibility(View.GONE);
        }
        // Runs even for a null list, which just empties the container.
        fillSettlementItems(settlementAmountContainer, advancesAmountDatas);
        remarkView.setText(detail.getRemark());

        setCreateInfo(detail.getCreatedBy(), detail.getUpdatedOn());
        setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());
    }

    /**
     * 填充结算金额
     *
     * @param container
     * @param advancesAmountDatas
     */
    private void fillSettlementItems(LinearLayout container, List<AdvancesAmountData> advancesAmountDatas) {
        // Existing rows are removed first, so a second call rebuilds the list rather than
        // appending to it.
        container.removeAllViews();
        if (advancesAmountDatas != null) {
            int size = advancesAmountDatas.size();
            for (int i = 0; i < size; i++) {
                View itemView = View.inflate(this, R.layout.item_claim_settlement_amount, null);
                container.addView(itemView);
                // Captured by the click listener below, hence final.
                final AdvancesAmountData advancesAmountData = advancesAmountDatas.get(i);
                final ImageView arrow = (ImageView) itemView.findViewById(R.id.iv_arrow);
                TextView currencyAmountView = (TextView) itemView.findViewById(R.id.tv_curreny_amount);
                View currencyLayout = itemView.findViewById(R.id.ll_currency);
                final View advanceItemLayout = itemView.findViewById(R.id.ll_advance_item);
                TextView budgetView = (TextView) itemView.findViewById(R.id.tv_application_budget);
                TextView actualClaimView = (TextView) itemView.findViewById(R.id.tv_actual_claim_amount);
                TextView advanceView = (TextView) itemView.findViewById(R.id.tv_advance_amount);
                TextView paymentView = (TextView) itemView.findViewById(R.id.tv_payment_amount);
                // The header shows the currency code, a space, then the amount formatted by
                // CommonConfig.amountFormat.
                currencyAmountView.setText(String.format("%s %s", advancesAmountData.getCode(), CommonConfig.amountFormat.format(advancesAmountData.getAmount())));
                Amount amounts = advancesAmountData.getAmounts();
                // The four breakdown figures (budget, actual claim, advance, payment) come from
                // the row's Amount object, with the same formatter.
                budgetView.setText(CommonConfig.amountFormat.format(amounts.getBudgetAmount()));
                actualClaimView.setText(CommonConfig.amountFormat.format(amounts.getRealityAmount()));
                advanceView.setText(CommonConfig.amountFormat.format(amounts.getAdvanceAmount()));
                paymentView.setText(CommonConfig.amountFormat.format(amounts.getPayAmount()));
                // Tapping the header toggles only this row's breakdown; the arrow turns to the
                // expanded state when the breakdown was GONE.
                currencyLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int visibility = advanceItemLayout.getVisibility();
                        boolean expand = visibility == View.GONE;
                        NetworkUtil.rotateArrow(self, arrow, expand);
                        if (visibility == View.VISIBLE) {
                            advanceItemLayout.setVisibility(View.GONE);
                        } else {
                            advanceItemLayout.setVisibility(View.VISIBLE);
                        }
                    }
                });
            }
        }
    }
}
