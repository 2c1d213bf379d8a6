/*
 * Lists cash-advance bills, one row each, with a fixed icon and title plus the bill's last-update
 * time in minute format and its remark.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.ClaimCashAdvanceBill;

/**
 * Description: 申请预借现金 适配器。
 */

public class CashBillAdapter extends ArrayAdapter<ClaimCashAdvanceBill> {

	/**
	 * The resource id is unused because getView inflates item_cash_bill itself.
	 */
	public CashBillAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_bill,
					null);
			vh = new ViewHolder();
			vh.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			vh.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ClaimCashAdvanceBill bill = getItem(position);
		// The icon and title are the same for every row. Only the time and the remark depend on
		// the bill.
		vh.iconView.setImageResource(R.drawable.img_cash_advance);
		// getUpdatedOn is treated as epoch milliseconds and wrapped in a Date before it is
		// formatted.
		vh.timeText.setText(CommonConfig.minuteFormat.format(new Date(bill
				.getUpdatedOn())));
		vh.nameText.setText(R.string.lable_cash_advance_bill);
		vh.typeText.setText(bill.getRemark());

		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView timeText;
		TextView nameText;
		TextView typeText;
	}

}
