/*
 * Shows schedule entries as list rows with the entry name, its start time and a status dot.
 * getView reuses a cached holder on recycled rows. It formats the start time through DateUtil,
 * passing along whether the entry is all-day.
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
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 
 * 日程Adapter
 * 
 */
public class UnconfirmScheduleAdapter extends ArrayAdapter<Schedule> {
	private Context context;

	public UnconfirmScheduleAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}
	static class ScheduleViewHolder {
		TextView tvTitle;
		TextView tvTime;
		ImageView ivStatus;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ScheduleViewHolder holder = null;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_schedule,
					null);
			holder = new ScheduleViewHolder();
			holder.tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
			holder.tvTime = (TextView) convertView.findViewById(R.id.tv_time);
			holder.ivStatus = (ImageView) convertView.findViewById(R.id.iv_status);
			convertView.setTag(holder);
		} else {
			holder = (ScheduleViewHolder) convertView.getTag();
		}
		Schedule item = getItem(position);

		// An entry counts as all-day only when its flag equals the ALL_DAY value. That result is
		// passed to DateUtil together with the start time.
		boolean allDay = item.getAllDay() == CommonConfig.AllDayFlag.ALL_DAY.getValue();
		holder.tvTitle.setText(item.getName());
		holder.tvTime.setText(DateUtil.formatDateTime(this.context, allDay, new Date(item.getStartDate())));
		// The same yellow drawable is set and made visible on every row, so no recycled row keeps
		// a hidden or different icon.
		holder.ivStatus.setImageResource(R.drawable.shape_has_schedule_yellow);
		holder.ivStatus.setVisibility(View.VISIBLE);
		return convertView;
	}
}
