/*
 * Lists expenses, one row each, with a category icon, a name, the creation time, currency, amount
 * and a standard text, plus an optional source icon. The category comes from CostCateManager,
 * keyed by the expense's temp type, and the source icon comes from InvoiceConverter, keyed by the
 * ditch type.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

/**
 * Description: 费用列表 适配器。
 */

public class CashExpenseAdapter extends ArrayAdapter<ExpensesList> {

	/**
	 * The resource id is unused because getView inflates item_cash_expense itself.
	 */
	public CashExpenseAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_cash_expense, null);
			vh = new ViewHolder();
			vh.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			vh.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			vh.nameText = (TextView) convertView.findViewById(R.id.tv_name);
			vh.cnyText = (TextView) convertView.findViewById(R.id.tv_cny);
			vh.amountText = (TextView) convertView.findViewById(R.id.tv_amount);

			vh.exceedStandardText = (TextView) convertView.findViewById(R.id.tv_exceed_standard);
			vh.chooseResourceIcon = (ImageView) convertView.findViewById(R.id.iv_choose_expenses_resource);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		ExpensesList expense = getItem(position);
		CostCateManager cm = CostCateManager.getInstance(getContext());
		// The category always supplies the icon. Its name is used only when tempName is null or
		// empty.
		CostCate cate = cm.getCostCateById(expense.getTempType());
		String tempName = expense.getTempName();
		String name = TextUtils.isEmpty(tempName) ? cate.getName() : tempName;
		vh.iconView.setImageResource(cate.getDrawableTop());
		vh.nameText.setText(name);
		// Unlike the other adapters here, getCreatedOn is passed to the formatter directly instead
		// of being wrapped in a Date.
		vh.timeText.setText(CommonConfig.minuteFormat.format(expense.getCreatedOn()));
		vh.cnyText.setText(expense.getCurrencyCode());
		vh.amountText.setText(CommonConfig.amountFormat.format(expense.getAmount()));
		vh.exceedStandardText.setText(expense.getStandard());

		// A positive result is treated as a drawable id and shown. Zero or less hides the view,
		// which also clears an icon left over from a recycled row.
		int resourceRes = InvoiceConverter.getTravelIcon(expense.getDitchType());

		if (resourceRes > 0) {
			vh.chooseResourceIcon.setVisibility(View.VISIBLE);
			vh.chooseResourceIcon.setImageResource(resourceRes);
		} else {
			vh.chooseResourceIcon.setVisibility(View.GONE);
		}

		return convertView;
	}

	static class ViewHolder {
		ImageView iconView;
		TextView timeText;
		TextView nameText;
		TextView cnyText;
		TextView amountText;
		TextView exceedStandardText;
		ImageView chooseResourceIcon;

	}

}
