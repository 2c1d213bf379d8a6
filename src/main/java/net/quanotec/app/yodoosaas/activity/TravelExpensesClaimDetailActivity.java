/*
 * Shows a submitted travel expense claim bill read-only. When the bill detail arrives in
 * onSuccess, it fills the header fields, hands the expense entries to an expandable list and
 * builds one collapsible row per advance record. The entries and settlement sections start hidden
 * in initListener and are shown only when the bill has records for them. Tapping an entry opens it
 * read-only, together with the bill id stored in onSuccess.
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
import net.quanotec.app.yodoosaas.entity.SubmitedTravelExpensesClaimBillDetail;
import net.quanotec.app.yodoosaas.util.NetworkUtil;
import net.quanotec.app.yodoosaas.util.ViewInject;

/**
 * 差旅费报销详情
 *
 */
public class TravelExpensesClaimDetailActivity extends BaseBillDetailActivity<SubmitedTravelExpensesClaimBillDetail> implements ExpandableListView.OnChildClickListener {
	@ViewInject(R.id.lv_travel_expense)
	private ExpandableListView travelExpenseList;
	@ViewInject(R.id.ll_claim_settlement_amount)
	private LinearLayout settlementAmountLayout;
	@ViewInject(R.id.tv_subject_remark)
	private TextView remarkText;
	@ViewInject(R.id.claim_items)
	private View claimItemsView;
	@ViewInject(R.id.claim_settlement_amount)
	private View settlementAmountView;
	
	private BookExpandableAdapter adapter;
	
	/**
	 * Set in onSuccess and passed along when an entry is opened; it is null until the bill detail
	 * has arrived.
	 */
	private String billId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_travel_expense_claim_detail);
	}

	@Override
	public void initData(Bundle bundle) {
		super.initData(bundle);
		// Created empty; its entries come later through setBookDatas in onSuccess.
		adapter = new BookExpandableAdapter(this);
	}
	
	@Override
	public void initListener(Bundle bundle) {
		super.initListener(bundle);
		setTitle(R.string.title_travel_cost_reimbursement);
		travelExpenseList.setFocusable(false);
		travelExpenseList.setAdapter(adapter);
		// Both sections stay hidden until onSuccess finds non-empty data for them.
		claimItemsView.setVisibility(View.GONE);
		settlementAmountView.setVisibility(View.GONE);
	}
	
	@Override
	public void initEvents(Bundle bundle) {
		super.initEvents(bundle);
		travelExpenseList.setOnChildClickListener(this);
	}

	@Override
	public void onSuccess(SubmitedTravelExpensesClaimBillDetail data) {
		super.onSuccess(data);
		super.setApplicant(data.getProposer());
		super.setApplicationDepartmentById(data.getCreatedBy());
		// The bill stores an approval type code, which the manager turns into the name that is
		// displayed.
		super.setApprovalMethod(ApprovalMethodManager.getInstance(this).getMethodName(data.getApprovalType()));
		super.setAccountingDepartment(data.getTallyDepartName());
		super.setProject(data.getTallyProjectName());
		billId = data.getId();
		List<BookData> BookDatas = data.getBookDatas();
		// The section is shown only for a non-empty list, but the list is passed to the adapter in
		// every case, null included.
		if (BookDatas != null && BookDatas.size() > 0) {
			claimItemsView.setVisibility(View.VISIBLE);
		} else {
			claimItemsView.setVisibility(View.GONE);
		}
		adapter.setBookDatas(BookDatas);
		List<AdvancesAmountData> advancesAmountDatas = data.getAdvancesAmountDatas();
		if (advancesAmountDatas!=null && advancesAmountDatas.size()>0) {
			settlementAmountView.setVisibility(View.VISIBLE);
		} else {
			settlementAmountView.setVisibility(View.GONE);
		}
		// Runs even for a null or empty list, so any rows from an earlier call are cleared.
		addSettlementItems(settlementAmountLayout, advancesAmountDatas);
		remarkText.setText(data.getRemark());
		setCreateInfo(data.getCreatedBy(), data.getCreatedOn());
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View arg1, int groupPosition, int childPosition, long arg4) {
		// Looks the entry up by group and child position; returning false leaves the click
		// unconsumed.
		Book data = adapter.getBook(groupPosition, childPosition);
		openCostEntryReadOnly(data.getBookId(), data.getTempType(),billId);
		return false;
	}
	
	/**
	 * Inflates one row per advance record into the given layout. Each row has a tappable header
	 * with the currency code and total, and a detail panel with the budget, actual claim, advance
	 * and payment amounts; the header toggles the panel. For example, two records give two rows.
	 */
	private void addSettlementItems(LinearLayout ll, List<AdvancesAmountData> datas) {
		// Clearing first keeps repeated calls from stacking duplicate rows.
		ll.removeAllViews();
		if (datas != null) {
			int size = datas.size();
			for (int i = 0; i < size; i++) {
				View view = View.inflate(this, R.layout.item_claim_settlement_amount, null);
				ll.addView(view);
				final AdvancesAmountData data = datas.get(i);
				final ImageView arrowImage = (ImageView) view.findViewById(R.id.iv_arrow);
				TextView curreny = (TextView) view.findViewById(R.id.tv_curreny_amount);
				View currencyLayout = view.findViewById(R.id.ll_currency);
				final View advanceItemLayout = view.findViewById(R.id.ll_advance_item);
				TextView applicationBudget = (TextView) view.findViewById(R.id.tv_application_budget);
				TextView actualClaimAmount = (TextView) view.findViewById(R.id.tv_actual_claim_amount);
				TextView advanceAmount = (TextView) view.findViewById(R.id.tv_advance_amount);
				TextView paymentAmount = (TextView) view.findViewById(R.id.tv_payment_amount);
				// The format joins the currency code and the formatted amount with one space.
				curreny.setText(String.format("%s %s", data.getCode(), CommonConfig.amountFormat.format(data.getAmount())));
				Amount amount = data.getAmounts();
				applicationBudget.setText(CommonConfig.amountFormat.format(amount.getBudgetAmount()));
				actualClaimAmount.setText(CommonConfig.amountFormat.format(amount.getRealityAmount()));
				advanceAmount.setText(CommonConfig.amountFormat.format(amount.getAdvanceAmount()));
				paymentAmount.setText(CommonConfig.amountFormat.format(amount.getPayAmount()));
				currencyLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The arrow turns toward the open state only when the panel was GONE. Any
						// other state, such as INVISIBLE, is not VISIBLE, so the panel becomes
						// VISIBLE while rotateArrow receives false.
						int visibility = advanceItemLayout.getVisibility();
						NetworkUtil.rotateArrow(self, arrowImage, visibility == View.GONE);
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
