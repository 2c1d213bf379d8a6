/*
 * Base screen for creating claim bills (cash advance, daily expense or travel expense), one
 * subclass per kind, built on BaseBillCreateActivity. initData finds the views and creates the
 * adapters. initListener then uses those views to sync the sections, pick a category label and
 * approver cache key per subclass, fill in the payee and load approvers, and initEvents attaches
 * the listeners, so the three must run in that order. Row taps go through onClick to pickers,
 * whose results come back through the callback fields or onActivityResult. buildBill turns the
 * views, cashAdvanceBillMap, selectedBillId and selectedUsers into a subclass-specific bill, and
 * handleSaveSuccess caches the approver ids for the next screen.
 */
package net.quanotec.app.yodoosaas.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler.Callback;
import android.os.Message;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;
import com.zcw.togglebutton.ToggleButton;
import com.zcw.togglebutton.ToggleButton.OnToggleChanged;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.base.swipemenulistview.SwipeMenu;
import net.quanotec.app.base.swipemenulistview.SwipeMenuCreator;
import net.quanotec.app.base.swipemenulistview.SwipeMenuItem;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView;
import net.quanotec.app.base.swipemenulistview.SwipeMenuListView.OnMenuItemClickListener;
import net.quanotec.app.yodoosaas.YodooApplication;
import net.quanotec.app.yodoosaas.adapter.CashBillAdapter;
import net.quanotec.app.yodoosaas.adapter.GridAvatarAdapter;
import net.quanotec.app.yodoosaas.adapter.RelationApplicationBillAdapter;
import net.quanotec.app.yodoosaas.api.BaseHttpApi.ResultCallback;
import net.quanotec.app.yodoosaas.api.HttpRequest.ResponseCallback;
import net.quanotec.app.yodoosaas.controller.ApprovalMethodManager.ApprovalMethod2;
import net.quanotec.app.yodoosaas.controller.BillCateManager.BillCateType;
import net.quanotec.app.yodoosaas.controller.CurrencyController;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.BankCardInfo;
import net.quanotec.app.yodoosaas.entity.BaseClaimBill;
import net.quanotec.app.yodoosaas.entity.CashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.entity.DailyExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.DepartmentProject;
import net.quanotec.app.yodoosaas.entity.PostDepartment;
import net.quanotec.app.yodoosaas.entity.RelationBaseApplicationBill;
import net.quanotec.app.yodoosaas.entity.StaticData.PaymentTypeBean;
import net.quanotec.app.yodoosaas.entity.TravelExpenseClaimBill;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WriteOffCashAdvanceBill;
import net.quanotec.app.yodoosaas.fragment.MessageFragment;
import net.quanotec.app.yodoosaas.util.ContactPicker;
import net.quanotec.app.yodoosaas.util.EditLauncher;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.PreferenceHelper;
import net.quanotec.app.yodoosaas.view.ExpandGridView;

/**
 * Handles its own row clicks, touches on the approver grid and the swipe-menu layout of both bill
 * lists, while T is passed through unchanged to BaseBillCreateActivity.
 */
