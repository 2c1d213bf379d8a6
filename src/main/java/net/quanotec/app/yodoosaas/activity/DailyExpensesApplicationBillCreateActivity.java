/*
 * Form for creating or editing a daily expense application. It extends the base bill form with a
 * planned date, participants, a list of cost budgets and an optional cash advance section.
 * hasRequiredFields and doSave check the same conditions in the same order, and doSave shows a
 * message for the first one that fails. onSaveActionSelected builds the bill, saves it when there
 * is no bill uuid and updates it otherwise, and disables the save button until the request fails.
 * onSuccess refills every field from a saved detail, and for bills with an advance it also
 * restores payment, currency and bank data.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.TravelBudgetAdapter;
import net.quanotec.app.yodoosaas.api.BusinessApi;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.entity.Budget;
import net.quanotec.app.yodoosaas.entity.CostBudget;
import net.quanotec.app.yodoosaas.entity.DailyExpensesApplicationBill;
import net.quanotec.app.yodoosaas.entity.SaveDailyExpensesApplicationBillDetail;
import net.quanotec.app.yodoosaas.entity.StaticData;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.ViewInject;
import net.quanotec.app.yodoosaas.view.DateTimeDialog;
import net.quanotec.app.yodoosaas.view.TravelBudgetDialog;

/**
 * 日常费用申请单创建页面
 */
public class DailyExpensesApplicationBillCreateActivity extends BaseApplicationBillCreateActivity<SaveDailyExpensesApplicationBillDetail> implements View.OnClickListener, ToggleButton.OnToggleChanged, SwipeMenuListView.OnMenuItemClickListener, SwipeMenuCreator, DateTimeDialog.OnDateTimeSetListener, TravelBudgetDialog.BudgetListener {
	@ViewInject(R.id.tb_cash_advance)
	private ToggleButton cashAdvanceToggle;
	@ViewInject(R.id.ll_cash_advance)
	private View cashAdvanceLayout;
	@ViewInject(R.id.lv_advance_info)
	private SwipeMenuListView advanceInfoList;
	@ViewInject(R.id.tv_planned_date)
	private TextView plannedDateText;
	@ViewInject(R.id.tv_participants)
	private TextView participantsText;
    @ViewInject(R.id.btn_save)
    private Button saveButton;

