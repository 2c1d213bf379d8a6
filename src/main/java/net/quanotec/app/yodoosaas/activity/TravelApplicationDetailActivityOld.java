/*
 * Displays a submitted travel application in the layout with trip dates, places and grouped
 * bookings. The shared header (applicant, department, approval method, accounting department,
 * project) is filled through base class setters after the base onSuccess runs. This class fills
 * its own sections: budgets, cash advances, trip dates and cities, day count and booking groups.
 * Each section stays hidden until data arrives. Tapping a booking child opens the booking screen
 * for its type. For an expensable bill, a relation bill is built for the next button, which opens
 * expense claim creation with it.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.List;

import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetGroupAdapter;
import net.quanotec.app.yodoosaas.adapter.FormatTravelBookAdapter;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.YesNo;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;
import net.quanotec.app.yodoosaas.entity.FormatTravelBook;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.DateUtil;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 我的申报单 - 查看差旅申请单详情
 */
public class TravelApplicationDetailActivityOld extends BaseBillDetailActivity<SubmitedTravelApplicationBillDetail> implements
		ExpandableListView.OnChildClickListener {

	// 差旅预算模型
	@ViewInject(R.id.lv_budget) private ExpandableListView budgetListView;
	// 预借款
	@ViewInject(R.id.lv_advance_amount) private ListView advanceAmountListView;
	// 事由
	@ViewInject(R.id.tv_subject_remark) private TextView subjectRemarkText;
	// 出发时间
	@ViewInject(R.id.btn_departure_time) private TextView departureTimeText;
	// 返回时间
	@ViewInject(R.id.btn_return_time) private TextView returnTimeText;
	// 出发地点
	@ViewInject(R.id.btn_departure_place) private TextView departurePlaceText;
	// 目的地地点
	@ViewInject(R.id.btn_termini) private TextView terminiText;
	// 出差天数
	@ViewInject(R.id.tv_business_days) private TextView businessDaysText;

	/**
	 * Container views for the budget, advance and booking sections; initListener hides them and
	 * onSuccess shows each one only when its list has entries.
	 */
	@ViewInject(R.id.tv_budget) private TextView budgetText;
	@ViewInject(R.id.travel_budget) private View travelBudgetView;
	@ViewInject(R.id.advance_amount) private View advanceAmountView;
	@ViewInject(R.id.travel_book) private View travelBookView;

	@ViewInject(R.id.lv_travel_active) private ExpandableListView travelActiveListView;

	private BudgetGroupAdapter budgetAdapter;
	private AdvanceAmountAdapter advanceAmountAdapter;
	private FormatTravelBookAdapter travelBookAdapter;

	@ViewInject(R.id.view_line) private View viewLine;
	@ViewInject(R.id.btn_goto_next) private Button goToNextButton;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_application_detail);
	}

	@Override public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		budgetAdapter = new BudgetGroupAdapter(this);
		advanceAmountAdapter = new AdvanceAmountAdapter(this);
		travelBookAdapter = new FormatTravelBookAdapter(this);
	}

	/**
	 * Hides every optional section up front, so that a bill without budgets, advances or bookings
	 * shows none of them.
	 */
	@Override public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		setTitle(R.string.title_travel_application_bill);
		budgetText.setText(R.string.lable_business_travel_budget);
		budgetListView.setFocusable(false);
		advanceAmountListView.setFocusable(false);
		travelActiveListView.setFocusable(false);
		budgetListView.setAdapter(budgetAdapter);
		advanceAmountListView.setAdapter(advanceAmountAdapter);
		travelActiveListView.setAdapter(travelBookAdapter);
		advanceAmountListView.setVisibility(View.GONE);
		travelBudgetView.setVisibility(View.GONE);
		advanceAmountView.setVisibility(View.GONE);
		travelBookView.setVisibility(View.GONE);
	}

	@Override public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		// Booking entries are children of groups, so clicks are taken per child rather than per
		// row.
		travelActiveListView.setOnChildClickListener(this);
	}

	@Override public void onClick(View v) {
		super.onClick(v);
	}

	/**
	 * The base handling runs first; the setters below then fill the shared header from the same
	 * detail.
	 */
	@Override public void onSuccess(SubmitedTravelApplicationBillDetail detail) {
		super.onSuccess(detail);
		super.setApplicant(detail.getProposer());
		super.setApplicationDepartmentById(detail.getCreatedBy());

		super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(detail.getApprovalType()));
		super.setAccountingDepartment(detail.getTallyDepartName());
		super.setProject(detail.getTallyProjectName());

		// 差旅预算模型
		List<FormatCostBudget> budgets = detail.getFormatCostBudgets();
		if (budgets != null && budgets.size() > 0) {
			travelBudgetView.setVisibility(View.VISIBLE);
		} else {
			travelBudgetView.setVisibility(View.GONE);
		}
		budgetAdapter.setBudgets(budgets);
		// 预借款
		advanceAmountAdapter.clear();
		List<CashAdvance> cashAdvances = detail.getAdvances();
		if (cashAdvances != null && cashAdvances.size() > 0) {
			advanceAmountView.setVisibility(View.VISIBLE);
			advanceAmountAdapter.addAll(cashAdvances);
		} else {
			advanceAmountView.setVisibility(View.GONE);
		}
		if (advanceAmountAdapter.getCount() == 0) {
			advanceAmountListView.setVisibility(View.GONE);
		} else {
			advanceAmountListView.setVisibility(View.VISIBLE);
		}
		// 事由
		subjectRemarkText.setText(detail.getRemark());
		// 出发时间
		departureTimeText.setText(CommonConfig.dateFormat.format((detail.getStartDate())));
		// 返回时间
		returnTimeText.setText(CommonConfig.dateFormat.format((detail.getLeaveDate())));
		// 出发地点
		departurePlaceText.setText(detail.getStartAddressCity());
		// 目的地地点
		terminiText.setText(detail.getEvectionCity());
		// 出差天数
		int businessDays = detail.getEvectionDayNumber();
		// The day count comes from the detail rather than being computed from the two dates; for
		// example, 3 formats lable_day_ with 3.
		businessDaysText.setText(getString(R.string.lable_day_, businessDays));
		List<FormatTravelBook> travelBook = detail.getTravelBook();
		if (travelBook != null && travelBook.size() > 0) {
			travelBookView.setVisibility(View.VISIBLE);
		} else {
			travelBookView.setVisibility(View.GONE);
		}
		// setTravelBooks is called even for a null or empty list; only the section's visibility
		// depends on content.
		travelBookAdapter.setTravelBooks(travelBook);
		// The time passed here is the bill's updatedOn value.
		setCreateInfo(detail.getCreatedBy(), detail.getUpdatedOn());

		int billExpenseStatus = detail.getBillExpenseStatus();

		// Only an expensable bill shows the next button and gets a relation bill; otherwise
		// relationBill stays null.
		if (billExpenseStatus == YesNo.YES.getValue()) {
			viewLine.setVisibility(View.VISIBLE);
			goToNextButton.setVisibility(View.VISIBLE);
			goToNextButton.setText(getString(R.string.label_goto_expense));
			// 构建 关联账单
			buildRelationBill(detail);
		}
	}

	/**
	 * Looks up the booking group and its child. If either is missing, the click is ignored and
	 * returns false.
	 */
	@Override public boolean onChildClick(ExpandableListView listView, View view, int groupPosition, int childPosition, long id) {
		FormatTravelBook travelBook = travelBookAdapter.getBook(groupPosition);
		FormatTravelBook.TraveData childData = travelBookAdapter.getTraveData(groupPosition, childPosition);
		if (travelBook == null || childData == null) {
			return false;
		}
		int orderType = travelBook.getTbType();
		String orderNo = childData.getId();
		int status = childData.getStatus();
		// Opens the booking screen for the booking type, with the child's id as the booking uuid
		// and its status. Returning false leaves default click handling in place.
		DateUtil.openBookingActivity(self, orderType, orderNo, status);
		return false;
	}

	// 关联账单
	public void onGotoNext(View v) {
		// Passes only the relation bill as JSON; this screen sends no edit mode and no expense
		// list.
		logError("go to next==" + v.getId());
		Bundle bundle = new Bundle();
		bundle.putString("billapplication", JsonUtil.toJson(getRelationBill()));
		openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
	}

	private RelationTravelApplicationBill relationBill;

	public RelationTravelApplicationBill getRelationBill() {
		return relationBill;
	}

	/**
	 * relationBill stays null until onSuccess finds the bill can be expensed; the button that
	 * reads it is shown only then.
	 */
	public void buildRelationBill(SubmitedTravelApplicationBillDetail detail) {
		relationBill = new RelationTravelApplicationBill();
		relationBill.setUuid(detail.getId());
		relationBill.setRemark(detail.getRemark());
		relationBill.setUpdateOn(detail.getUpdatedOn());
		relationBill.setBillApprovalStatus(detail.getBillApprovalStatus());
		relationBill.setType(detail.getFinanceApprovalStatus());
		relationBill.setCreateBy(detail.getCurrencySettleType());
	}

}
