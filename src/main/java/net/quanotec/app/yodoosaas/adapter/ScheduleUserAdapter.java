/*
 * Lists the users of a schedule as rows showing remark and avatar, with divider lines chosen from
 * each row's position. Rows are recycled through a cached holder, so both line visibilities are
 * reset on every call, not only when a row is created.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

public class ScheduleUserAdapter extends ArrayAdapter<User> {

    public ScheduleUserAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ScheduleUserViewHolder holder;

        if (null == convertView) {
            convertView = View.inflate(getContext(), R.layout.item_schedule_user, null);
            holder = new ScheduleUserViewHolder();

            holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
            holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
            holder.line = convertView.findViewById(R.id.line);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);

            convertView.setTag(holder);
        } else {
            holder = (ScheduleUserViewHolder) convertView.getTag();
        }

        // The first row has no top line. For example, with 3 users, rows 1 and 2 show it and row 0
        // does not.
        if (position == 0) {
            holder.line.setVisibility(View.GONE);
        } else {
            holder.line.setVisibility(View.VISIBLE);
        }

        // Only the last row shows the bottom line, which closes off the list.
        if (position == getCount() - 1) {
            holder.lineBottom.setVisibility(View.VISIBLE);
        } else {
            holder.lineBottom.setVisibility(View.GONE);
        }

        User item = getItem(position);

        holder.nickname.setText(item.getRemark());
        // The avatar is looked up by getEasemobId. The cast requires the adapter's context to be a
        // BaseActivity.
        AvatarLoader.showAvatarById((BaseActivity) getContext(), item.getEasemobId(), holder.avatar);

        return convertView;
    }

    static class ScheduleUserViewHolder {

        public TextView nickname;

        public ImageView avatar;

        public View line;

        public View lineBottom;
    }
}
