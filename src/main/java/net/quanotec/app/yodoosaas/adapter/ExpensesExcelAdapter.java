/*
 * Each row's share is its amount divided by the sum of all rows' amounts, shown as a two-decimal
 * percentage and as a progress bar out of 100. Icons and names come from the cost category
 * matching the item's tempType. When no category is found, the row falls back to a fixed image and
 * the item's own name. Dividers are indented on every row except the first, and only the last row
 * draws a bottom line.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

/**
 * Expense summary rows: each item is one cost category's total of the month (tempType and
 * amount), shown with its share of the month's total.
 */
public class ExpensesExcelAdapter extends ArrayAdapter<ExpensesList> {

	/**
	 * Pixel indent for inner dividers, read once from the amortize_line_margin dimension.
	 */
	private int margin;

	public ExpensesExcelAdapter(Context context) {
		super(context, 1);
		margin = getContext().getResources().getDimensionPixelSize(R.dimen.amortize_line_margin);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_expenses_excel, null);

			holder = new ViewHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.rate = (TextView) convertView.findViewById(R.id.tv_rate);
			holder.progressBar = (ProgressBar) convertView.findViewById(R.id.progress_bar);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// The params object is edited and set back, so both branches must assign the margins;
		// otherwise a recycled row would keep the previous row's indent.
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.lineTop
				.getLayoutParams();

		// first item's top line spans the full width
		if (position == 0) {
			layoutParams.leftMargin = 0;
			layoutParams.rightMargin = 0;
		} else {
			layoutParams.leftMargin = margin;
			layoutParams.rightMargin = margin;
		}
		holder.lineTop.setLayoutParams(layoutParams);

		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE
				: View.GONE);

		ExpensesList item = getItem(position);
		CostCate cate = CostCateManager.getInstance(getContext()).getCostCateById(item.getTempType());
		double total = 0;
		// The total is summed over all items on every bind, so it always reflects the current
		// list.
		for (int i = 0; i < getCount(); i++) {
			total += getItem(i).getAmount();
		}
		// For example, amounts 300 and 100 give a total of 400, so the first row shows 75.00% and
		// a bar at 75. A total of zero or less shows 0 on every row.
		double rate = total > 0 ? item.getAmount() * 100 / total : 0;
		holder.avatar.setImageResource(cate != null ? cate.getDrawableTop() : R.drawable.img_city_traffic);
		holder.name.setText(cate != null ? cate.getName() : item.getTempName());
		holder.amount.setText(CommonConfig.amountFormat.format(item.getAmount()));
		// String.format uses the default locale, so the decimal separator can differ between
		// devices.
		holder.rate.setText(String.format("%.2f%%", rate));
		holder.progressBar.setMax(100);
		// Rounds to the nearest whole percent; for example, 33.33 becomes 33 and 66.67 becomes 67.
		holder.progressBar.setProgress((int) Math.round(rate));

		return convertView;
	}

	static class ViewHolder {
		ImageView avatar;
		View lineTop, lineBottom;
		TextView name;
		TextView amount;
		TextView rate;
		ProgressBar progressBar;
	}
}
