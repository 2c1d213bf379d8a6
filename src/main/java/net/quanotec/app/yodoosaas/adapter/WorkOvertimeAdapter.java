/*
 * Binds a list of overtime records to timeline rows, each showing the submit time, overtime span,
 * a holiday label and a coloured status. Each inflated row caches its child views in a holder
 * stored as its tag, so recycled rows skip the lookups; connector lines are set from the row's
 * position and the item count.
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

import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.entity.WorkOverTimeDetail;

public class WorkOvertimeAdapter extends ArrayAdapter<WorkOverTimeDetail> {

    private Context context;

    public WorkOvertimeAdapter(Context context) {
        // The 1 is only a layout id for ArrayAdapter's own view creation, which getView here
        // replaces entirely.
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        OvertimeViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(getContext(),
                    R.layout.item_workovertime_adapter, null);
            holder = new OvertimeViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);

            holder.date = (TextView) convertView.findViewById(R.id.tv_date);
            holder.timeLong = (TextView) convertView.findViewById(R.id.tv_time_long);
            holder.type = (TextView) convertView.findViewById(R.id.tv_type);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            convertView.setTag(holder);
        } else {
            holder = (OvertimeViewHolder) convertView.getTag();
        }
        // With three items, row 0 hides the top connector and only row 2 shows the bottom one;
        // with a single item the row gets no top line and a bottom line.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isLast = position == getCount() - 1;
        holder.lineBottom.setVisibility(isLast ? View.VISIBLE : View.GONE);
        WorkOverTimeDetail item = getItem(position);
        holder.date.setText(CommonConfig.minuteFormat.format(item.getSubmitDate()));
        String overtime = item.getOverworkTimespan();
        // A null or empty span leaves the text blank instead of filling the format string.
        holder.timeLong.setText(TextUtils.isEmpty(overtime) ? "" : context.getResources().getString(R.string.lable_create_overtime, overtime));
        holder.type.setText(getHolidayLabel(item.isIfLegalHoliday(), item.isIfWeekend()));
        bindStatus(holder.status, item.getApplyStatus());
        return convertView;
    }

    /**
     * Returns the legal-holiday string when that flag is set and the other label otherwise.
     */
    private String getHolidayLabel(boolean isLegalHoliday, boolean isWeekend) {
        StringBuilder sb = new StringBuilder();
        Resources res = context.getResources();
        sb.append(isLegalHoliday ? res.getString(R.string.lable_legalholiday) : res.getString(R.string.lable_un_legalholiday));
        return sb.toString();
    }

    private void bindStatus(TextView tv, int status) {
        // The status is used as an index into leave_status_value, so it must lie inside that
        // array.
        tv.setText(context.getResources().getStringArray(R.array.leave_status_value)[status]);
        // Values 0 and 1 share one colour; any value outside 0 to 3 sets no colour, so a recycled
        // row keeps the colour of the item it last showed.
        switch (status) {
            case 0:
            case 1:
                tv.setTextColor(context.getResources().getColor(R.color.color_bill_status_approvaling));
                break;
            case 2:
                tv.setTextColor(context.getResources().getColor(R.color.advance_green));
                break;
            case 3:
                tv.setTextColor(context.getResources().getColor(R.color.red));
                break;
        }
    }

    static class OvertimeViewHolder {
        ImageView icon;
        View lineTop;
        View lineBottom;

        TextView date;
        TextView timeLong;
        TextView type;
        TextView status;
    }

}
