/*
 * Renders one month page of a seven-column calendar grid, one cell per CalendarDay. Each cell
 * shows its day number and shows a dot when the shared schedule cache holds entries for that day's
 * date. The selected cell is highlighted, and setting it also notifies a DaySelectListener. Which
 * cache is read depends on whether the owning activity is a UserScheduleActivity. The outer key
 * into that cache comes from setSelectedDate.
 */
package net.quanotec.app.yodoosaas.calendar;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.quanotec.app.yodoosaas.activity.ScheduleActivity;
import net.quanotec.app.yodoosaas.activity.UserScheduleActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.Schedule;

@SuppressLint("InflateParams")
public class CalendarAdapter extends ArrayAdapter<CalendarDay> {
	private List<CalendarDay> items;
	/**
	 * Starts at -1 so no cell is highlighted until a position is chosen, because grid positions
	 * start at 0.
	 */
	private int selectedPosition = -1;
	private ScheduleActivity activity;
	private DaySelectListener listener;
	/**
	 * Outer key into the schedule cache; its value maps formatted day strings to that day's
	 * schedules.
	 */
	private String selectedDate;

	public CalendarAdapter(ScheduleActivity activity, List<CalendarDay> items, DaySelectListener listener) {
		// The resource id passed up is never read, because getView inflates its own layout.
		super(activity, 1, items);
		this.items = items;
		this.activity = activity;
		this.listener = listener;
	}

	public List<CalendarDay> getItems() {
		return items;
	}
	
	/**
	 * The position is the grid index, not the day of the month; the grid redraws before the
	 * listener hears of it.
	 */
	public void setSelectedPosition(int position) {
		this.selectedPosition = position;
		this.notifyDataSetChanged();
		if(listener != null) listener.onDayClick(position);
	}

	@Override
	@SuppressLint("ViewHolder")
	public View getView(int position, View convertView, ViewGroup parent) {
		// Each call inflates a new cell, so no state from another position carries over through
		// the holder.
		View v = View.inflate(activity, R.layout.item_calendar, null);
		ViewHolder holder = new ViewHolder();
		holder.dayText = (TextView) v.findViewById(R.id.item_date);
		holder.lunarText = (TextView) v.findViewById(R.id.item_nongli_date);
		holder.container = v.findViewById(R.id.rl_container);
		holder.imageMark = (ImageView) v.findViewById(R.id.item_image);
		holder.lineLeft = v.findViewById(R.id.line_left);
		v.setTag(holder);

		// Positions 0, 7, 14 and so on are the first column, which has no divider on its left.
		if (position % 7 == 0) {
			holder.lineLeft.setVisibility(View.GONE);
		} else {
			holder.lineLeft.setVisibility(View.VISIBLE);
		}


		CalendarDay day = getItem(position);
		int d = day.getDay();
		String nl = day.getText();

		Map<String, List<Schedule>> schedulesCachedMap;
		if(activity instanceof UserScheduleActivity) {
			schedulesCachedMap = CommonConfig.ScheduleCache.pendingSchedules.get(selectedDate);
		} else {
			schedulesCachedMap = CommonConfig.ScheduleCache.cachedSchedules.get(selectedDate);
		}
		// With no cache entry for the selected date, every cell is drawn without a dot.
		if(schedulesCachedMap == null) {
			schedulesCachedMap = new HashMap<>();
		}

		long timestamp=day.getTimestamp();
		// The key is the day's timestamp formatted with CommonConfig.dateFormat, so it must use
		// the same pattern as the cache's inner keys.
		String key= CommonConfig.dateFormat.format(new Date(timestamp));
		List<Schedule> schedules = schedulesCachedMap.get(key);
		boolean hasSchedule = schedules != null && schedules.size() > 0;
		// The flag is written back onto the day, so it reflects the cache as of the last draw.
		day.setHasSchedule(hasSchedule);
		if(day.hasSchedule()) {
			holder.imageMark.setVisibility(View.VISIBLE);
		} else {
			holder.imageMark.setVisibility(View.GONE);
		}

		holder.dayText.setText(String.valueOf(d));
		holder.lunarText.setText(nl);
		int color =  activity.getResources().getColor(R.color.def_blue);
		// The selected cell gets a blue background, a white day number and the white dot drawable.
		if(selectedPosition == position) {
			holder.imageMark.setImageResource(R.drawable.shape_has_schedule_white);
			holder.container.setBackgroundColor(color);
			holder.dayText.setTextColor(Color.WHITE);
			holder.lunarText.setTextColor(0xFF333333);//#333333
		} else {
			holder.imageMark.setImageResource(R.drawable.shape_has_schedule);
			holder.container.setBackgroundColor(Color.TRANSPARENT);
			// Unselected days outside the shown month are grey; in-month holidays get a blue
			// number.
			if(!day.isInMonth()) {
				holder.dayText.setTextColor(0xFFCCCCCC);
				holder.lunarText.setTextColor(0xFFCCCCCC);
			} else {
				if(day.isHoliday()) {
					holder.dayText.setTextColor(color);
				} else {
					holder.dayText.setTextColor(0xFF333333);
				}
				holder.lunarText.setTextColor(0xFF333333);
			}
		}

		// The secondary text is set above but always hidden.
		holder.lunarText.setVisibility(View.GONE);

		int lm = activity.getResources().getDimensionPixelSize(R.dimen.calendar_margin);

		int width = activity.screenWidth;
		int gw = width - lm * 2;
		// The row height is derived from the usable width, for example (1080 - 2 * 30) / 7.5 = 136
		// px, slightly less than a seventh of the width.
		int itemH = (int) (gw / 7.5);
		v.setLayoutParams(new AbsListView.LayoutParams(
				AbsListView.LayoutParams.MATCH_PARENT,itemH));

		return v;
	}

	static class ViewHolder {
		TextView dayText;
		TextView lunarText;
		View container;
		ImageView imageMark;
		View lineLeft;
	}

	public interface DaySelectListener {
		void onDayClick(int position);
	}

	/**
	 * This only stores the key; the grid must be redrawn for the dots to follow it.
	 */
	public void setSelectedDate(String selectedDate) {
		this.selectedDate = selectedDate;
	}
}
