/*
 * Shows work reports as rows with a title naming the author, submit time, a reporting period
 * shaped by the report type, the author's avatar, a category badge and a read-status label. The
 * current user's id is read once in the constructor, so the user's own reports show the "me" label
 * instead of the author's remark. setFilterType stores a filter value and redraws, and filter
 * values 287 and 303 hide the status label.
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

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Report;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkReport;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class ReportAdapter extends ArrayAdapter<WorkReport> {

    private Context context;
    /**
     * Read once at construction, so a current user must exist when the adapter is created.
     */
    private int currentUserId;
    /**
     * Starting filter value; only 287 and 303 hide the status label, so this default shows it.
     */
    private int filterType = 239;

    public ReportAdapter(Context context) {
        super(context, 1);
        this.context = context;
        currentUserId = UserManager.getInstance(context).getCurrentUser().getId();
    }

    public void setFilterType(int type) {
        filterType = type;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ReportViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_report, null);
            holder = new ReportViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.submitTime = (TextView) convertView.findViewById(R.id.tv_submit_time);
            holder.reportTime = (TextView) convertView.findViewById(R.id.tv_report_time);
            holder.category = (TextView) convertView.findViewById(R.id.tv_cate);
            holder.status = (TextView) convertView.findViewById(R.id.tv_status);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.lineTop = convertView.findViewById(R.id.view_line);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            convertView.setTag(holder);
        } else {
            holder = (ReportViewHolder) convertView.getTag();
        }

        if (position == 0) {
            holder.lineTop.setVisibility(View.GONE);
        } else {
            holder.lineTop.setVisibility(View.VISIBLE);
        }
        boolean isEndItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isEndItem ? View.VISIBLE : View.GONE);

        Report report = getItem(position).getReport();
        int type = report.getType();

        int userId = report.getUserId();
        // user is used for the title of other people's reports and for every avatar, so the author
        // must be known to UserManager.
        User user = UserManager.getInstance(getContext()).getUserById(userId);
        boolean isOwn = currentUserId == userId;
        // The category title is a format template whose placeholder takes either the "me" label or
        // the author's remark.
        holder.title.setText(String.format(CommonConfig.CategoryStyles.getCategoryTitle(getContext(), type),
                isOwn ? getContext().getString(R.string.lable_me) : user.getRemark()));

        // createDate is epoch milliseconds, shown as month, day and time.
        holder.submitTime.setText(CommonConfig.monthDayTimeFormat.format(new Date(report.getCreateDate())));

        long reportTimeStart = report.getStartDate();
        long reportTimeEnd = report.getEndDate();
        // type 1 shows a single day, type 2 a date range, others a month
        if (type == 1) {
            holder.reportTime.setText(reportTimeStart == 0 ? null : CommonConfig.dateFormat.format(new Date(
                    reportTimeStart)));
        } else if (type == 2) {
            // Either bound at 0 clears the text; otherwise the start date, the "to" label and the
            // end date are joined in one line.
            if (reportTimeStart == 0 || reportTimeEnd == 0) {
                holder.reportTime.setText(null);
            } else {
                holder.reportTime.setText(CommonConfig.dateFormat.format(new Date(reportTimeStart)));
                holder.reportTime.append(getContext().getString(R.string.lable_to));
                holder.reportTime.append(CommonConfig.dateFormat.format(new Date(reportTimeEnd)));
            }
        } else {
            holder.reportTime.setText(reportTimeStart == 0 ? null : CommonConfig.monthFormat.format(new Date(
                    reportTimeStart)));
        }

        AvatarLoader.showAvatarById((BaseActivity) getContext(), user.getEasemobId(),
                holder.avatar);

        // The text is cleared so the category shows only through the background drawable chosen by
        // type.
        holder.category.setText(null);
        holder.category.setBackgroundResource(CommonConfig.CategoryStyles.getCategoryIcon(type));
        // ReadedLabels turns the report's status into its label text.
        holder.status.setText(CommonConfig.ReadedLabels.getLabel(context, report.getStatus()));
        if (filterType == 287 || filterType == 303) {
            holder.status.setVisibility(View.GONE);
        } else {
            holder.status.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    static class ReportViewHolder {
        ImageView avatar;
        TextView title;
        TextView submitTime;
        TextView reportTime;
        TextView category;
        TextView status;
        View lineTop;
        View lineBottom;
    }
}
