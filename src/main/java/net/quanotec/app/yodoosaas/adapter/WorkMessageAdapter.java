/*
 * Shows work messages in three modes picked by messageType: null shows them by type, 1 shows them
 * by sub type without unread badges, and any other value shows the creator's avatar. Each mode
 * decides the icon, the title and content text, and whether the unread badge shows, using
 * WorkMessageManager2 lookups. Divider lines and the time column are handled the same way in every
 * mode.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Date;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.WorkMessageManager2;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.entity.WorkMessage;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.DateUtil;

/**
 * 工创消息列表
 *
 *
 */
public class WorkMessageAdapter extends ArrayAdapter<WorkMessage> {

	private BaseActivity activity;
	/**
	 * Null until setMessageType is called; a change only affects rows drawn afterwards.
	 */
	private Integer messageType;

	public WorkMessageAdapter(BaseActivity activity) {
		super(activity, 1);
		this.activity = activity;
	}

	public void setMessageType(Integer messageType) {
		this.messageType = messageType;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		int size = getCount();
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_work_message, null);
			holder = new MessageViewHolder();
			holder.line = convertView.findViewById(R.id.line);
			holder.topLine = convertView.findViewById(R.id.line_top);
			holder.bottomLine = convertView.findViewById(R.id.line_bottom);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nicknameView = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.timeView = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentView = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadBadge = convertView.findViewById(R.id.unread_msg_number);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}

		holder.line.setVisibility(position != 0 ? View.VISIBLE : View.GONE);
		holder.topLine.setVisibility(position == 0 ? View.VISIBLE : View.GONE);
		holder.bottomLine.setVisibility(position == size - 1 ? View.VISIBLE : View.GONE);
		WorkMessage item = getItem(position);

		WorkMessageManager2 mgr = WorkMessageManager2.getInstance(activity);

		String id = item.getId();
		int type = item.getType();
		User user = item.getCreateUser();
		int subType = item.getSubType();

		// Null mode uses the type's icon, mode 1 the sub type's icon, and any other mode the
		// creator's avatar.
		if (null == this.messageType) {
			holder.avatar.setImageResource(mgr.getTypeIconRes(item.getType()));
		} else if (this.messageType == 1) {
			holder.avatar.setImageResource(mgr.getIconRes(subType));
		} else {
			// Only this mode reads the creator, so items shown here need a create user.
			AvatarLoader.showAvatarById(activity, user.getEasemobId(), holder.avatar);
		}

		if (null == messageType) {
			// 工作悟通标题
			holder.nicknameView.setText(mgr.getTypeTitle(type));

			String content = item.getContent();
			// Empty or null content shows a placeholder string instead of a blank line.
			if (TextUtils.isEmpty(content)) {
				holder.contentView.setText(R.string.lable_not_available_message);
			} else {
				holder.contentView.setText(content);
			}
			// 未读消息
			boolean showUnread = !TextUtils.isEmpty(content) && !mgr.isTypeIgnored(type);
			// The badge shows only for non-empty content whose type the manager does not ignore.
			holder.unreadBadge.setVisibility(showUnread ? View.VISIBLE : View.INVISIBLE);
		} else {
			holder.nicknameView.setText(item.getTitle());
			holder.contentView.setText(item.getSummary());

			// Here the check is by id: an empty id or one the manager ignores hides the badge.
			boolean showUnread = !TextUtils.isEmpty(id) && !mgr.isIdIgnored(id);
			holder.unreadBadge.setVisibility(showUnread ? View.VISIBLE : View.INVISIBLE);
			if (messageType == 1) {// 项目消息沟通不显示未读取
				holder.unreadBadge.setVisibility(View.INVISIBLE);
			}
		}

		long time = item.getUpdatedOn();
		// 0 means no time and clears the text; any other value is epoch milliseconds formatted by
		// DateUtil.
		if (time == 0) {
			holder.timeView.setText(null);
		} else {
			holder.timeView.setText(DateUtil.format(new Date(time)));
		}
		return convertView;
	}

	static class MessageViewHolder {
		View line;
		View topLine;
		View bottomLine;
		View unreadBadge;
		ImageView avatar;
		TextView nicknameView;
		TextView timeView;
		TextView contentView;
	}

}
