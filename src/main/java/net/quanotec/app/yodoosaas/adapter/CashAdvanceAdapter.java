/*
 * Shows each AdvanceInfo as a row with a fixed amount label, the amount formatted by
 * CommonConfig.amountFormat and the currency string.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.AdvanceInfo;

/**
 * Description: 申请预借现金 适配器。
 */

public class CashAdvanceAdapter extends ArrayAdapter<AdvanceInfo> {

	/**
	 * The resource id is unused because getView inflates item_cash_advance itself.
	 */
	public CashAdvanceAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		// The layout is inflated and its views looked up only for a new row; recycled rows reuse
		// the holder kept in the tag.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cash_advance,
					null);
			vh = new ViewHolder();
			vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			vh.amountText = (TextView) convertView.findViewById(R.id.tv_amount);
			vh.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		AdvanceInfo info = getItem(position);
		String amountStr = CommonConfig.amountFormat.format(info.getAmount());
		vh.nameText.setText(R.string.lable_amount_);
		vh.amountText.setText(amountStr);
		vh.cnyText.setText(info.getCurrency());

		return convertView;
	}

	static class ViewHolder {
		TextView nameText;
		TextView amountText;
		TextView cnyText;
	}

}
