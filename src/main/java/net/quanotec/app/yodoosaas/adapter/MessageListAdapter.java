package net.quanotec.app.yodoosaas.adapter;

import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.yodoo.fkb.brcc.android.R;

import java.util.ArrayList;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.controller.ChatMessageStore;
import net.quanotec.app.yodoosaas.db.ConversationStatusDao;
import net.quanotec.app.yodoosaas.db.GroupSettingDao;
import net.quanotec.app.yodoosaas.entity.Notice;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * Adapter for the conversation list. It keeps the live list it was given plus a snapshot of every
 * notice, so a filter can narrow the list and an empty query can bring it back.
 */
public class MessageListAdapter extends ArrayAdapter<Notice> {

	private boolean filtering;

	private int fkbUnreadCount, sysUnreadCount;

	private ConversationStatusDao statusDao;

	private List<Notice> allNotices;
	private List<Notice> notices;

	public MessageListAdapter(BaseActivity activity, int resource, List<Notice> objs) {
		super(activity, resource, objs);
		// The same list object the superclass shows, so clearing and refilling it here changes
		// what the list displays.
		notices = objs;
		// Snapshot of all notices, used to restore the list when the filter query is empty.
		allNotices = new ArrayList<>();
		allNotices.addAll(objs);
		statusDao = ConversationStatusDao.getInstance(activity);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		// Must be at least one more than the largest value getItemViewType returns (0 to 5), or
		// reused views break.
		return 6;
	}

	@Override
	public int getItemViewType(int position) {
		Notice notice = getItem(position);
		String username = notice.getUsername();
		int unreadCount = notice.getConversation().getUnreadMsgCount();
		// A conversation marked unread adds one to its count, so it sorts into type 1 even with no
		// unread messages.
		boolean unnotify = statusDao.isMarkedUnread(username);
		if (unnotify) unreadCount += 1;
		// The reserved usernames are checked before the unread count, so these rows keep their own
		// type whatever their unread state.
		if (username.equals("customer_service")) {
			return 3;
		} else if (username.equals("welcome_message")) {
			return 2;
		} else if (username.equals("message_fkb_id")) {
			return 4;
        } else if (username.equals("message_sys_id")) {
            return 5;
        } else if (unreadCount > 0) {
			return 1;
		} else {
			return 0;
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		MessageViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_message, null);
			holder = new MessageViewHolder();
			holder.lineView = convertView.findViewById(R.id.view_line);
			holder.contentLayout = convertView.findViewById(R.id.ll_content);
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nicknameText = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.timeText = (TextView) convertView.findViewById(R.id.tv_time);
			holder.contentText = (TextView) convertView.findViewById(R.id.tv_content);
			holder.unreadText = (TextView) convertView.findViewById(R.id.unread_msg_number);
			holder.unnotifyIcon = (ImageView) convertView.findViewById(R.id.iv_unnotify);
			convertView.setTag(holder);
		} else {
			holder = (MessageViewHolder) convertView.getTag();
		}
		final BaseActivity activity = (BaseActivity) getContext();

		Resources resources = getContext().getResources();
		// The last row's divider gets no inset margins, so it runs the full width.
		int marginLineCenter = position == getCount() - 1 ? 0 : resources.getDimensionPixelSize(R.dimen.margin_line_center);
		int marginLineFinal = position == getCount() - 1 ? 0 : resources.getDimensionPixelSize(R.dimen.margin_line_final);
		LinearLayout.LayoutParams lineParams = (LinearLayout.LayoutParams) holder.lineView.getLayoutParams();
		lineParams.setMargins(marginLineCenter, 0, marginLineFinal, 0);
		holder.lineView.setLayoutParams(lineParams);

		final Notice notice = getItem(position);
		// 置顶
		if (notice.isTop(activity)) {
			convertView.setBackgroundResource(R.drawable.selector_top_tv_click);
		} else {
			convertView.setBackgroundResource(R.drawable.quanotec_tv_click_white);
		}

		String username = notice.getUsername();

