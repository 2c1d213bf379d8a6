/*
 * Read-only list of schedules shown as conflicts. Each row gives the schedule name, its creation
 * time, the creator's remark from the local user store, the start to end range and the content.
 * The range shows dates only for all-day schedules and minutes otherwise, and both forms go into
 * the same meeting-time label.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;

public class ConflictAdapter extends ArrayAdapter<Schedule> {

	public ConflictAdapter(Context context) {
		// getView inflates its own layout, so the resource id passed here is not used for list
		// rows.
		super(context, 1);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder = null;
		// Views are looked up once per inflated row and cached in the tag, and recycled rows reuse
		// that holder.
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_conflict,
					null);
			holder = new ViewHolder();
			holder.title = (TextView) convertView.findViewById(R.id.tv_title);
			holder.createTime = (TextView) convertView
					.findViewById(R.id.tv_create_time);
			holder.creator = (TextView) convertView
					.findViewById(R.id.tv_creator);
			holder.startTime = (TextView) convertView
					.findViewById(R.id.tv_start_time);
			holder.remark = (TextView) convertView.findViewById(R.id.tv_remark);

			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		final Schedule schedule = getItem(position);
		holder.title.setText(schedule.getName());

		holder.createTime.setText(CommonConfig.minuteFormat.format(schedule
				.getCreateDate()));
		// getUserById may return null for an unknown id, in which case the creator is left blank.
		User creator = UserManager.getInstance(getContext()).getUserById(schedule.getUserId());
		holder.creator.setText(creator == null ? "" : creator.getRemark());

		final Resources res = getContext().getResources();
		// Only the ALL_DAY flag value gets date-only formatting; any other value, including
		// unknown ones, takes the minute-precision branch.
		if (schedule.getAllDay() == CommonConfig.AllDayFlag.ALL_DAY.getValue()) {
			final String start = CommonConfig.dateFormat.format(schedule
					.getStartDate());
			final String finish = CommonConfig.dateFormat.format(schedule
					.getEndDate());
			final String startTime = res.getString(
					R.string.lable_meeting_time, start, finish);
			holder.startTime.setText(startTime);
		} else {
			final String start = CommonConfig.minuteFormat.format(schedule
					.getStartDate());
			final String finish = CommonConfig.minuteFormat.format(schedule
					.getEndDate());
			final String startTime = res.getString(
					R.string.lable_meeting_time, start, finish);
			holder.startTime.setText(startTime);
		}

		holder.remark.setText(schedule.getContent());

		return convertView;
	}

	static class ViewHolder {
		TextView title;
		TextView createTime;
		TextView creator;
		TextView startTime;
		TextView remark;
	}

}
