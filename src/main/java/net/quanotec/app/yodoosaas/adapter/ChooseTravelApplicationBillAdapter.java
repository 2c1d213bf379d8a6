/*
 * Single-choice list of travel application bills. Each row shows the bill category's icon and
 * name, the update time and the remark, and the one selected row gets a check mark. A preselected
 * bill is given by uuid through setSelectedUuid, and add or addAll turn that uuid into a row
 * position by scanning the items, so the uuid must be set before the items arrive. Tapping a row
 * moves the selection there, passes the category name to the hosting
 * ChooseTravelApplicationBillActivity, and redraws the list. getSelectedBill then reads the item
 * at that position.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Collection;
import java.util.Date;

import net.quanotec.app.yodoosaas.activity.ChooseTravelApplicationBillActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.controller.BillCateManager;
import net.quanotec.app.yodoosaas.entity.BillCate;
import net.quanotec.app.yodoosaas.entity.RelationTravelApplicationBill;

public class ChooseTravelApplicationBillAdapter extends
		ArrayAdapter<RelationTravelApplicationBill> {

	/**
	 * -1 means no row is selected. The value changes only when an added item's uuid matches
	 * selectedUuid or when a row is tapped, and it is not reset when later items fail to match.
	 */
	private int selectedPosition = -1;

	/**
	 * Read only during add and addAll, so setting it alone does not move the selection until items
	 * are added.
	 */
	private String selectedUuid;

	public ChooseTravelApplicationBillAdapter(Context context) {
		// getView inflates its own layout, so the resource id passed here is not used for list
		// rows.
		super(context, 1);
	}

	public void setSelectedUuid(String selectedUuid) {
		this.selectedUuid = selectedUuid;
	}

	public int getSelectedPosition() {
		return selectedPosition;
	}

	public RelationTravelApplicationBill getSelectedBill() {
		RelationTravelApplicationBill bill = null;
		// Covers both the no-selection value and a position left past the end of the list; for
		// example, position 3 with only 2 items gives null.
		if (selectedPosition != -1 && getCount() > selectedPosition) {
			bill = getItem(getSelectedPosition());
		}
		return bill;
	}

	@Override
	public void add(RelationTravelApplicationBill object) {
		// Keeps super.add from notifying before the selection scan. The notifyDataSetChanged below
		// redraws once and, per ArrayAdapter, turns automatic notification back on.
		setNotifyOnChange(false);
		super.add(object);

		// 显示选中
		final int count = getCount();
		// Rescans every item, not just the new one, and stops at the first match. With a null
		// selectedUuid nothing matches and the selection stays as it was.
		for (int k = 0; k < count; k++) {
			if (getItem(k).getUuid().equals(selectedUuid)) {
				selectedPosition = k;
				break;
			}
		}

		notifyDataSetChanged();

	}

	@Override
	public void addAll(
			Collection<? extends RelationTravelApplicationBill> bills) {
		setNotifyOnChange(false);
		super.addAll(bills);

		// 显示选中
		final int count = getCount();
		for (int k = 0; k < count; k++) {
			if (getItem(k).getUuid().equals(selectedUuid)) {
				selectedPosition = k;
				break;
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(),
					R.layout.item_choose_application_bill, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);
			holder.checkbox = (CheckedTextView) convertView
					.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// first item no top line, only the last item shows the bottom line
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom
				.setVisibility(position == getCount() - 1 ? View.VISIBLE
						: View.GONE);

		final RelationTravelApplicationBill o = getItem(position);

		// 图标及标题信息
		final int type = o.getType();
		// The category looked up from the bill type supplies the icon and the row title, and its
		// name is also what a tap reports to the activity.
		final BillCate billCate = BillCateManager.getInstance(getContext())
				.findCate(type);

		holder.icon.setImageResource(billCate.getIcon());

		holder.time.setText(CommonConfig.minuteFormat.format(new Date(o
				.getUpdateOn())));

		holder.name.setText(billCate.getName());
		holder.remark.setText(o.getRemark());

		holder.checkbox.setChecked(selectedPosition == position);

		// A new listener is bound on each call because a recycled view would otherwise report the
		// row it showed before. The cast requires that this adapter is built with that activity as
		// its context.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				selectedPosition = position;
				((ChooseTravelApplicationBillActivity) getContext())
						.showSelectedBill(billCate.getName());
				notifyDataSetChanged();
			}

		});

		return convertView;
	}

	static class ViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView time;
		TextView name;
		TextView remark;
		CheckedTextView checkbox;
	}
}
