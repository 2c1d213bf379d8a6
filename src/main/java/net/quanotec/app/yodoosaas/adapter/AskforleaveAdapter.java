/*
 * Renders each LeaveDetail as a row with its submit date, leave duration, leave type and a status
 * label. The label's text and colour both come from the integer apply status. Separator lines are
 * switched by position: the first row has no top line, and only the last row shows a bottom line.
 * Row views are reused through a ViewHolder kept in the view tag.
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
import net.quanotec.app.yodoosaas.entity.LeaveDetail;

public class AskforleaveAdapter extends ArrayAdapter<LeaveDetail> {

	/**
	 * This is the same context passed to super. It is used for resource lookups in getView and
	 * setStatus.
	 */
	private Context context;

	public AskforleaveAdapter(Context context) {
		super(context, 1);
		this.context = context;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_askforleave_adapter, null);
			holder = new ViewHolder();
			holder.iconView = (ImageView) convertView.findViewById(R.id.iv_icon);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.dateText = (TextView) convertView.findViewById(R.id.tv_date);
			holder.durationText = (TextView) convertView.findViewById(R.id.tv_time_long);
			holder.typeText = (TextView) convertView.findViewById(R.id.tv_type);
			holder.statusText = (TextView) convertView.findViewById(R.id.tv_status);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Example with 3 items: getCount() - 1 is 2, so rows 0 and 1 hide the bottom line and row
		// 2 shows it. Row 0 also hides its top line.
		holder.topLine.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isLast = position == getCount() - 1;
		holder.bottomLine.setVisibility(isLast ? View.VISIBLE : View.GONE);

		LeaveDetail d = getItem(position);
		holder.dateText.setText(CommonConfig.dateFormat.format(d.getSubmitDate()));
		String timelong = d.getLeaveTimeSpanM();
		// A null or empty duration clears the text instead of filling lable_create_overtime with
		// nothing. Otherwise the duration is that string's format argument.
		holder.durationText.setText(!TextUtils.isEmpty(timelong) ? context.getResources().getString(R.string.lable_create_overtime, timelong) : "");
		holder.typeText.setText(d.getLeaveType());
		setStatus(holder.statusText,d.getApplyStatus() );
		return convertView;
	}
	
	/**
	 * applyStatus is used directly as an index into leave_status_value, so it must lie within that
	 * array or the lookup throws ArrayIndexOutOfBoundsException. Statuses 0 and 1 share the
	 * approving colour, 2 is green, 3 red and 4 blue. Any other index leaves the text view's
	 * current colour in place.
	 */
	private void setStatus(TextView statusText, int applyStatus) {
		statusText.setText(context.getResources().getStringArray(R.array.leave_status_value)[applyStatus]);
		switch (applyStatus) {
		case 0:
		case 1:
			statusText.setTextColor(context.getResources().getColor(R.color.color_bill_status_approvaling));
			break;
		case 2:
			statusText.setTextColor(context.getResources().getColor(R.color.advance_green));
			break;
		case 3:
			statusText.setTextColor(context.getResources().getColor(R.color.red));
			break;
		case 4:
			statusText.setTextColor(context.getResources().getColor(R.color.def_blue));
			break;
		}
	}
	
	static class ViewHolder {
		ImageView iconView;
		View topLine;
		View bottomLine;
		TextView dateText;
		TextView durationText;
		TextView typeText;
		TextView statusText;
	}
}
