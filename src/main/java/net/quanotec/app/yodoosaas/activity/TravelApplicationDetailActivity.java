/*
 * Shows one submitted travel application bill and launches the screens that follow from it.
 * initEvents reads the bill uuid from the intent and requests the bill, with this activity as the
 * callback. onSuccess fills the header, budget, advance, companion and booking views. It also
 * stores values that the click handlers read later: ifTrip, approvalStatus, createdBy, passengers
 * and the relation bill. It prepares detailArgs, the bundle handed to the status or approval
 * screen. When the bill can be expensed, the next button fetches the expenses tied to the trip
 * before opening expense claim creation, so relationBill must already be built by then.
 */
package net.quanotec.app.yodoosaas.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.activity.ApprovalActivity.ApprovalStatus;
import net.quanotec.app.yodoosaas.activity.BaseBillCreateActivity.OperationMode;
import net.quanotec.app.yodoosaas.adapter.AdvanceAmountAdapter;
import net.quanotec.app.yodoosaas.adapter.BudgetGroupAdapter;
import net.quanotec.app.yodoosaas.adapter.TravelAddAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.BillApprovalState;
import net.quanotec.app.yodoosaas.controller.BillStatusManager.YesNo;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BusinessBillList;
import net.quanotec.app.yodoosaas.entity.CashAdvance;
import net.quanotec.app.yodoosaas.entity.ExpensesList;
import net.quanotec.app.yodoosaas.entity.FormatCostBudget;
import net.quanotec.app.yodoosaas.entity.NewTravelBookDTO;
import net.quanotec.app.yodoosaas.entity.PassengerBean;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;
import net.quanotec.app.yodoosaas.entity.SubmitedTravelApplicationBillDetail;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