public abstract class BaseClaimBillCreateActivity<T> extends BaseBillCreateActivity<T> implements
		OnClickListener, OnTouchListener, SwipeMenuCreator {

	private LinearLayout payeeInfoLayout;
	private View associatedTravelLayout;
	private View cashAdvanceLayout;
	private ToggleButton associatedTravelToggle;
	private ToggleButton cashAdvanceToggle;
	private SwipeMenuListView associatedTravelList;
	private SwipeMenuListView cashAdvanceList;
	private ImageView payeeArrow;
	private TextView billCategoryView;
	private RelationApplicationBillAdapter travelBillAdapter;
	private CashBillAdapter cashAdvanceAdapter;
	private LayoutAnimationController layoutAnimation;
	private String selectedBillId;
	private TextView approvalMethodView;
	private TextView accountingDeptView;
	private TextView projectView;
	private TextView paymentMethodView;
	private TextView settlementCurrencyView;
	private TextView remarkView;
	private TextView beneficiaryView;
	private TextView cardNoView;
	private TextView bankAccountView;
	private TextView cardBankNameView;
	private TextView cardEndNoView;
	private TextView addApplicationButton;
	private BillCateType billType2;
	/**
	 * Set only by setFinalBeneficiary; while it is non-empty the user fetch in initListener leaves
	 * beneficiary and bank card fields alone.
	 */
	private String manualBeneficiary;
	private LinearLayout openApprovalLayout;
	private ExpandGridView openApprovalGrid;
	private GridAvatarAdapter userGridAdapter;
	/**
	 * Stays null until populateApprovalUsers first runs, then is handed to the grid adapter, so
	 * both share one list; ids may carry a "chat" prefix that buildBill strips.
	 */
	private List<String> selectedUsers;
	private PreferenceHelper cacheStore;
	private int userId;
	/**
	 * Built in initListener from a per-subclass prefix plus the user id; stays null for any other
	 * subclass.
	 */
	private String cacheKey;
	/**
	 * Keyed by bill id, so adding the same bill twice keeps one entry; mirrors the cash advance
	 * list and is what buildBill submits and onClick reports as already selected.
	 */
	private Map<String, ClaimCashAdvanceBill> cashAdvanceBillMap = new HashMap<>();

	/**
	 * Shared by both lists and tells them apart by comparing the parent view; cash advance rows
	 * always open with the CASH_ADVANCE category, and a parent matching neither list opens with 0
	 * and null.
	 */
	private OnItemClickListener itemClickListener = new OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			int billCategoryId = 0;
			String billId = null;
			long lastModifyTime = 0;
			int createdBy = 0;
			if (parent == associatedTravelList) {
				RelationBaseApplicationBill relationApplicationBill = (RelationBaseApplicationBill) parent
						.getItemAtPosition(position);
				billCategoryId = relationApplicationBill.getType();
				billId = relationApplicationBill.getId();
				lastModifyTime = relationApplicationBill.getUpdatedOn();
				createdBy = relationApplicationBill.getCreatedBy();
			} else if (parent == cashAdvanceList) {
				ClaimCashAdvanceBill claimCashAdvanceBill = (ClaimCashAdvanceBill) parent
						.getItemAtPosition(position);
				billCategoryId = BillCateType.CASH_ADVANCE.getCateId();
				billId = claimCashAdvanceBill.getId();
				lastModifyTime = claimCashAdvanceBill.getUpdatedOn();
				createdBy = claimCashAdvanceBill.getCreatedBy();
			}
			openBillDetail(billCategoryId, billId, lastModifyTime, createdBy);
		}
	};

	/**
	 * Shows a section while its toggle is on and hides it when off; ids of other views are
	 * ignored. Also called directly to sync a section without a toggle event.
	 */
	private OnToggleChanged toggleChangeListener = new OnToggleChanged() {

		@Override
		public void onToggle(View view, boolean on) {
			View layout = null;
			switch (view.getId()) {
				case R.id.tb_associated_travel:
					layout = associatedTravelLayout;
					break;
				case R.id.tb_verification_of_cash_advance:
					layout = cashAdvanceLayout;
					break;
			}
			if (layout != null) {
				layout.setVisibility(on ? View.VISIBLE : View.GONE);
			}
		}
	};

	/**
	 * Removes the swiped bill; once the list is empty the selected bill id is cleared so buildBill
	 * no longer links it.
	 */
	private OnMenuItemClickListener associatedTravelSwipeListener = new OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			RelationBaseApplicationBill relationApplicationBill = travelBillAdapter.getItem(position);
			travelBillAdapter.remove(relationApplicationBill);
			if (travelBillAdapter.getCount() == 0) {
				associatedTravelList.setVisibility(View.GONE);
				updateSelectedBillId(null);
			} else {
				associatedTravelList.setVisibility(View.VISIBLE);
			}
			// 如果是差旅费，删除与其关联的费用条目
			if (BaseClaimBillCreateActivity.this instanceof TravelExpensesClaimBillCreateActivity) {
				((TravelExpensesClaimBillCreateActivity) BaseClaimBillCreateActivity.this).removeExpensesByTravelId(relationApplicationBill
						.getId());
			}
			return false;
		}
	};

	/**
	 * Removing from both the adapter and cashAdvanceBillMap keeps them in step, so buildBill does
	 * not submit a bill the user swiped away.
	 */
	private OnMenuItemClickListener cashSwipeListener = new OnMenuItemClickListener() {

		@Override
		public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
			ClaimCashAdvanceBill cashBill = cashAdvanceAdapter.getItem(position);
			cashAdvanceAdapter.remove(cashBill);
			cashAdvanceBillMap.remove(cashBill.getId());
			if (cashAdvanceAdapter.getCount() == 0) {
				cashAdvanceList.setVisibility(View.GONE);
			} else {
				cashAdvanceList.setVisibility(View.VISIBLE);
			}
			return false;
		}
	};

	/**
	 * Expects msg.obj to hold the chosen method's display text.
	 */
	private Callback approvalMethodCallback = new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			approvalMethodView.setText((CharSequence) msg.obj);
			return false;
		}
	};

	/**
	 * A new department also clears the stored project and its text, so no project picked before
	 * the change stays selected; failures leave the old text.
	 */
	private ResponseCallback<PostDepartment> departmentCallback = new ResponseCallback<PostDepartment>() {

		@Override
		public void onSuccess(PostDepartment d) {
			accountingDeptView.setText(d.getAllPath());
			setDepartmentProject(null);
			projectView.setText(null);
		}

		@Override
		public void onFailure(int code, String msg) {

		}
	};

	/**
	 * Failures leave the current payment method text unchanged.
	 */
	private ResponseCallback<PaymentTypeBean> paymentMethodCallback = new ResponseCallback<PaymentTypeBean>() {

		@Override
		public void onSuccess(PaymentTypeBean t) {
			paymentMethodView.setText(t.getName());
		}

		@Override
		public void onFailure(int code, String msg) {

		}
	};

	/**
	 * Failures leave the current project text unchanged.
	 */
	private ResponseCallback<DepartmentProject> projectCallback = new ResponseCallback<DepartmentProject>() {

		@Override
		public void onSuccess(DepartmentProject t) {
			projectView.setText(t.getProjectName());
		}

		@Override
		public void onFailure(int code, String msg) {

		}
	};

	/**
	 * Expects msg.obj to hold the chosen currency's display text.
	 */
	private Callback currencyCallback = new Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			settlementCurrencyView.setText((CharSequence) msg.obj);
			return false;
		}
	};

	/**
	 * Only binds views and creates adapters; layouts without the associated-travel or cash-advance
	 * sections leave those fields null, which later code checks.
	 */
	@Override
	public void initData(Bundle savedInstanceState) {
		super.initData(savedInstanceState);
		payeeInfoLayout = (LinearLayout) findViewById(R.id.ll_payee_info);
		associatedTravelLayout = findViewById(R.id.ll_associated_travel);
		cashAdvanceLayout = findViewById(R.id.ll_verification_of_cash_advance);
		associatedTravelToggle = (ToggleButton) findViewById(R.id.tb_associated_travel);
		cashAdvanceToggle = (ToggleButton) findViewById(R.id.tb_verification_of_cash_advance);
		associatedTravelList = (SwipeMenuListView) findViewById(R.id.lv_associated_travel);
		cashAdvanceList = (SwipeMenuListView) findViewById(R.id.lv_cash_advance);
		payeeArrow = (ImageView) findViewById(R.id.iv_payee_arrow);
		travelBillAdapter = new RelationApplicationBillAdapter(this);
		cashAdvanceAdapter = new CashBillAdapter(this);
		approvalMethodView = (TextView) findViewById(R.id.tv_approval_method);
		accountingDeptView = (TextView) findViewById(R.id.tv_accounting_department);
		projectView = (TextView) findViewById(R.id.tv_for_project);
		paymentMethodView = (TextView) findViewById(R.id.tv_payment_method);
		settlementCurrencyView = (TextView) findViewById(R.id.tv_settlement_currency);
		remarkView = (TextView) findViewById(R.id.tv_remark);
		beneficiaryView = (TextView) findViewById(R.id.tv_final_beneficiary);
		cardNoView = (TextView) findViewById(R.id.tv_card_no);
		bankAccountView = (TextView) findViewById(R.id.tv_bank_account);
		cardBankNameView = (TextView) findViewById(R.id.tv_card_bankname);
		cardEndNoView = (TextView) findViewById(R.id.tv_card_end_no);
		billCategoryView = (TextView) findViewById(R.id.tv_bill_cate_name);
		addApplicationButton = (TextView) findViewById(R.id.tv_add_application);
		openApprovalLayout = (LinearLayout) findViewById(R.id.lay_include_open_approval);
		openApprovalGrid = (ExpandGridView) findViewById(R.id.gridview_open_approval_person);
	}

	@Override
	public void initListener(Bundle savedInstanceState) {
		super.initListener(savedInstanceState);
		super.setBackTitleRes(R.string.back);
		setSwipeGestureEnabled(false);
		if (associatedTravelLayout != null) {
			// Called by hand because the toggle listener is only attached in initEvents, so the
			// section otherwise would not match the toggle's starting state.
			toggleChangeListener.onToggle(associatedTravelToggle, associatedTravelToggle.isToggleOn());
			associatedTravelList.setAdapter(travelBillAdapter);
			associatedTravelList.setOnItemClickListener(itemClickListener);
			// The list stays hidden until a bill is added through setTravelBill or
			// updateSelectedBillId.
			associatedTravelList.setVisibility(View.GONE);
		}
		if (cashAdvanceLayout != null) {
			toggleChangeListener.onToggle(cashAdvanceToggle, cashAdvanceToggle.isToggleOn());
			cashAdvanceList.setAdapter(cashAdvanceAdapter);
			cashAdvanceList.setOnItemClickListener(itemClickListener);
			cashAdvanceList.setVisibility(View.GONE);
		}
		cacheStore = PreferenceHelper.getInstance(this);
		userId = YodooApplication.getInstance().getCurrentUser().getId();
		// The subclass decides the labels and the cache key prefix; for example user id 42 on the
		// daily expense screen gives the key "daily_reimburs_42".
		if (this instanceof CashAdvanceBillCreateActivity) {
			setBillCategoryName(R.string.lable_daily_expense_travel_application_form);
			addApplicationButton.setText(R.string.btn_daily_expense_travel_application_form);
			cacheKey = "cash_acvance_" + userId;
		} else if (this instanceof DailyExpensesClaimBillCreateActivity) {
			setBillCategoryName(R.string.lable_daily_expense_application_form);
			addApplicationButton.setText(R.string.btn_daily_expense_application_form);
			cacheKey = "daily_reimburs_" + userId;
		} else if (this instanceof TravelExpensesClaimBillCreateActivity) {
			setBillCategoryName(R.string.lable_associated_travel_application_form);
			addApplicationButton.setText(R.string.btn_associated_travel_application_form);
			cacheKey = "travel_reimburs_" + userId;
		}
		// Settlement currency starts as the local currency, both the stored type and the shown
		// code.
		int currencyType = CurrencyController.CurrencyType.LOCAL_CURRENCY.getValue();
		setCurrencyType(currencyType);
		String currencyName = CurrencyController.getInstance(this).getCurrencyCode(currencyType);
		setSettlementCurrency(currencyName);
		UserManager userDB = UserManager.getInstance(this);
		User user = userDB.getCurrentUser();
		// Shows the locally stored user at once; the fetch below may then replace it.
		beneficiaryView.setText(user.getNickname());
		cardNoView.setText(user.getBankNo());
		bankAccountView.setText(user.getBankName());
		// The result only overwrites the payee when no manual beneficiary was set, and the bank
		// fields come from the application's stored bank card, not from the fetched user.
		userDB.fetchUser(false, userDB.getCurrentUserId(), new ResultCallback<User>() {

			@Override
			public void onSuccess(User t) {
				if (TextUtils.isEmpty(manualBeneficiary)) {
					beneficiaryView.setText(t.getNickname());
					BankCardInfo card = YodooApplication.getInstance().getBankCard();
					if (card != null) {
						setBankAccount(card.getBankName());
						setCardNo(card.getBankNo());
					}
				}
			}
		});
		// Passing false makes loadApprovalUsers read the approvers cached under cacheKey.
		loadApprovalUsers(null, false);
	}

	@Override
	public void initEvents(Bundle savedInstanceState) {
		super.initEvents(savedInstanceState);
		// Attached only after initListener has synced the sections, so that first sync fires no
		// listener.
		if (associatedTravelLayout != null) {
			associatedTravelToggle.setOnToggleChanged(toggleChangeListener);
			associatedTravelList.setOnMenuItemClickListener(associatedTravelSwipeListener);
			associatedTravelList.setMenuCreator(this);
		}
		if (cashAdvanceLayout != null) {
			cashAdvanceToggle.setOnToggleChanged(toggleChangeListener);
			cashAdvanceList.setOnMenuItemClickListener(cashSwipeListener);
			cashAdvanceList.setMenuCreator(this);
		}
		// Lets a tap anywhere on the approver grid leave its edit mode, see onTouch.
		openApprovalGrid.setOnTouchListener(this);
	}

	/**
	 * Request codes match those passed out by onClick and, for 4097, to the grid adapter in
	 * populateApprovalUsers; cancelled results or results without data are ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && data != null) {
			switch (requestCode) {
				case 4097:
					// New members are appended to the current approvers rather than replacing
					// them.
					populateApprovalUsers(Arrays.asList(ContactPicker.getNewMembers(data)));
					break;
				case 27:
					String selectedRemark = getLongEditContent(data);
					remarkView.setText(selectedRemark);
					break;
				case 28:
					String beneficiary = getEditContent(data);
					beneficiaryView.setText(beneficiary);
					break;
				case 30:
					String bankAccount = getEditContent(data);
					bankAccountView.setText(bankAccount);
					break;
				case 29:
					String bankCardJson = getEditContent(data);
					if (!TextUtils.isEmpty(bankCardJson)) {
						// The card comes back as JSON from BankCardListActivity, which onClick
						// starts with code 29; an empty result leaves the card fields as they
						// were.
						BankCardInfo card = JsonUtil.fromJson(bankCardJson, BankCardInfo.class);
						setCardNo(card.getBankNo());
						setBankAccount(card.getBankName());
					}
					break;
				case 35:
					Intent intent = data;
					String cashAdvanceBillsJson = intent.getStringExtra("cashAdvanceBill");
					List<ClaimCashAdvanceBill> tempList = JsonUtil.fromJson(cashAdvanceBillsJson,
							new TypeToken<List<ClaimCashAdvanceBill>>() {

							}
									.getType());
					// Clearing first makes the returned list replace the old selection;
					// setCashAdvanceBills then puts the same entries again, which keeps one entry
					// per id.
					cashAdvanceBillMap.clear();
					for (ClaimCashAdvanceBill b : tempList) {
						cashAdvanceBillMap.put(b.getId(), b);
					}
					setCashAdvanceBills(cashAdvanceBillMap.values());
					break;
				default:
					break;
			}
		}
	}

	/**
	 * Rotates the arrow open or closed to match; the slide-in layout animation is applied only
	 * when showing.
	 */
	public void togglePayeeInfo(boolean show) {
		payeeArrow.clearAnimation();
		if (show) {
			Animation arrowRotate = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_open);
			payeeArrow.startAnimation(arrowRotate);
			payeeInfoLayout.setVisibility(View.VISIBLE);
			payeeInfoLayout.setLayoutAnimation(getLayoutAnimation());
		} else {
			Animation arrowRotate = AnimationUtils.loadAnimation(this, R.anim.arrow_rotate_close);
			payeeArrow.startAnimation(arrowRotate);
			payeeInfoLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * Dispatches row taps by view id; pickers report back through the callback fields, editors and
	 * activities through onActivityResult with the code passed here.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ll_payment_method:
				loadPaymentType(paymentMethodCallback);
				break;
			case R.id.ll_settlement_currency:
				loadCurrencies(currencyCallback);
				break;
			case R.id.ll_remark:
				openRemarkEditor(R.string.lable_remark, R.string.hint_please_input_remark_, getTrimmedText(remarkView), 27);
				break;
			case R.id.ll_approval_method:
				loadApprovalMethod(approvalMethodCallback);
				break;
			case R.id.ll_accounting_department:
				loadPostDepartment(departmentCallback);
				break;
			case R.id.ll_for_the_project:
				loadDepartmentProject(projectCallback);
				break;
			case R.id.ll_add_verification_of_cash_advance:
				// Ids of the bills already in cashAdvanceBillMap go out under "selectedExpenses";
				// the reply arrives with code 35.
				ArrayList<String> selectedExpenseIds = new ArrayList<>();
				for (ClaimCashAdvanceBill f : cashAdvanceBillMap.values()) {
					selectedExpenseIds.add(f.getId());
				}
				Bundle bundle = new Bundle();
				bundle.putStringArrayList("selectedExpenses", selectedExpenseIds);
				openActivity(ChooseCashAdvanceBillActivity.class, bundle, 35);
				break;
			case R.id.rl_payee_info:
				// Only GONE counts as hidden, so a VISIBLE or INVISIBLE layout gets collapsed.
				int visible = payeeInfoLayout.getVisibility();
				payeeArrow.clearAnimation();
				togglePayeeInfo(visible == View.GONE);
				break;
			case R.id.ll_final_beneficiary:
				EditLauncher.openEditByResIdWithInputType(this,
						R.string.lable_final_beneficiary,
						R.string.hint_please_input_final_beneficiary,
						getTrimmedText(beneficiaryView), null,
						10,
						28);
				break;
			case R.id.ll_card_no:
				openActivity(BankCardListActivity.class, 29);
				break;
			case R.id.ll_bank_account:
				openEdit(R.string.lable_bank_account,
						R.string.hint_please_input_bank_account,
						getTrimmedText(bankAccountView), null,
						30);
				break;
		}
	}

	/**
	 * Every row of both lists gets the same single delete item; its click goes to the swipe
	 * listener set for that list.
	 */
	@Override
	public void create(SwipeMenu menu) {
		Resources resources = getResources();
		SwipeMenuItem deleteItem = new SwipeMenuItem(this.self);
		deleteItem.setBackground(MessageFragment.DELETE_COLOR);
		deleteItem.setWidth(resources.getDimensionPixelSize(R.dimen.delete_item_width));
		deleteItem.setTitleColor(Color.WHITE);
		deleteItem.setTitle(R.string.btn_delete);
		deleteItem.setTitleSize(16);
		menu.addMenuItem(deleteItem);
	}

	/**
	 * Built once and reused; a delay of 0.5 starts each child half the animation's length after
	 * the one before, in normal order.
	 */
	public LayoutAnimationController getLayoutAnimation() {
		if (layoutAnimation != null) {
			return layoutAnimation;
		}
		Animation animation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_top);
		layoutAnimation = new LayoutAnimationController(animation);
		layoutAnimation.setDelay(0.5f);
		layoutAnimation.setOrder(0);
		return layoutAnimation;
	}

	/**
	 * The project is required only when the approval encoding is PROJECT, and the card number may
	 * be empty when the payment method text equals the cash payment label, compared after trimming
	 * and upper-casing, so " cash " matches "Cash".
	 */
	@Override
	public boolean hasRequiredFields() {
		String noCard = this.getString(R.string.lable_cash_payment);
		String paymentType = getTrimmedText(paymentMethodView);
		int approvalMethod = this.getApprovalEncode();
		return !TextUtils.isEmpty(getTrimmedText(approvalMethodView))
				&& !TextUtils.isEmpty(getTrimmedText(accountingDeptView))
				&& (approvalMethod != ApprovalMethod2.PROJECT.getCode() || !TextUtils.isEmpty(getTrimmedText(projectView)))
				&& !TextUtils.isEmpty(paymentType)
				&& !TextUtils.isEmpty(getTrimmedText(settlementCurrencyView))
				&& !TextUtils.isEmpty(getTrimmedText(remarkView))
				&& !TextUtils.isEmpty(getTrimmedText(beneficiaryView))
				&& (!TextUtils.isEmpty(getTrimmedText(cardNoView))
				|| paymentType.toUpperCase().trim().equals(noCard.toUpperCase().trim()));
	}

	/**
	 * Checks the fields in the same order as hasRequiredFields but toasts only the first missing
	 * one; unlike there, the card number is always checked.
	 */
	@Override
	public void doSave() {
		super.doSave();
		int approvalType = this.getApprovalEncode();
		if (TextUtils.isEmpty(getTrimmedText(approvalMethodView))) {
			showToast(R.string.toast_please_choose_approval_method);
		} else if (TextUtils.isEmpty(getTrimmedText(accountingDeptView))) {
			showToast(R.string.toast_please_choose_accounting_department);
		} else if ((approvalType == ApprovalMethod2.PROJECT.getCode())
				&& TextUtils.isEmpty(getTrimmedText(projectView))) {
			showToast(R.string.toast_please_choose_for_the_project);
		} else if (TextUtils.isEmpty(getTrimmedText(paymentMethodView))) {
			showToast(R.string.toast_please_choose_payment_method);
		} else if (TextUtils.isEmpty(getTrimmedText(settlementCurrencyView))) {
			showToast(R.string.toast_please_choose_settlement_currency);
		} else if (TextUtils.isEmpty(getTrimmedText(remarkView))) {
			showToast(R.string.toast_please_input_remark);
		} else if (TextUtils.isEmpty(getTrimmedText(beneficiaryView))) {
			showToast(R.string.toast_please_input_final_beneficiary);
		} else if (TextUtils.isEmpty(getTrimmedText(cardNoView))) {
			showToast(R.string.lable_select_card);
		}
	}

	/**
	 * 设置单据类型
	 */
	public void setBillCategoryType(BillCateType billType) {
		this.billType2 = billType;
	}

	/**
	 * 获取当前已关联的单据id
	 */
	public String getSelectedBillId() {
		return selectedBillId;
	}

	/**
	 * 更新当前的关联的单据id
	 */
	public void updateSelectedBillId(String billId) {
		selectedBillId = billId;
		if (!TextUtils.isEmpty(billId)) {
			associatedTravelList.setVisibility(View.VISIBLE);
		} else {
			associatedTravelList.setVisibility(View.GONE);
		}
	}

	/**
	 * Holds at most one associated bill; the toggle and its section are switched on or off to
	 * match whether a bill was given.
	 */
	public void setTravelBill(RelationBaseApplicationBill bill) {
		travelBillAdapter.clear();
		if (bill != null) {
			travelBillAdapter.add(bill);
			updateSelectedBillId(bill.getId());
		} else {
			updateSelectedBillId(null);
		}
		if (travelBillAdapter.getCount() == 0) {
			associatedTravelList.setVisibility(View.GONE);
			associatedTravelToggle.setToggle(false);
			toggleChangeListener.onToggle(associatedTravelToggle, false);
		} else {
			associatedTravelList.setVisibility(View.VISIBLE);
			associatedTravelToggle.setToggle(true);
			toggleChangeListener.onToggle(associatedTravelToggle, true);
		}
	}

	/**
	 * The adapter is replaced but cashAdvanceBillMap is only added to, so callers that replace the
	 * selection clear the map first, as onActivityResult does.
	 */
	public void setCashAdvanceBills(Collection<ClaimCashAdvanceBill> bills) {
		cashAdvanceAdapter.clear();
		if (bills != null) {
			cashAdvanceAdapter.addAll(bills);
			for (ClaimCashAdvanceBill b : bills) {
				cashAdvanceBillMap.put(b.getId(), b);
			}
		}
		if (cashAdvanceAdapter.getCount() == 0) {
			cashAdvanceList.setVisibility(View.GONE);
			cashAdvanceToggle.setToggle(false);
			toggleChangeListener.onToggle(cashAdvanceToggle, false);
		} else {
			cashAdvanceList.setVisibility(View.VISIBLE);
			cashAdvanceToggle.setToggle(true);
			toggleChangeListener.onToggle(cashAdvanceToggle, true);
		}
	}

	public String getRemark() {
		return getTrimmedText(remarkView);
	}

	/**
	 * Returns null for any other subclass. Cash advance bills are written off only while their
	 * toggle is on, and the cash advance bill itself never gets them.
	 */
	public BaseClaimBill buildBill() {
		BaseClaimBill d = null;
		List<WriteOffCashAdvanceBill> cashAdvanceBills = new ArrayList<WriteOffCashAdvanceBill>();
		if (cashAdvanceToggle != null && cashAdvanceToggle.isToggleOn()) {
			for (ClaimCashAdvanceBill b : cashAdvanceBillMap.values()) {
				cashAdvanceBills.add(new WriteOffCashAdvanceBill(b.getId()));
			}
		}
		if (this instanceof CashAdvanceBillCreateActivity) {
			d = new CashAdvanceBill();
			CashAdvanceBill bill = (CashAdvanceBill) d;
			// For a cash advance bill, billType2 decides whether the associated id is stored as a
			// daily expense or a business trip id, and the other id is set to null.
			if (billType2 == BillCateType.DAILY_EXPENSES_APPLICATION) {
				if (associatedTravelToggle != null && associatedTravelToggle.isToggleOn()) {
					bill.setDailyExpenseBillId(selectedBillId);
				}
				bill.setBusinessTripBillId(null);
			} else if (billType2 == BillCateType.TRAVEL_APPLICATION) {
				if (associatedTravelToggle != null && associatedTravelToggle.isToggleOn()) {
					bill.setBusinessTripBillId(selectedBillId);
				}
				bill.setDailyExpenseBillId(null);
			}
		} else if (this instanceof DailyExpensesClaimBillCreateActivity) {
			d = new DailyExpenseClaimBill();
			DailyExpenseClaimBill bill = (DailyExpenseClaimBill) d;
			if (associatedTravelToggle != null && associatedTravelToggle.isToggleOn()) {
				bill.setDailyExpenseBillId(selectedBillId);
			}
			bill.setCashAdvanceBills(cashAdvanceBills);
		} else if (this instanceof TravelExpensesClaimBillCreateActivity) {
			d = new TravelExpenseClaimBill();
			TravelExpenseClaimBill bill = (TravelExpenseClaimBill) d;
			if (associatedTravelToggle != null && associatedTravelToggle.isToggleOn()) {
				bill.setBusinessTripBillId(selectedBillId);
			}
			bill.setCashAdvanceBills(cashAdvanceBills);
		}
		// Department and payment type are dereferenced without a check, so both must be chosen
		// first; the project is optional.
		if (d != null) {
			int approvalType = this.getApprovalEncode();
			PostDepartment dept = this.getPostDepartment();
			DepartmentProject project = this.getDepartmentProject();
			PaymentTypeBean paymentType = this.getPaymentType();
			int curencyType = this.getCurrencyType();
			d.setBillApprovalStatus(getSaveType().getValue());
			d.setApprovalType(approvalType);
			d.setTallyDepartName(dept.getAllPath());
			d.setTallyDepartId(dept.getId());
			if (project != null) {
				d.setTallyProjectName(project.getProjectName());
				d.setTallyProjectId(project.getId());
			}
			d.setPayType(paymentType.getEncode());
			d.setCurrencySettleType(curencyType);
			d.setRemark(getRemark());
			d.setReceiver(getTrimmedText(beneficiaryView));
			d.setBankNo(getTrimmedText(cardNoView));
			d.setBankName(getTrimmedText(bankAccountView));
			String applyUserIds = NetworkUtil.join(selectedUsers);
			// Strips the "chat" prefix the grid ids carry, so a joined value like "chat12,chat7"
			// becomes "12,7"; no approvers gives null.
			d.setApplyUserIds(!TextUtils.isEmpty(applyUserIds) ? applyUserIds.replaceAll("chat", "") : null);//审批人ids
			logError("baseclaim bill userids=="+d.getApplyUserIds());
		}

		return d;
	}

	public void setApprovalMethod(String method) {
		approvalMethodView.setText(method);
	}

	public void setAccountingDept(String dept) {
		accountingDeptView.setText(dept);
	}

	public void setProject(String project) {
		projectView.setText(project);
	}

	public void setPaymentMethod(String method) {
		paymentMethodView.setText(method);
	}

	public void setSettlementCurrency(String currency) {
		settlementCurrencyView.setText(currency);
	}

	public void setRemark(String remark) {
		remarkView.setText(remark);
	}

	/**
	 * Also records the value so the user fetch in initListener does not overwrite it.
	 */
	public void setFinalBeneficiary(String beneficiary) {
		beneficiaryView.setText(beneficiary);
		manualBeneficiary = beneficiary;
	}

	/**
	 * The end-number label shows the last four characters, so "6222021234" gives "1234"; a null,
	 * empty or shorter value of up to three characters is shown whole.
	 */
	public void setCardNo(String cardNo) {
		cardNoView.setText(cardNo);
		cardEndNoView.setVisibility(View.VISIBLE);
		if (TextUtils.isEmpty(cardNo) || cardNo.length() <= 3) {
			cardEndNoView.setText(self.getResources().getString(
					R.string.lable_card_endno, cardNo));
		} else {
			cardEndNoView.setText(self.getResources().getString(
					R.string.lable_card_endno,
					cardNo.substring(cardNo.length() - 4)));
		}
	}

	/**
	 * The same name goes to both the bank account field and the card's bank name label.
	 */
	public void setBankAccount(String bankAccount) {
		bankAccountView.setText(bankAccount);
		cardBankNameView.setText(bankAccount);
	}

	/**
	 * 设置单据类型名称
	 */
	public void setBillCategoryName(int nameRes) {
		billCategoryView.setText(nameRes);
	}

	/**
	 * Consumes only a down event that ends the grid's edit mode; other events pass through.
	 */
	@Override
	public boolean onTouch(View arg0, MotionEvent arg1) {
		boolean result = false;
		switch (arg1.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if (userGridAdapter.editMode) {
					userGridAdapter.editMode = false;
					userGridAdapter.notifyDataSetChanged();
					result = true;
				}
				break;
		}
		return result;
	}

	/**
	 * Creates the list on first use, appends the given ids and rebuilds the grid adapter each
	 * time; 4097 is the code that comes back to onActivityResult.
	 */
	private void populateApprovalUsers(List<String> userIds) {
		if (selectedUsers == null) {
			selectedUsers = new ArrayList<String>();
		}
		if (userIds != null && userIds.size() > 0) {
			selectedUsers.addAll(userIds);
		}
		userGridAdapter = new GridAvatarAdapter(BaseClaimBillCreateActivity.this,
				R.layout.item_choose_user_grid, selectedUsers, 6, 1000, 4097);
		openApprovalGrid.setAdapter(userGridAdapter);
	}

	/**
	 * Saves the approver ids as held, prefix included, under the per-subclass cache key so the
	 * next loadApprovalUsers with local false restores them.
	 */
	@Override
	public void handleSaveSuccess(String userIds) {
		super.handleSaveSuccess(userIds);
		String userId = NetworkUtil.join(selectedUsers);
		cacheStore.saveValue(cacheKey, userId);
		logError(cacheKey + "===" + userId);
	}

	public List<String> getApprovalUserIds() {
		return selectedUsers;
	}

	/**
	 * Acts only when the user type is 1; otherwise the approver section stays as it was and
	 * selectedUsers may stay null.
	 */
	public void loadApprovalUsers(String parentId, boolean local) {
		if(YodooApplication.getInstance().getUserType() == 1){
			//显示界面
			openApprovalLayout.setVisibility(View.VISIBLE);
			if (selectedUsers != null) {
				// Cleared first so loading replaces the previous approvers instead of appending to
				// them.
				selectedUsers.clear();
			}
			if (local) {
				if (parentId != null && !TextUtils.isEmpty(parentId)) {
					// A local comma list such as "12,7" becomes "chat12" and "chat7", matching the
					// prefixed form the grid holds.
					String[] userIds = parentId.split(",");
					for(int i = 0;i < userIds.length;i++){
						userIds[i] = "chat"+userIds[i];
					}
					populateApprovalUsers(Arrays.asList(userIds));
				} else {
					populateApprovalUsers(null);
				}
			} else {
				populateApprovalUsers(cacheStore.loadValue(cacheKey));
			}
		}
	}
}
