/*
 * Lists schedules as rows with name, time span, address, organiser, summary, a conflict marker and
 * participants, plus two buttons to answer each one. Either button sends the schedule id with a
 * confirm or conflict state through YodooApi.confirmSchedule; on success the schedule is removed
 * from the adapter, which drops its row, while a failure leaves it in place. The context must be a
 * NoScheduleActivity, because drawing the participants is handed to that activity.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.activity.NoScheduleActivity;
import net.quanotec.app.yodoosaas.api.HttpRequest;
import net.quanotec.app.yodoosaas.api.YodooApi;
import net.quanotec.app.yodoosaas.constant.CommonConfig;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.entity.User;

public class NoScheduleAdapter extends ArrayAdapter<Schedule> {

    private Context context;

    public NoScheduleAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.item_schedule_detail, null);
            holder = new ScheduleViewHolder();
            holder.content = (TextView) convertView.findViewById(R.id.tv_content);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.address = (TextView) convertView.findViewById(R.id.tv_address);
            holder.promoter = (TextView) convertView.findViewById(R.id.tv_promoter);
            holder.abstractText = (TextView) convertView.findViewById(R.id.tv_abstract);
            holder.timeConflict = (TextView) convertView.findViewById(R.id.tv_time_conflict);
            holder.joinPeople = (LinearLayout) convertView.findViewById(R.id.ll_join_people);
            holder.confirmButton = (Button) convertView.findViewById(R.id.btn_confirm);
            holder.conflictButton = (Button) convertView.findViewById(R.id.btn_conflict);
            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        final Schedule schedule = getItem(position);
        holder.content.setText(schedule.getName());
        holder.time.setSelected(true);
        // Start and end are epoch milliseconds, formatted to the minute and put into the
        // meeting-time template as its two arguments.
        String timeFrom = CommonConfig.minuteFormat.format(new Date(schedule.getStartDate()));
        String timeTo = CommonConfig.minuteFormat.format(new Date(schedule.getEndDate()));
        holder.time.setText(formatText(R.string.lable_meeting_time, timeFrom, timeTo));
        holder.address.setText(formatText(R.string.lable_address_, schedule.getAddress()));
        UserManager um = UserManager.getInstance(context);
        // getUserById may return null for an unknown owner, in which case the name is left blank.
        User promoter = um.getUserById(schedule.getUserId());
        holder.promoter.setText(formatText(R.string.lable_promoter_, promoter == null ? "" : promoter.getRemark()));
        holder.abstractText.setText(schedule.getContent());
        boolean isConflict = schedule.isConflict();
        holder.timeConflict.setVisibility(isConflict ? View.VISIBLE : View.GONE);

        ((NoScheduleActivity) context).showScheduleUsers(holder.joinPeople, schedule.getScheduleUsers());

        // A new callback is made on each bind and holds this row's schedule, so a success removes
        // exactly that item; onFailure does nothing and the row stays.
        final HttpRequest.ResponseCallback<String> callback = new HttpRequest.ResponseCallback<String>() {

            @Override
            public void onSuccess(String responseData) {
                remove(schedule);
            }

            @Override
            public void onFailure(int statusCode, String msg) {

            }
        };
        // One listener serves both buttons and takes the state from the id of the clicked view.
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                CommonConfig.ConflictState state = null;
                switch (view.getId()) {
                case R.id.btn_confirm:
                    state = CommonConfig.ConflictState.CONFIRM;
                    break;
                case R.id.btn_conflict:
                    state = CommonConfig.ConflictState.CONFLICT;
                    break;
                }
                YodooApi.getInstance(context).confirmSchedule(state, schedule.getId(), callback);
            }
        };
        holder.confirmButton.setOnClickListener(listener);
        holder.conflictButton.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Fills the resource string's placeholders with args through Context.getString.
     */
    private String formatText(int resId, Object... args) {
        return context.getString(resId, args);
    }

    static class ScheduleViewHolder {
        TextView content;
        TextView time;
        TextView address;
        TextView promoter;
        TextView abstractText;
        TextView timeConflict;
        LinearLayout joinPeople;
        Button confirmButton;
        Button conflictButton;
    }
}