public class TravelApplicationDetailActivity extends BaseBillDetailActivity<SubmitedTravelApplicationBillDetail>
		implements View.OnClickListener, AdapterView.OnItemClickListener {

	private String orderNo;

	@ViewInject(R.id.btn_goto_next)
	private Button btnGotoNext;
	/**
	 * Bill id taken from the intent extras in initEvents; used both to load the bill and, later,
	 * to load the expenses tied to this trip.
	 */
	private String uuid;

	/**
	 * Null until onSuccess sees billExpenseStatus equal to YES. expensesCallback dereferences it,
	 * and only the next button made visible in that same branch starts that request.
	 */
	private RelationTravelApplicationBill relationBill;

	/**
	 * Bundle passed to BillStatusActivity; lazily set to the intent bundle. onSuccess adds the
	 * creation time and creator, may switch status and lookType to approval mode, and refreshes
	 * the "object" list item.
	 */
	private Bundle detailArgs;

	/**
	 * Companions from the last loaded detail; the companion row opens its list screen only when
	 * this is non-empty.
	 */
	private List<PassengerBean> passengers;

	private boolean ifTrip;

	/**
	 * Raw approval code from the bill; onItemClick maps it through BillStatusManager to decide
	 * what a booking tap allows.
	 */
	private int approvalStatus;

	/**
	 * Creator id of the bill; onItemClick compares its chat id with the current user's to find
	 * whether the viewer is the applicant.
	 */
	private int createdBy;

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_query_detail);
	}

	// 订单id
	@ViewInject(R.id.tv_travel_bill_orderid) private TextView orderIdText;

	//申请原因
	@ViewInject(R.id.tv_travel_qurey_remark) private TextView remarkText;

	// 同行人
	@ViewInject(R.id.tv_query_peers_who) private TextView peersWhoText;

	// 同行人数量
	@ViewInject(R.id.tv_peers_who_count) private TextView peersCountText;

	//审批方式
	@ViewInject(R.id.tv_approval_method) private TextView approvalMethodText2;

	//核算部门
	@ViewInject(R.id.tv_accounting_department) private TextView accountingDeptText;

	//项目
	@ViewInject(R.id.tv_for_project) private TextView projectText2;

	// 差旅预算模型
	@ViewInject(R.id.travel_budget) private View travelBudgetView;
	@ViewInject(R.id.tv_budget) private TextView budgetText;
	@ViewInject(R.id.lv_budget) private ExpandableListView budgetListView;
	private BudgetGroupAdapter budgetAdapter;

	//预借款
	@ViewInject(R.id.advance_amount) private View advanceAmountView;
	@ViewInject(R.id.lv_advance_amount) private ListView advanceAmountListView;
	private AdvanceAmountAdapter advanceAmountAdapter;

	//机票预订列表
	@ViewInject(R.id.lv_travel_query_list) private SwipeMenuListView travelQueryList;
	private TravelAddAdapter travelAdapter;

	@ViewInject(R.id.btn_look_detail_status) private Button lookStatusButton2;

	@ViewInject(R.id.view_line) private View viewLine;

	/**
	 * Adapters are created here so that initListener can attach them to their lists.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		budgetAdapter = new BudgetGroupAdapter(this);
		advanceAmountAdapter = new AdvanceAmountAdapter(this);
		travelAdapter = new TravelAddAdapter(this);

	}

	/**
	 * Sets up titles and adapters and hides the budget and advance sections until onSuccess knows
	 * whether there is data. It also marks the work message that opened this screen as read.
	 */
	@Override public void initListener(Bundle savedInstanceState) {
		setBackTitleRes(R.string.back);
		setTitle(R.string.title_travel_application_bill);

		budgetText.setText(R.string.lable_budget);

		budgetListView.setFocusable(false);
		advanceAmountListView.setFocusable(false);

		budgetListView.setAdapter(budgetAdapter);
		advanceAmountListView.setAdapter(advanceAmountAdapter);

		advanceAmountListView.setVisibility(View.GONE);

		travelBudgetView.setVisibility(View.GONE);
		advanceAmountView.setVisibility(View.GONE);

		travelQueryList.setAdapter(travelAdapter);

		// msgId and workMessageType are present only when the screen is opened from a work
		// message; -1 marks an absent type.
		String msgId = getIntentBundle().getString("msgId");
		int workMessageType = getIntentBundle().getInt("workMessageType", -1);

		if (!TextUtils.isEmpty(msgId)) {
			WorkMessageManager2.getInstance(this).readMessage(msgId);
		}
		if (workMessageType != -1) {
			WorkMessageManager2.getInstance(this).readMessageType(workMessageType);
			WorkMessageManager2.getInstance(this).notifyChanged();
		}

		// The read state is synced to the server only when there is a message id and the type is
		// neither absent nor 0. For example, type 0 with a msgId is marked read locally but not
		// synced.
		if (!TextUtils.isEmpty(msgId) && workMessageType != -1 && workMessageType != 0) {
			WorkMessageManager2.getInstance(self).syncRead(msgId, null);
		}
	}

	@Override public void initEvents(Bundle savedInstanceState) {
		travelQueryList.setOnItemClickListener(this);
		uuid = getIntentBundle().getString("uuid");
		// The progress dialog is dismissed in both onSuccess and onFailure of this load.
		showProgress(this).show();
		BusinessApi.getInstance(this).loadSubmittedTravelBill(uuid, this);
	}

	@Override public void onClick(View v) {
		switch (v.getId()) {
		// 同行人
		case R.id.lay_peers_who:
			// Passengers are passed as the JSON of a new detail object that holds only the
			// passenger list; with no passengers the tap does nothing.
			if (passengers != null && passengers.size() > 0) {
				Bundle bundle = new Bundle();
				SubmitedTravelApplicationBillDetail detailPerswhos = new SubmitedTravelApplicationBillDetail();
				detailPerswhos.setPassengerBean(passengers);
				bundle.putString("passengers", JsonUtil.toJson(detailPerswhos));
				openActivity(UserPeerswhoActivity.class, bundle);
			}
			break;
		// 查看详情、订单状态、审批
		case R.id.btn_look_detail_status:
			// Falls back to the raw intent bundle if the bill has not loaded yet, so the status
			// screen still gets the caller's arguments.
			Bundle bundle = detailArgs == null ? getIntentBundle() : detailArgs;
			openActivity(BillStatusActivity.class, bundle);
			break;
		default:
			break;
		}
	}

	@Override public void onSuccess(SubmitedTravelApplicationBillDetail detail) {
		dismissProgress();

		//查询界面用到
		ifTrip = detail.isIfTrip();
		approvalStatus = detail.getBillApprovalStatus();
		createdBy = detail.getCreatedBy();
		orderNo = detail.getOrderNo();

		// 申请单号
		orderIdText.setText(getString(R.string.lable_order_no, orderNo));
		ApprovalMethodManager approvalMethodManager = ApprovalMethodManager.getInstance(this);
		//审批方式
		approvalMethodText2.setText(approvalMethodManager.getMethodName(detail.getApprovalType()));
		//核算部门
		accountingDeptText.setText(detail.getTallyDepartName());
		//项目
		projectText2.setText(detail.getTallyProjectName());

		// 差旅预算模型
		List<FormatCostBudget> budgets = detail.getFormatCostBudgets();
		// setBudgets is called even for a null or empty list; only the section's visibility
		// depends on content.
		if (budgets != null && budgets.size() > 0) {
			travelBudgetView.setVisibility(View.VISIBLE);
		} else {
			travelBudgetView.setVisibility(View.GONE);
		}
		budgetAdapter.setBudgets(budgets);

		//预借款advance_amount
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

		//申请事由
		remarkText.setText(detail.getRemark());

		//创建人
		setCreateInfo2(detail.getCreatedBy(), detail.getCreatedOn());

		int billExpenseStatus = detail.getBillExpenseStatus();

		// Only a bill flagged as expensable gets the next button and a relation bill; otherwise
		// relationBill stays null.
		if (billExpenseStatus == YesNo.YES.getValue()) {
			viewLine.setVisibility(View.VISIBLE);
			btnGotoNext.setVisibility(View.VISIBLE);
			btnGotoNext.setText(getString(R.string.label_goto_expense));
			// 构建 关联账单
			buildRelationBill(detail);
		}

		if (detailArgs == null) {
			detailArgs = getIntentBundle();
		}

		LookType lookType = (LookType) getIntentBundle().getSerializable("lookType");
		if (lookType == null) {
			lookType = LookType.COMMON;
		}

		ApprovalStatus status = (ApprovalStatus) getIntentBundle().getSerializable("status");

		// A bill opened in the common view, not from the submitted list, whose whetherShenpi flag
		// is 1 is switched to approval mode. The change is written into detailArgs so the status
		// screen opens as an approval.
		if (lookType == LookType.COMMON && status != ApprovalStatus.STATUS_SUBMITED && detail.getWhetherShenpi() == 1) {
			status = ApprovalStatus.STATUS_WAIT_APPROVAL;
			lookType = LookType.APPROVAL;
			detailArgs.putSerializable("status", status);
			detailArgs.putSerializable("lookType", lookType);
		}

		//查看详情、订单状态、审批
		boolean lookApproval = lookType != LookType.COMMON && status != ApprovalStatus.STATUS_APPROVED && status != ApprovalStatus.STATUS_INFORM;

		lookStatusButton2.setText(lookApproval ? R.string.btn_approval : R.string.btn_look_bill_status);
		lookStatusButton2.setVisibility(View.VISIBLE);

		// Refreshes the list item handed over by the caller: it fills a missing creator (0) and
		// the latest remark before the item goes on to the status screen.
		BusinessBillList object = (BusinessBillList) detailArgs.getSerializable("object");
		if (object != null) {
			if (object.getCreateBy() == 0) {
				object.setCreateBy(detail.getCreatedBy());
			}
			object.setRemark(detail.getRemark());
			detailArgs.putSerializable("object", object);
		}

		//同行人
		passengers = detail.getPassengerBean();
		if (passengers != null && passengers.size() > 0) {

			// The count label is shown only for more than one companion. For example, 3 passengers
			// format the label with 3, while a single passenger clears it, and in both cases the
			// first passenger's name is shown.
			String count = passengers.size() > 1 ? getString(R.string.lable_peer_whos_, passengers.size()) : null;
			peersCountText.setText(count);
			peersWhoText.setText(passengers.get(0).getPassengerName());
		}

		List<NewTravelBookDTO> travelBookbeans = detail.getTravelBookbeans();
		if (travelBookbeans != null && travelBookbeans.size() > 0) {
			travelAdapter.addAll(travelBookbeans);
		}

	}

	/**
	 * A failed load closes the screen, because there is nothing to show.
	 */
	@Override public void onFailure(int code, String errorMsg) {
		dismissProgress();
		finish();

	}

	/**
	 * Receives the expenses linked to this trip and tags each with the relation bill's uuid before
	 * passing them on. A null or empty result still opens the claim screen with an empty list.
	 */
	HttpRequest.ResponseCallback<List<ExpensesList>> expensesCallback = new HttpRequest.ResponseCallback<List<ExpensesList>>() {

		@Override public void onSuccess(List<ExpensesList> expensesLists) {
			dismissProgress();
			List<ExpensesList> expensesCerate = new ArrayList<ExpensesList>();
			if (expensesLists != null && expensesLists.size() > 0) {
				for (ExpensesList expense : expensesLists) {
					expense.setTempTravelid(relationBill.getUuid());

					expensesCerate.add(expense);

				}
			}
			onGotoNext(expensesCerate);
		}

		@Override public void onFailure(int errorNo, String strMsg) {
			dismissProgress();
		}
	};

	/**
	 * Opens a booking row. sing_edit is true only for a non-trip bill that is approved or paid and
	 * that the current user created. tripmode_hotel is true for trip bills or while the bill is
	 * still pending. For example, AGREE with the creator viewing and ifTrip false gives sing_edit
	 * true and tripmode_hotel false. A pending state gives sing_edit false and tripmode_hotel
	 * true.
	 */
	@Override public void onItemClick(AdapterView<?> adapter, View view, int position, long id) {
		NewTravelBookDTO travelBookDTO = (NewTravelBookDTO) adapter.getItemAtPosition(position);
		int travelBookID = travelBookDTO.getId();

		String currentuser = YodooApplication.getInstance().getCurrentUser().getEasemobId();
		BillApprovalState billApprovalState = BillStatusManager.getInstance(self).getApprovalState(approvalStatus);
		boolean applicant = false;
		//审批通过（除终止外）后可以进行单订预订
		if (billApprovalState == BillApprovalState.AGREE || billApprovalState == BillApprovalState.Financial_paymented_1) {
			applicant = true;
		}

		//当前用户是申请人
		boolean isCurrentUser = false;
		// An empty current chat id never matches, so such a user is not treated as the applicant.
		if (!TextUtils.isEmpty(currentuser) && currentuser.equals(UserManager.getInstance(this).buildChatId(createdBy))) {
			isCurrentUser = true;
		}

		//审批中可以看
		boolean isChecked = false;
		// Any state outside the four final ones (approved, refused, settlement terminated, paid)
		// counts as still pending.
		if (billApprovalState == BillApprovalState.AGREE || billApprovalState == BillApprovalState.REFUSE || billApprovalState == BillApprovalState.Financial_settlement_termination || billApprovalState == BillApprovalState.Financial_paymented_1) {
			isChecked = false;
		} else {
			isChecked = true;
		}

		Bundle bundle = new Bundle();
		bundle.putString("travel_add_book", JsonUtil.toJson(travelBookDTO));
		bundle.putInt("travelBookID", travelBookID);
		//是否单订预订
		bundle.putBoolean("sing_edit", !ifTrip && applicant && isCurrentUser);
		bundle.putBoolean("tripmode_hotel", ifTrip || isChecked);
		openActivity(TravelCtripQueryActivity.class, bundle);
	}

	//关联账单
	public void onGotoNext(View v) {
		logError("go to next==" + v.getId());
		showProgress(this).show();
		BusinessApi.getInstance(this).loadBillsByTrip(uuid, expensesCallback);

	}

	/**
	 * Opens expense claim creation in CREATE mode with the relation bill and the tagged expenses
	 * as JSON; relationBill must already be built.
	 */
	public void onGotoNext(List<ExpensesList> expensesList) {
		Bundle bundle = new Bundle();
		bundle.putString("billapplication", JsonUtil.toJson(relationBill));
		bundle.putSerializable("editStatus", OperationMode.CREATE);
		bundle.putString("expenses_list", JsonUtil.toJson(expensesList));
		openActivity(TravelExpensesClaimBillCreateActivity.class, bundle);
	}

	/**
	 * The application's id is stored as the relation uuid, and its creator as createBy.
	 */
	public void buildRelationBill(SubmitedTravelApplicationBillDetail detail) {
		relationBill = new RelationTravelApplicationBill();
		relationBill.setUuid(detail.getId());
		relationBill.setRemark(detail.getRemark());
		relationBill.setUpdateOn(detail.getUpdateOn());
		relationBill.setBillApprovalStatus(detail.getBillApprovalStatus());
		relationBill.setType(detail.getFinanceApprovalStatus());
		relationBill.setCreateBy(detail.getCreatedBy());
	}

	/**
	 * Stores the creation time and creator in detailArgs for the status screen. It runs before the
	 * lazy initialisation later in onSuccess, so it initialises detailArgs itself.
	 */
	private void setCreateInfo2(int createBy, long createOn) {
		if (detailArgs == null) {
			detailArgs = getIntentBundle();
		}
		detailArgs.putLong("time", createOn);
		detailArgs.putInt("createBy", createBy);
	}

}