		AvatarLoader.showAvatar(activity, username, holder.avatar, notice.isGroup());
		String nickname = notice.getNickname(getContext());
		holder.nicknameText.setText(nickname);
		int unreadCount = notice.getUnreadMsgCount();
		// Same rule as getItemViewType: a conversation marked unread shows one more than its real
		// count.
		if (statusDao.isMarkedUnread(username)) unreadCount += 1;
		if (unreadCount > 0) {
			StringBuffer buffer = new StringBuffer();
			// Counts above 99 show as "99+", for example 150 becomes "99+".
			if (unreadCount > 99) {
				buffer.append(99).append("+");
			} else {
				buffer.append(unreadCount);
			}
			holder.unreadText.setText(buffer);
			holder.unreadText.setVisibility(View.VISIBLE);
		} else {
			holder.unreadText.setVisibility(View.INVISIBLE);
		}
		int textSize = (int) holder.contentText.getTextSize();
		Spanned content = notice.getFaceMessage(getContext(), textSize);
		if (notice.isGroup() && ChatMessageStore.hasAtMessage(activity, username)) {
			String atMeString = activity.getString(R.string.lable_user_at_your_);
			holder.contentText.setText(Html.fromHtml(atMeString));
			holder.contentText.append(content);
		} else {
			holder.contentText.setText(content);
		}
		if (notice.isGroup() && GroupSettingDao.getInstance(activity).isUnnotify(username)) {
			holder.unnotifyIcon.setVisibility(View.VISIBLE);
		} else {
			holder.unnotifyIcon.setVisibility(View.GONE);
		}
		holder.timeText.setText(notice.getTimestampString());

		// The two reserved rows take their badge from counts set from outside, which replace the
		// value worked out above. When the outside count is 0 the badge from the conversation
		// stays.
		if (username.equals("message_fkb_id") && fkbUnreadCount > 0) {
			holder.unreadText.setText(fkbUnreadCount > 99 ? "99+" : String.valueOf(fkbUnreadCount));
			holder.unreadText.setVisibility(View.VISIBLE);
		} else if (username.equals("message_sys_id") && sysUnreadCount > 0) {
			holder.unreadText.setText(sysUnreadCount > 99 ? "99+" : String.valueOf(sysUnreadCount));
			holder.unreadText.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	private Filter filter;

	@Override
	public Filter getFilter() {
		if (filter == null) {
			// The filter copies the list as it is now and keeps searching that copy, even after
			// the adapter's list changes later.
			filter = new MessageFilter(notices);
		}
		return filter;
	}

	@Override
	public void notifyDataSetChanged() {
		super.notifyDataSetChanged();
		// The snapshot is taken from the live list only when the change did not come from the
		// filter. Otherwise a filtered subset would replace the full set. The flag is reset once
		// it has been used.
		if (!filtering) {
			allNotices.clear();
			allNotices.addAll(notices);
		} else filtering = false;
	}

	private class MessageFilter extends Filter {

		List<Notice> notices = new ArrayList<Notice>();

		public MessageFilter(List<Notice> request) {
			notices.clear();
			notices.addAll(request);
		}

		@Override
		protected FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			if (notices == null) {
				notices = new ArrayList<Notice>();
			}
			if ((prefix != null) && (prefix.length() != 0)) {
				String query = prefix.toString();
				int count = notices.size();
				ArrayList<Notice> newValues = new ArrayList<Notice>();
				for (int i = 0; i < count; i++) {
					Notice notice = notices.get(i);
					String name = notice.getNickname(getContext());
					// The nickname is also tried as a group id. If a group with that id exists,
					// its group name is matched instead.
					EMGroup group = EMGroupManager.getInstance().getGroup(name);
					if (group != null) {
						name = group.getGroupName();
					}
					// A notice matches when its name, or any word in it split on spaces, starts
					// with the query. The match is case sensitive.
					if (!name.startsWith(query)) {
						String[] words = name.split(" ");
						final int wordCount = words.length;
						for (int k = 0; k < wordCount; k++) {
							if (words[k].startsWith(query)) {
								newValues.add(notice);
								break;
							}
						}
					} else {
						newValues.add(notice);
					}

				}

				results.count = newValues.size();
				results.values = newValues;
			} else {
				// An empty or null query gives back the full snapshot.
				results.values = allNotices;
				results.count = allNotices.size();

			}
			return results;
		}

		@Override
		protected void publishResults(CharSequence constraint, FilterResults results) {
			MessageListAdapter.this.notices.clear();
			// The live list is replaced in place so the superclass sees the new rows.
			MessageListAdapter.this.notices.addAll((List<Notice>) results.values);
			if (results.count > 0) {
				// The flag is set only here, so the notifyDataSetChanged just below does not
				// overwrite the snapshot. An empty result invalidates the list instead.
				filtering = true;
				notifyDataSetChanged();
			} else {
				notifyDataSetInvalidated();
			}
		}
	}

	static class MessageViewHolder {
		View lineView;
		View contentLayout;
		ImageView avatar;
		ImageView unnotifyIcon;
		TextView nicknameText;
		TextView timeText;
		TextView contentText;
		TextView unreadText;
	}

	public void setFkbUnreadCount(int fkbUnreadCount) {
		this.fkbUnreadCount = fkbUnreadCount;
	}

	public void setSysUnreadCount(int sysUnreadCount) {
		this.sysUnreadCount = sysUnreadCount;
	}
}
