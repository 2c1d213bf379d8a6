/*
 * Shows bills waiting for follow-up, each with a category icon, update time, remark and an action
 * label. The action label's text and target depend on the adapter's bill type. Rows draw a
 * timeline whose top and bottom lines are set by position. Tapping the action label serializes the
 * bill to JSON, puts it in a Bundle and opens the daily or travel expense claim screen. For cash
 * repayment it instead wraps the bill as a one-item cash advance list and opens the repayment
 * screen.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.AdvanceRepaymentBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.activity.DailyExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.activity.TravelExpensesClaimBillCreateActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.controller.BillStatusManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.BillWaitList;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;
import net.quanotec.app.yodoosaas.util.JsonUtil;

public class WaitDisposeAdapter extends ArrayAdapter<BillWaitList> {

	static class WaitDisposeViewHolder {
		ImageView ivIcon;
		View lineTop;
		View lineBottom;
		TextView tvDate;
		TextView tvName;
		TextView tvType;
		TextView tvWaitDispose;
		
	}

	public WaitDisposeAdapter(Context context) {
		super(context, 1);
		// The context is later cast to BaseActivity to open screens, so the adapter must be
		// created with a BaseActivity.
		this.context = context;
	}

	private Context context;
	/**
	 * Set through setBillType. Both switches in getView read it, and a switch on null throws, so
	 * it must be set before any row is bound.
	 */
	private InvoiceConverter.BillType billType;

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		WaitDisposeViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_wait_dispose, null);
			holder = new WaitDisposeViewHolder();
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.tvDate = (TextView) convertView.findViewById(R.id.tv_date);
			holder.tvName = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tvType = (TextView) convertView.findViewById(R.id.tv_type);
			holder.tvWaitDispose = (TextView) convertView.findViewById(R.id.tv_wait_dispose);
			convertView.setTag(holder);
		} else {
			holder = (WaitDisposeViewHolder) convertView.getTag();
		}
		
		holder.lineTop.setVisibility(position == 0 ? View.GONE :View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.lineBottom.setVisibility(isLast ?   View.VISIBLE: View.GONE);
		final BillWaitList item = getItem(position);
		int type = item.getType();
		item.getBillApprovalStatus();
		BillStatusManager.getInstance(getContext());
		// The category supplies the icon for every bill and the name for the two application
		// types.
		BillCate cate = BillCateManager.getInstance(getContext()).findCate(type);
		Date updateOn = new Date(item.getUpdateOn());

		String date = CommonConfig.minuteFormat.format(updateOn);
		holder.ivIcon.setImageResource(cate.getIcon());
		holder.tvDate.setText(date);
		holder.tvType.setText(item.getRemark());
		// Application types show the category name with the label_goto_expense text. Cash
		// repayment shows the cash-advance text with the lable_goto_next label. Any other bill
		// type leaves both texts as the recycled row had them.
		switch (billType) {
		case DAILY_EXPENSES_APPLICATION:
		case TRAVEL_APPLICATION:
			holder.tvName.setText(cate.getName());
			holder.tvWaitDispose.setText(context.getString(R.string.label_goto_expense));
			break;
		case CASH_REPAYMENT:
			holder.tvWaitDispose.setText(context.getString(R.string.lable_goto_next));
			holder.tvName.setText(item.getCashAdvances());
			break;
		}
		// A new listener is set on every bind. On click it re-reads the item at the bound position
		// and branches on the bill type current at tap time.
		holder.tvWaitDispose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final BillWaitList bill = getItem(position);
				Bundle b = new Bundle();
				BaseActivity context = (BaseActivity) WaitDisposeAdapter.this.context;
				switch (billType) {
				case DAILY_EXPENSES_APPLICATION:
					// Both application types pass the whole bill as JSON under the billapplication
					// key.
					b.putString("billapplication", JsonUtil.toJson(bill));
					context.openActivity(DailyExpensesClaimBillCreateActivity.class, b);
					break;
				case TRAVEL_APPLICATION:
					b.putString("billapplication", JsonUtil.toJson(bill));
					context.openActivity(TravelExpensesClaimBillCreateActivity.class, b);
					break;
				case CASH_REPAYMENT:
					// Cash repayment passes a JSON list rather than a single bill, under the
					// cash_advance key.
					b.putString("cash_advance", JsonUtil.toJson(toCashAdvanceBills(bill)));
					context.openActivity(AdvanceRepaymentBillCreateActivity.class, b);
					break;
				}
			}
		});
		return convertView;
	}

	public void setBillType(InvoiceConverter.BillType billType) {
		this.billType = billType;
	}

	/**
	 * Copies the id, update time and remark from the bill and adds the category name and icon.
	 * Returns a list holding that single entry.
	 */
	private List<ClaimCashAdvanceBill> toCashAdvanceBills(BillWaitList source) {
		List<ClaimCashAdvanceBill> result = new ArrayList<ClaimCashAdvanceBill>();
		int type = source.getType();
		BillCate cate = BillCateManager.getInstance(this.context).findCate(type);
		
		ClaimCashAdvanceBill cashAdvanceBill = new ClaimCashAdvanceBill();
		cashAdvanceBill.setId(source.getUuid());
		cashAdvanceBill.setUpdatedOn(source.getUpdatedOn());
		cashAdvanceBill.setRemark(source.getRemark());
		cashAdvanceBill.setTypeName(cate.getName());
		cashAdvanceBill.setIcon(cate.getIcon());
		result.add(cashAdvanceBill);
		return result;
	}
	
}
