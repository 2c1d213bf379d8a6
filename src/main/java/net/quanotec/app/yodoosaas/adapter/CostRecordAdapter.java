/*
 * List of expense records with optional multi-selection. Each row shows the cost category icon,
 * update time, currency, name, amount and a channel icon, plus a check box that appears only when
 * selectable is on. Selection is kept as string forms of the item ids, so it survives reloading
 * the list and matches rows by id rather than by position. Check box taps and setSelectedItems
 * update that set and report through OnSelectionChangedListener whether anything is selected, and
 * getSelectedItems maps the ids back to the current items in list order.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.constant.InvoiceConverter;
import net.quanotec.app.yodoosaas.controller.CostCateManager;
import net.quanotec.app.yodoosaas.entity.CostCate;
import net.quanotec.app.yodoosaas.entity.ExpensesList;

public class CostRecordAdapter extends ArrayAdapter<ExpensesList> {

	/**
	 * Receives true while at least one id is selected and false once a tap removes the last one.
	 */
	public interface OnSelectionChangedListener {
		public void onSelectionChanged(boolean hasSelection);
	}

	/**
	 * Holds ids as strings from String.valueOf(getId()). It may hold ids of items not in the
	 * current list, which getSelectedItems skips.
	 */
	List<String> selectedIds = new ArrayList<String>();

	private boolean selectable;

	private OnSelectionChangedListener listener;

	public CostRecordAdapter(Context context) {
		super(context, 1);
	}

	@Override
	public void addAll(Collection<? extends ExpensesList> datas) {
		// Sends one notification after the whole batch, and notifyDataSetChanged also turns
		// automatic notification back on.
		setNotifyOnChange(false);
		super.addAll(datas);
		notifyDataSetChanged();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_cost_record, null);

			holder = new ViewHolder();
			holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.cbox_item_cost_record);
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.cny = (TextView) convertView.findViewById(R.id.tv_cny);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.amount = (TextView) convertView.findViewById(R.id.tv_amount);
			holder.billResource = (ImageView) convertView.findViewById(R.id.iv_bill_resource);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// first item no top line, only the last item shows the bottom line
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		final ExpensesList o = getItem(position);
		final int saveStatus = o.getSaveStatus();

		// getCostCateById may return null for an unknown type.
		final CostCate costCate = CostCateManager.getInstance(getContext()).getCostCateById(o.getTempType());
		// The record's own name wins. The category name is used only when the own name is empty
		// and the category is known; otherwise the own name is shown even if it is empty.
		final String name = TextUtils.isEmpty(o.getTempName()) && costCate != null ? costCate.getName() : o.getTempName();
		final String id = String.valueOf(o.getId());

		// 图标及标题信息
		holder.icon.setImageResource(costCate != null ? costCate.getDrawableTop() : 0);

		holder.time.setText(CommonConfig.minuteFormat.format(o.getUpdateOn()));
		holder.cny.setText(o.getCurrencyCode());
		holder.name.setText(name);
		// The selected state on the name marks records whose saveStatus is 1, the same status that
		// enables the check box below.
		holder.name.setSelected(saveStatus == 1);
		holder.amount.setText(CommonConfig.amountFormat.format(o.getAmount()));

		// 是否已选
		holder.checkbox.setVisibility(selectable ? View.VISIBLE : View.GONE);
		holder.checkbox.setChecked(selectedIds != null && selectedIds.contains(id));

		// The id captured here belongs to this bind's row, so the toggle affects the right record
		// even on a recycled view.
		holder.checkbox.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (selectedIds.contains(id)) {
					selectedIds.remove(id);
				} else {
					selectedIds.add(id);
				}
				notifyDataSetChanged();
				if (listener != null) {
					listener.onSelectionChanged(selectedIds.size() > 0);
				}
			}
		});

		// Any saveStatus other than 1 gets a disabled box with a fixed drawable, so the record
		// cannot be toggled by tap, though setSelectedItems can still select it.
		if (saveStatus != 1) {
			holder.checkbox.setEnabled(false);
			holder.checkbox.setCheckMarkDrawable(R.drawable.check_enable);
		} else {
			holder.checkbox.setEnabled(true);
			holder.checkbox.setCheckMarkDrawable(R.drawable.checkbox_selector);
		}

		int billResId = InvoiceConverter.getTravelIcon(o.getDitchType());
		// Only a positive result is used as a drawable; 0 or less hides the image.
		if (billResId > 0) {
			holder.billResource.setVisibility(View.VISIBLE);
			holder.billResource.setImageResource(billResId);
		} else {
			holder.billResource.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Affects only rows bound afterwards, because no redraw is triggered here.
	 */
	public void setSelectable(boolean selectable) {
		this.selectable = selectable;
	}

	public List<ExpensesList> getSelectedItems() {
		List<ExpensesList> result = null;
		// Returns null, not an empty list, when nothing is selected, so callers must check for
		// null.
		if (selectedIds.size() != 0) {
			final int count = getCount();
			result = new ArrayList<ExpensesList>();
			for (int k = 0; k < count; k++) {
				final ExpensesList item = getItem(k);
				final String id = String.valueOf(item.getId());
				if (selectedIds.contains(id)) {
					result.add(item);
				}
			}
		}
		return result;
	}

	/**
	 * Replaces the whole selection. A null or empty list clears it, but because of the size check
	 * below it then neither redraws nor notifies the listener.
	 */
	public void setSelectedItems(List<ExpensesList> items) {
		selectedIds.clear();
		if (items != null) {
			for (ExpensesList item : items) {
				selectedIds.add(String.valueOf(item.getId()));
			}
		}

		if (selectedIds != null && selectedIds.size() > 0) {
			notifyDataSetChanged();

			if (listener != null) {
				listener.onSelectionChanged(selectedIds.size() > 0);
			}
		}
	}

	public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
		this.listener = listener;
	}

	static class ViewHolder {
		ImageView icon;
		View lineTop;
		View lineBottom;
		TextView time;
		TextView cny;
		TextView name;
		TextView amount;
		CheckedTextView checkbox;
		ImageView billResource;
	}
}
