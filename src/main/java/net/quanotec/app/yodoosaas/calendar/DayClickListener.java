/*
 * Handles taps on a month grid. Only cells inside the shown month react. The tap selects the cell
 * in the adapter and passes its day number to the activity.
 */
package net.quanotec.app.yodoosaas.calendar;

import android.view.View;
import android.widget.AdapterView;

import net.quanotec.app.yodoosaas.activity.ScheduleActivity;

public class DayClickListener implements AdapterView.OnItemClickListener {

	private CalendarAdapter adapter = null;
	private ScheduleActivity activity = null;
	
	public DayClickListener(CalendarAdapter adapter, ScheduleActivity activity) {
		this.adapter = adapter;
		this.activity = activity;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The day is read from the activity's month list, not from the adapter.
		if(((CalendarDay) activity.getMonthDays().get(position)).isInMonth()) {
			adapter.setSelectedPosition(position);
			adapter.notifyDataSetInvalidated();
			activity.setTodayDay(((CalendarDay) activity.getMonthDays().get(position)).getDay());
		}
	}
}
