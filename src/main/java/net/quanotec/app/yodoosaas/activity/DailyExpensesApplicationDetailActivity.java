/*
 * Read-only view of a submitted daily expense application. The base class delivers the loaded
 * detail to onSuccess, which fills in applicant, departments, grouped budgets, cash advances,
 * planned date, participants and remark. The budget and advance sections are shown only when they
 * have entries. When the detail's expense status is YES, a button appears and a
 * RelationTravelApplicationBill is built from the detail. onGotoNext sends that bill as JSON to
 * the expense claim form.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetGroupAdapter;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 日常费用申请单详情
 */
public class DailyExpensesApplicationDetailActivity extends BaseBillDetailActivity<SubmitedDailyExpensesApplicationBillDetail> {
	@ViewInject(R.id.lv_budget)
	private ExpandableListView budgetListView;
	@ViewInject(R.id.lv_advance_amount)
	private ListView advanceListView;
	@ViewInject(R.id.tv_subject_remark)
	private TextView remarkText;
	@ViewInject(R.id.tv_planned_date)
	private TextView plannedDateText;
	@ViewInject(R.id.tv_expense_participants)
	private TextView participantsText;
	@ViewInject(R.id.tv_budget)
	private TextView budgetLabel;
	@ViewInject(R.id.travel_budget)
	private View travelBudgetLayout;
	@ViewInject(R.id.advance_amount)
	private View advanceAmountLayout;

	private BudgetGroupAdapter budgetAdapter;
	private AdvanceAmountAdapter advanceAdapter;
    @ViewInject(R.id.view_line)
    private View lineView;
    @ViewInject(R.id.btn_goto_next)
    private Button gotoNextButton;

    private RelationTravelApplicationBill relationBill;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_expenses_application_detail);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		budgetAdapter = new BudgetGroupAdapter(this);
		advanceAdapter = new AdvanceAmountAdapter(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		setTitle(R.string.title_daily_expense_application);
		budgetLabel.setText(R.string.lable_application_budget);
		budgetListView.setFocusable(false);
		advanceListView.setFocusable(false);
		budgetListView.setAdapter(budgetAdapter);
		advanceListView.setAdapter(advanceAdapter);
		// Both sections start hidden, and onSuccess shows them only for non-empty data.
		travelBudgetLayout.setVisibility(View.GONE);
		advanceAmountLayout.setVisibility(View.GONE);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
	}

	@Override
	public void onSuccess(SubmitedDailyExpensesApplicationBillDetail detail) {
		super.onSuccess(detail);
		super.setApplicant(detail.getProposer());
		super.setApplicationDepartmentById(detail.getCreatedBy());
		super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(detail.getApprovalType()));
		super.setAccountingDepartment(detail.getTallyDepartName());
		super.setProject(detail.getTallyProjectName());

		// Budgets are shown as expandable groups from getFormatCostBudgets, and the section
		// appears only when there is at least one group.
		budgetAdapter.setBudgets(detail.getFormatCostBudgets());
		if (budgetAdapter.getGroupCount() == 0) {
			travelBudgetLayout.setVisibility(View.GONE);
		} else {
			travelBudgetLayout.setVisibility(View.VISIBLE);
		}
		// Cleared before adding so a reload replaces the advances; a null list leaves the section
		// hidden.
		advanceAdapter.clear();
		List<CashAdvance> advances = detail.getAdvances();
		if (advances != null)
			advanceAdapter.addAll(advances);
		if (advanceAdapter.getCount() == 0) {
			advanceAmountLayout.setVisibility(View.GONE);
		} else {
			advanceAmountLayout.setVisibility(View.VISIBLE);
		}

		// The plan date is treated as epoch milliseconds and formatted with the shared date
		// format.
		plannedDateText.setText(CommonConfig.dateFormat.format(new Date(detail.getPlanDate())));
		participantsText.setText(detail.getJoinPersonnel());
		remarkText.setText(detail.getRemark());
		setCreateInfo(detail.getCreatedBy(), detail.getUpdatedOn());
		setCreateInfo(detail.getCreatedBy(), detail.getCreatedOn());

        //判断是否可以提交消费单
        if(detail.getBillExpenseStatus() == BillStatusManager.YesNo.YES.getValue()) {
            lineView.setVisibility(View.VISIBLE);
            gotoNextButton.setVisibility(View.VISIBLE);
            gotoNextButton.setText(getString(R.string.label_goto_expense));
            // relationBill is built only here, so getRelationBill returns null until a detail with
            // expense status YES has loaded.
            buildRelationBill(detail);
        }
	}

    /**
     * 填报消费单
     */
    public void onGotoNext(View v) {
        logError("go to next==" + v.getId());
        Bundle data = new Bundle();
        // The claim form receives the relation bill as a JSON string under the "billapplication"
        // key.
        data.putString("billapplication", JsonUtil.toJson(getRelationBill()));
        openActivity(DailyExpensesClaimBillCreateActivity.class, data);
    }

    /**
     * 关联单据数据
     * @return RelationTravelApplicationBill
     */
    public RelationTravelApplicationBill getRelationBill() {
        return relationBill;
    }

    public void buildRelationBill(SubmitedDailyExpensesApplicationBillDetail detail) {
        // Each call creates a new object, replacing any earlier relation bill.
        relationBill = new RelationTravelApplicationBill();
        relationBill.setUuid(detail.getId());
        relationBill.setRemark(detail.getRemark());
        relationBill.setUpdateOn(detail.getUpdatedOn());
        relationBill.setBillApprovalStatus(detail.getBillApprovalStatus());
        // The type marks the linked bill as a daily expenses application, using that category's id
        // from BillCateManager.
        relationBill.setType(BillCateManager.BillCateType.DAILY_EXPENSES_APPLICATION.getCateId());
        // CreateBy is filled from the bill's creator.
        relationBill.setCreateBy(detail.getCreatedBy());
    }
}
