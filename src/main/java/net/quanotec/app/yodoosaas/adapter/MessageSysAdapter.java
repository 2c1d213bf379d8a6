/*
 * Shows system messages as rows with title, push time and content, plus an unread badge and
 * divider lines whose visibility depends on the message and the row's place in the list. A holder
 * stored as the view's tag lets recycled rows skip the view lookups.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import net.quanotec.app.yodoosaas.entity.FkbSysMessage;

public class MessageSysAdapter extends ArrayAdapter<FkbSysMessage> {

    public MessageSysAdapter(Context context) {
        super(context, 1);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MessageViewHolder holder;
        if (convertView == null) {
            convertView = View.inflate(getContext(), R.layout.item_message_sys, null);
            holder = new MessageViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.iv_icon);
            holder.unreadBadge = (TextView) convertView.findViewById(R.id.unread_sysmsg_number);
            holder.lineTop = convertView.findViewById(R.id.line_top);
            holder.lineBottom = convertView.findViewById(R.id.line_bottom);
            holder.title = (TextView) convertView.findViewById(R.id.tv_msg_title);
            holder.time = (TextView) convertView.findViewById(R.id.tv_msg_time);
            holder.content = (TextView) convertView.findViewById(R.id.tv_msg_content);
            convertView.setTag(holder);
        } else {
            holder = (MessageViewHolder) convertView.getTag();
        }

        // The top line is hidden on the first row and the bottom line shown only on the last, so
        // rows get one divider between them and one at the end.
        holder.lineTop.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
        boolean isEndItem = position == getCount() - 1;
        holder.lineBottom.setVisibility(isEndItem ? View.VISIBLE : View.GONE);

        FkbSysMessage message = getItem(position);
        String title = message.getTitle();
        String time = message.getPushTime();
        String content = message.getMsgContent();
        // The value read here is the message status: only status 1 hides the badge, and any other
        // value shows it.
        int unreadCount = message.getStatus();
        holder.title.setText(title);
        holder.time.setText(time);
        holder.content.setText(content);
        holder.unreadBadge.setVisibility(unreadCount != 1 ? View.VISIBLE : View.GONE);
        return convertView;
    }

    static class MessageViewHolder {
        ImageView icon;
        TextView title;
        TextView time;
        TextView content;
        TextView unreadBadge;
        View lineTop;
        View lineBottom;
    }
}
