/*
 * Shows GeneralApproval records as rows with an icon, a duration, a type label, the submit time
 * and a coloured status. getView recycles rows through a ViewHolder tag and picks the text by
 * billType. It formats the submit date with CommonConfig.minuteFormat. It then hands the status to
 * setStatusText, which looks up its label in the leave_status_value array.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.GeneralApproval;

public class WorkOvertimeAdapter2 extends ArrayAdapter<GeneralApproval> {
    private Context context;

    public WorkOvertimeAdapter2(BaseActivity context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_workovertime_adapter, null);
            holder = new ViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop =  convertView.findViewById(R.id.line_top);
            holder.lineBottom =  convertView.findViewById(R.id.line_bottom);
            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.duration = (TextView) convertView.findViewById(R.id.tv_time_long);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The top divider is hidden only on the first row and the bottom one shown only on the
        // last.
        holder.lineTop.setVisibility(position==0?View.GONE:View.VISIBLE);
        holder.lineBottom.setVisibility(position==getCount()-1?View.VISIBLE:View.GONE);
        GeneralApproval generalApproval = getItem(position);
        String time;
        // billType 0 shows a span in days plus the leave type, 1 shows the overwork span plus a
        // holiday/weekend label, and an empty span leaves the duration blank. Any other billType
        // sets none of icon, duration or type, so a recycled row keeps its earlier values.
        if (generalApproval.getBillType() == 0) {
            time = generalApproval.getLeaveTimeSpanD();
            holder.icon.setImageResource(R.drawable.ic_askforleave);
            holder.duration.setText(!TextUtils.isEmpty(time) ? context.getResources().getString(R.string.lable_day_, time) : "");
            holder.type.setText(generalApproval.getLeaveType());
        } else if (generalApproval.getBillType() == 1) {
            time = generalApproval.getOverworkTimespan();
            holder.icon.setImageResource(R.drawable.ic_workovertime);
            holder.duration.setText(!TextUtils.isEmpty(time) ? context.getResources()
                    .getString(R.string.lable_create_overtime, time) : "");
            String text = buildDayTypeText(generalApproval.isIfLegalHoliday(),
                    generalApproval.isIfWeekend());
            holder.type.setText(text);
        }
        // The submit date is formatted the same way whatever the billType.
        time = CommonConfig.minuteFormat.format(generalApproval.getSubmitDate());
        holder.date.setText(time);
        setStatusText(holder.status, generalApproval.getApplyStatus());
        return convertView;
    }

    /**
     * Joins two labels with two spaces, e.g. (true, false) gives the legal-holiday label, two
     * spaces, then the non-weekend label.
     */
    private String buildDayTypeText(boolean ifLegalHoliday, boolean isWeekend) {
        StringBuilder builder = new StringBuilder();
        Resources res = context.getResources();
        return builder.append(ifLegalHoliday ? res
                .getString(R.string.lable_legalholiday) : res
                .getString(R.string.lable_un_legalholiday))
                .append("  ")
                .append(isWeekend ? res.getString(R.string.lable_weekend)
                        : res.getString(R.string.lable_un_weekend)).toString();
    }

    /**
     * approve_status is used as an index into leave_status_value, so it must lie within that array
     * or an ArrayIndexOutOfBoundsException is thrown.
     */
    private void setStatusText(TextView statusText, int approve_status) {
        String status = context.getResources().getStringArray(R.array.leave_status_value)[approve_status];
        statusText.setText(status);
        // Statuses 0 to 4 each get their own colour; any other in-range index keeps the colour the
        // recycled TextView already had.
        switch (approve_status) {
            case 0:
                statusText.setTextColor(context.getResources().getColor(R.color.color_bill_status_not_arrived));
                break;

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
        ImageView icon;
        View lineTop;
        View lineBottom;
        TextView date;
        TextView duration;
        TextView type;
        TextView status;
    }
}