	private TravelBudgetAdapter budgetAdapter;
	private TravelBudgetDialog budgetSelectDialog;
	private DateTimeDialog dateTimeDialog;
	/**
	 * Set together with plannedDateText in onDateSet and onSuccess. Non-empty date text therefore
	 * means this is not null, which the save path relies on when it calls getTime.
	 */
	private Date plannedDate;
	/**
	 * Mirrors budgetAdapter's items: every add, remove and reload changes both, and this list is
	 * what gets sent with the bill.
	 */
	private List<Budget> costBudgets = new ArrayList<Budget>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_expense_application_bill);
	}

	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		budgetAdapter = new TravelBudgetAdapter(this);
		budgetSelectDialog = new TravelBudgetDialog(this);
		dateTimeDialog = new DateTimeDialog(this);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		super.setTitle(R.string.title_daily_expense_application);
		super.setBackTitleRes(R.string.back);
		advanceInfoList.setAdapter(budgetAdapter);
		// The budget list stays hidden until the first budget is added.
		advanceInfoList.setVisibility(View.GONE);
		// The dialog is limited to picking a date, with no time.
		dateTimeDialog.setDateTimeType(DateTimeDialog.DateTimeType.DATE);
		showApprovalUsers(null, false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		cashAdvanceToggle.setOnToggleChanged(this);
		advanceInfoList.setMenuCreator(this);
		advanceInfoList.setOnMenuItemClickListener(this);
		budgetSelectDialog.setBudgetListener(this);
		dateTimeDialog.setOnDateTimeSetListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				// 32 is the request code onClick passes to openEdit for participants, and the
				// edited text replaces the participants field.
				case 32:
					participantsText.setText(getEditContent(data));
					break;
			}
		}
	}

	@Override
	public void onSaveActionSelected(SaveAction saveAction) {
		super.onSaveActionSelected(saveAction);
		// Only when submitting, a user of type 1 with no approval users gets a toast. The method
		// returns before the progress dialog or save button are touched.
		if (saveAction == SaveAction.SAVE_SUBMIT && YodooApplication.getInstance().getUserType() == 1 && (getApprovalUserNames() == null || getApprovalUserNames().size() == 0)) {
            showToast(R.string.toast_check_approval_person);
			return;
		}
        showProgress(this).show();
		DailyExpensesApplicationBill bill = (DailyExpensesApplicationBill) buildBill();
		bill.setJoinPersonnel(getTrimmedText(participantsText));
		// Assumes plannedDate is set; the date text check in hasRequiredFields guarantees this.
		bill.setPlanDate(plannedDate.getTime());
		bill.setCostBudgets(costBudgets);
		bill.setIfAdvance(cashAdvanceToggle.isToggleOn());
        // Disabled so a second save cannot start while this request runs; onSaveFailed re-enables
        // it.
        saveButton.setEnabled(false);
        BusinessApi businessApi = BusinessApi.getInstance(this);
		// No uuid means a new bill is saved. An existing bill is updated, and its approval status
		// comes from the chosen save action's value.
		if (TextUtils.isEmpty(getBillUuid())) {
			businessApi.saveDailyApplication(bill, getSaveCallback());
		} else {
			bill.setBillApprovalStatus(saveAction.getValue());
			businessApi.updateDailyApplication(getBillType(), getBillUuid(), bill, getSaveCallback());
		}
	}

    @Override
    protected void onSaveFailed() {
        super.onSaveFailed();
        saveButton.setEnabled(true);
    }

    @Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
			case R.id.ll_planned_date:
				dateTimeDialog.setDate(plannedDate);
				dateTimeDialog.show();
				break;
			case R.id.ll_expense_participants:
				openEdit(R.string.lable_expense_participants, R.string.hint_please_input_expense_participants, getTrimmedText(participantsText), null, 32);
				break;
			case R.id.btn_application_budget:
				budgetSelectDialog.show();
				break;
		}
	}

	@Override
	public boolean hasRequiredFields() {
		// Every condition must hold: the base fields, non-empty date and participants, at least
		// one budget, and a cash payment when the advance toggle is on. For example, with the
		// toggle off the last term is true whatever isCashPayment returns.
		return super.hasRequiredFields() && !TextUtils.isEmpty(getTrimmedText(plannedDateText)) && !TextUtils.isEmpty(getTrimmedText(participantsText)) && costBudgets.size() > 0 && (!cashAdvanceToggle.isToggleOn() || isCashPayment());
	}

	@Override
	public void doSave() {
		// Checks run in the same order as hasRequiredFields. Base-field failures go to the
		// parent's doSave; otherwise the first missing item gets its own message.
		if (!super.hasRequiredFields()) {
			super.doSave();
		} else if (TextUtils.isEmpty(getTrimmedText(plannedDateText))) {
			showToast(R.string.toast_please_choose_plan_date);
		} else if (TextUtils.isEmpty(getTrimmedText(participantsText))) {
			showToast(R.string.toast_please_set_expenses_participants);
		} else if (costBudgets.size() == 0) {
			showToast(R.string.toast_please_add_application_budget);
		} else if (cashAdvanceToggle.isToggleOn() && !isCashPayment()) {
			showFirstMissingField();
		}
	}

	@Override
	public void onToggle(View v, boolean on) {
		// Only the cash advance toggle maps to a layout; any other view leaves layout null and
		// nothing changes.
		View layout = null;
		switch (v.getId()) {
			case R.id.tb_cash_advance:
				layout = cashAdvanceLayout;
				break;
		}
		if (layout != null) {
			layout.setVisibility(on ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void create(SwipeMenu menu) {
		Resources res = getResources();
		// Each row gets one swipe action, a delete item whose width comes from the
		// delete_item_width dimension.
		SwipeMenuItem deleteItem = new SwipeMenuItem(self);
		deleteItem.setBackground(MessageFragment.DELETE_COLOR);
		deleteItem.setWidth(res.getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}

	@Override
	public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
		// Removes the same object from the adapter and from costBudgets, and hides the list once
		// it is empty.
		Budget budget = budgetAdapter.getItem(position);
		budgetAdapter.remove(budget);
		costBudgets.remove(budget);
		if (budgetAdapter.getCount() == 0) {
			advanceInfoList.setVisibility(View.GONE);
		} else {
			advanceInfoList.setVisibility(View.VISIBLE);
		}
		return false;
	}

	@Override
	public void onDateSet(DatePicker view, Date date, Date time, String year, String month) {
		plannedDate = date;
		plannedDateText.setText(CommonConfig.dateFormat.format(plannedDate));
	}

	@Override
	public void onBudgetSubmit(Budget budget) {
		// After an add the count is at least 1, so this always ends with the list visible.
		budgetAdapter.add(budget);
		costBudgets.add(budget);
		if (budgetAdapter.getCount() == 0) {
			advanceInfoList.setVisibility(View.GONE);
		} else {
			advanceInfoList.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onSuccess(SaveDailyExpensesApplicationBillDetail detail) {
		super.onSuccess(detail);
		int approvalType = detail.getApprovalType();
		super.setApprovalEncode(approvalType);
		super.setApprovalMethod(ApprovalMethodManager.getInstance(self).getMethodName(approvalType));
		String tallyDepartName = detail.getTallyDepartName();
		super.choosePostDepartment(detail.getTallyDepartId(), tallyDepartName);
		super.setAccountingDepartment(tallyDepartName);
		String tallyProjectName = detail.getTallyProjectName();
		super.chooseDepartmentProject(detail.getTallyProjectId(), tallyProjectName);
		super.setProject(tallyProjectName);
		super.setPaymentMethod(null);
		super.setRemark(detail.getRemark());
		// The plan date is read as epoch milliseconds and stored along with its formatted text.
		plannedDate = new Date(detail.getPlanDate());
		plannedDateText.setText(CommonConfig.dateFormat.format(plannedDate));
		participantsText.setText(detail.getJoinPersonnel());
		List<CostBudget> savedBudgets = detail.getCostBudgets();
		// Both lists are cleared before the saved budgets are added, so a reload replaces rather
		// than appends, and a null list leaves them empty.
		budgetAdapter.clear();
		costBudgets.clear();
		if (savedBudgets != null) {
			budgetAdapter.addAll(savedBudgets);
			costBudgets.addAll(savedBudgets);
		}
		if (budgetAdapter.getCount() == 0) {
			advanceInfoList.setVisibility(View.GONE);
		} else {
			advanceInfoList.setVisibility(View.VISIBLE);
		}
		if (!detail.isIfAdvance()) {
			cashAdvanceToggle.setToggle(false);
			// onToggle is called directly so the advance layout's visibility matches the restored
			// toggle state.
			onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
		} else {
			super.loadPaymentTypeByEncode(detail.getPayType(), new HttpRequest.ResponseCallback<StaticData.PaymentTypeBean>() {

				@Override
				public void onSuccess(StaticData.PaymentTypeBean paymentTypeBean) {
					// The payment name arrives after the lookup finishes; on failure it stays null
					// from the earlier setPaymentMethod(null).
					setPaymentMethod(paymentTypeBean.getName());
				}

				@Override
				public void onFailure(int errorCode, String errorMsg) {
				}
			});
			// The currency name is looked up from the saved settle type through
			// CurrencyController.
			int currencySettleType = detail.getCurrencySettleType();
			super.setCurrencyType(currencySettleType);
			super.setCurrency(CurrencyController.getInstance(self).getCurrencyName(currencySettleType));
			super.setBeneficiary(detail.getReceiver());
			super.setCardNo(detail.getBankNo());
			super.setBankName(detail.getBankName());
			cashAdvanceToggle.setToggle(true);
			onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
			// In this branch the approval users are restored from the detail's applicant ids.
			showApprovalUsers(detail.getApplyUserIds(), true);
		}
	}
}
