/*
 * Multi-choice list of travel reservations. Each row shows the trip-type icon, the start time, the
 * route and an over-standard marker, plus a check box. Checked state lives in a boolean array
 * parallel to the items: addAll rebuilds it and fills it from the list of preselected ids, so an
 * id given through setSelectedIds checks whichever row carries that id. Tapping a row flips its
 * entry, checkAll sets every entry, and callers read the result by position through
 * getCheckedStates.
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
import net.quanotec.app.yodoosaas.controller.TravelTypeController;
import net.quanotec.app.yodoosaas.entity.TravelReserve;

public class ChooseTravelReserveAdapter extends ArrayAdapter<TravelReserve> {

	/**
	 * Ids to show as checked. The per-row state itself is kept in checkedStates, and tapping a row
	 * does not update this list.
	 */
	private List<String> selectedIds = new ArrayList<String>();

	/**
	 * Null until the first addAll. After that it is indexed like the items and sized to the item
	 * count at that call.
	 */
	private boolean[] checkedStates;

	public ChooseTravelReserveAdapter(Context context) {
		super(context, 1);
	}

	public void checkAll() {
		if (checkedStates != null) {
			for (int k = 0; k < checkedStates.length; k++) {
				checkedStates[k] = true;
			}
			notifyDataSetChanged();
		}
	}

	public boolean[] getCheckedStates() {
		// Returns the field itself, so callers see later taps and any change they make shows on
		// the next redraw.
		return checkedStates;
	}

	public void setSelectedIds(List<String> ids) {
		selectedIds.clear();
		if (ids != null) {
			selectedIds.addAll(ids);
		}
		// only refresh when the state array matches the current items
		final int count = getCount();
		// Before the first addAll the ids are only stored, and addAll applies them later.
		if (checkedStates != null && checkedStates.length == count) {
			updateCheckedStates();
		}
	}

	@Override
	public void addAll(Collection<? extends TravelReserve> collection) {
		setNotifyOnChange(false);
		super.addAll(collection);

		// The new array drops earlier taps and any checkAll, so checked state is rebuilt only from
		// selectedIds.
		checkedStates = new boolean[getCount()];
		updateCheckedStates();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_choose_travel_reserve, null);

			holder = new ViewHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.lineTop = convertView.findViewById(R.id.line_top);
			holder.lineBottom = convertView.findViewById(R.id.line_bottom);
			holder.time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.route = (TextView) convertView.findViewById(R.id.tv_route);
			holder.number = (TextView) convertView.findViewById(R.id.tv_number);
			holder.checkbox = (CheckedTextView) convertView.findViewById(R.id.checkbox);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		// first item no top line, only the last item shows the bottom line
		holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		holder.lineBottom.setVisibility(position == getCount() - 1 ? View.VISIBLE : View.GONE);

		final TravelReserve o = getItem(position);

		// 图标及标题信息
		final TravelTypeController travelTypeController = TravelTypeController.getInstance();
		holder.icon.setImageResource(travelTypeController.getIconRes(o.getTbType()));

		// 开始时间
		holder.time.setText(CommonConfig.minuteFormat.format(o.getStartTime()));

		// 起止地点
		String routeS;
		final String startCity = o.getStartCity();
		final String toCity = o.getToCity();
		// With an empty start city the route is only the destination. Otherwise both cities are
		// placed into the formatted city-to-city label.
		if (!TextUtils.isEmpty(startCity)) {
			routeS = getContext().getString(R.string.lable_city_to_city, startCity, toCity);
		} else {
			routeS = toCity;
		}
		holder.route.setText(routeS);

		// 人数
		holder.number.setVisibility(View.GONE);
		// 超标
		holder.name.setVisibility(o.isIfBeyondStandard() ? View.VISIBLE : View.GONE);

		// 选中状态
		holder.checkbox.setChecked(checkedStates != null && checkedStates.length > position && checkedStates[position]);

		// Flips this row's array entry and redraws. position is captured per bind, so a recycled
		// view toggles the row it currently shows.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				checkedStates[position] = !checkedStates[position];
				notifyDataSetChanged();
			}

		});

		return convertView;
	}

	private void updateCheckedStates() {
		// Sets one entry per item index, so the array must be at least getCount() long; addAll
		// guarantees this and setSelectedIds checks it.
		final int count = getCount();
		for (int k = 0; k < count; k++) {
			final String id = getItem(k).getId();
			checkedStates[k] = selectedIds.contains(id);
		}
		notifyDataSetChanged();
	}

	static class ViewHolder {
		ImageView icon;
		View lineTop, lineBottom;
		TextView time;
		TextView name;
		TextView route;
		TextView number;
		CheckedTextView checkbox;
	}
}
