/*
 * Renders Schedule items as list rows, each showing the schedule name, a formatted start time, and
 * either the owner's avatar or a status dot. The avatarVisible flag is set from outside and
 * decides, for every row, which of those two images appears. getView reads the flag only when a
 * row is drawn, so rows already on screen keep their old image until the list redraws them.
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
import net.quanotec.app.yodoosaas.entity.Schedule;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.DateUtil;

public class ScheduleAdapter extends ArrayAdapter<Schedule> {

    private Context context;

    private boolean avatarVisible;

    /**
     * The resource id 1 given to super is never inflated, because getView builds every row from
     * item_schedule itself.
     */
    public ScheduleAdapter(Context context) {
        super(context, 1);
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleViewHolder holder;

        // Rows are recycled. A view is inflated and its children cached in a holder tag only when
        // no old row is offered; otherwise the cached holder is reused and every field below is
        // overwritten.
        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_schedule, null);
            holder = new ScheduleViewHolder();

            holder.title = (TextView) convertView.findViewById(R.id.tv_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_time);
            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.status = (ImageView) convertView.findViewById(R.id.iv_status);

            convertView.setTag(holder);
        } else {
            holder = (ScheduleViewHolder) convertView.getTag();
        }

        Schedule item = getItem(position);
        // allDay is true only when the stored flag equals the ALL_DAY value, and it selects the
        // time format used on the next lines.
        boolean allDay = item.getAllDay() == CommonConfig.AllDayFlag.ALL_DAY.getValue();

        holder.title.setText(item.getName());
        holder.time.setText(DateUtil.formatScheduleTime(context, allDay, new Date(item.getStartDate())));

        // The avatar is looked up by the owner id turned into a chat id. The cast means the
        // adapter's context must be a BaseActivity, or a ClassCastException is thrown.
        AvatarLoader.showAvatarById((BaseActivity) getContext(), UserManager.getInstance(getContext()).buildChatId(item.getOwnerId()), holder.avatar);
        // A status of 0 draws the gray dot; any other value draws the normal dot.
        if (item.getStatus() == 0) {
            holder.status.setImageResource(R.drawable.shape_has_schedule_gray);
        } else {
            holder.status.setImageResource(R.drawable.shape_has_schedule);
        }

        // Exactly one image is visible per row: the avatar when the flag is true, the status dot
        // when it is false.
        holder.avatar.setVisibility(getAvatarVisible() ? View.VISIBLE : View.GONE);
        holder.status.setVisibility(getAvatarVisible() ? View.GONE : View.VISIBLE);
        return convertView;
    }

    public boolean getAvatarVisible() {
        return avatarVisible;
    }

    public void setAvatarVisible(boolean avatarVisible) {
        this.avatarVisible = avatarVisible;
    }

    static class ScheduleViewHolder {

        public TextView title;

        public TextView time;

        public ImageView status;

        public ImageView avatar;
    }

}
