/*
 * Backs an expandable picker in which each group row is a chat group and each child row is one of
 * its member ids, each with a check box. The chosen ids in selectedNames drive the ticks:
 * updateSelection rebuilds the checkedChildren matrix from them. setGroups resizes that matrix for
 * a new group list and then calls updateSelection. Preselected ids are drawn checked, grayed and
 * disabled. Filtering searches allGroups, which is set through setAllGroups, and shows its result
 * through setGroups; the subclass hears of each change through onSelectionChanged.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckedTextView;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.yodoo.fkb.brcc.android.R;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.db.UserManager;
import net.quanotec.app.yodoosaas.entity.Group;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;
import net.quanotec.app.yodoosaas.util.JsonUtil;
import net.quanotec.app.yodoosaas.util.NicknameHighlighter;

@SuppressWarnings("unchecked")
public abstract class GroupContactAdapter extends BaseExpandableListAdapter {
	private BaseActivity activity;
	private List<Group> groups;
	/**
	 * Ids shown ticked that cannot be unticked; may be null.
	 */
	private List<String> preselectedNames;
	private GroupFilter filter;
	/**
	 * Ids the user has chosen; checkedChildren is derived from this list, not the other way round.
	 */
	private List<String> selectedNames;
	/**
	 * The unfiltered groups the filter searches, while groups holds what is displayed.
	 */
	private List<Group> allGroups;

	/**
	 * checkedChildren[g][c] is the tick of member c in displayed group g; setGroups fixes its
	 * shape to match groups.
	 */
	public boolean[][] checkedChildren;
	/**
	 * One flag per displayed group; setGroups recreates it with every entry false.
	 */
	public boolean[] checkedGroups;

	public GroupContactAdapter(BaseActivity activity, List<String> preselectedNames) {
		groups = new ArrayList<Group>();
		this.activity = activity;
		this.preselectedNames = preselectedNames;
		// Empty until setGroups runs, so no group or child view can be bound before then.
		checkedChildren = new boolean[0][0];
		selectedNames = new ArrayList<String>();
		checkedGroups = new boolean[0];
		allGroups = new ArrayList<Group>();
	}

	/**
	 * Does not refresh the view; the new list is used only at the next filtering.
	 */
	public void setAllGroups(List<Group> names) {
		allGroups.clear();
		allGroups.addAll(names);
	}

	public void setGroups(List<Group> names) {
		// Null keeps the current groups and their ticks unchanged.
		if (names == null) {
			return;
		}
		groups.clear();
		groups.addAll(names);
		int groupLen = names.size();
		// Each row is sized from the newly copied groups, so groups of 3 and 0 members give rows
		// of length 3 and 0.
		checkedChildren = new boolean[groupLen][];
		for (int i = 0; i < groupLen; i++) {
			checkedChildren[i] = new boolean[getChildrenCount(i)];
		}
		checkedGroups = new boolean[groupLen];
		// Reapplies the existing selectedNames to the new layout, so ticks survive a change of
		// filter.
		updateSelection(null);
	}

	public void updateSelection(String[] names) {
		// Null keeps the current selection and only recomputes the ticks; an array replaces the
		// selection completely.
		if (names != null) {
			selectedNames.clear();
			selectedNames.addAll(Arrays.asList(names));
		}
		int gp = 0;
		for (Group group : groups) {
			List<String> userIds = group.getUserIms();
			// A group without a member list adds no ticks, which matches its 0 children.
			if (userIds == null) {
				userIds = new ArrayList<String>();
			}
			int childCount = userIds.size();
			for (int i = 0; i < childCount; i++) {
				String userId = userIds.get(i);
				// An id present in several groups is ticked in each of them, because every cell is
				// looked up in the same list.
				checkedChildren[gp][i] = selectedNames.contains(userId);
			}
			gp++;
		}
		// The subclass is told before the views redraw.
		onSelectionChanged();
		notifyDataSetChanged();
	}

	public abstract void onSelectionChanged();

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		List<String> userName = getGroupItem(groupPosition).getUserIms();
		return userName == null ? 0 : userName.size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupItem(groupPosition);
	}

	public Group getGroupItem(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildItem(groupPosition, childPosition);
	}

	public String getChildItem(int groupPosition, int childPosition) {
		List<String> userList = getGroupItem(groupPosition).getUserIms();
		// A position past the member count gives null instead of an exception.
		boolean isTrue = getChildrenCount(groupPosition) > childPosition;
		return isTrue ? userList.get(childPosition) : null;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		GroupViewHolder node;
		if (convertView == null) {
			convertView = View.inflate(activity, R.layout.row_group, null);
			node = new GroupViewHolder();
			node.name = (TextView) convertView.findViewById(R.id.name);

			node.lineBig = convertView.findViewById(R.id.line_big);
			node.line = convertView.findViewById(R.id.line);
			node.lineBottom = convertView.findViewById(R.id.line_bottom);

            node.avatar = (ImageView) convertView.findViewById(R.id.avatar);
			node.checkBox = (CheckedTextView) convertView
					.findViewById(R.id.checkbox);
			convertView.setTag(node);
		} else {
			node = (GroupViewHolder) convertView.getTag();
		}
		// The group check box is disabled and only reflects checkedGroups, without taking taps
		// itself.
		node.checkBox.setVisibility(View.VISIBLE);
        node.checkBox.setChecked(checkedGroups[groupPosition]);
		node.checkBox.setEnabled(false);

		if (groupPosition == 0) {
			// The thick separator is hidden only above the first group.
			node.lineBig.setVisibility(View.GONE);
		} else {
			node.lineBig.setVisibility(View.VISIBLE);
		}
		node.line.setVisibility(View.VISIBLE);
		node.lineBottom.setVisibility(View.VISIBLE);

		Group group = getGroupItem(groupPosition);
		int userCount = group.getUserCount();
		String groupName = group.getGroupName();
		// A negative user count is shown as 0, so -1 becomes 0. The formatted string is parsed as
		// HTML, so markup in the resource or in a name changed by the filter is rendered.
		node.name.setText(Html.fromHtml(activity.getString(R.string.lable_member_count, groupName, userCount < 0 ? 0 : userCount)));
		AvatarLoader.showGroupAvatar(activity, group, node.avatar);
		return convertView;
	}

	static class GroupViewHolder {
		CheckedTextView checkBox;
		TextView name;
		View lineBig, line, lineBottom;
        ImageView avatar;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		final ContactViewHolder node;
		if (convertView == null) {
			convertView = View.inflate(activity,
					R.layout.row_contact_with_checkbox, null);
			node = new ContactViewHolder();
			node.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			node.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			node.line = convertView.findViewById(R.id.line);
			node.header = (TextView) convertView.findViewById(R.id.tv_header);
			node.unreadCount = (TextView) convertView.findViewById(R.id.unread_msg_number);
			node.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			convertView.setTag(node);
		} else {
			node = (ContactViewHolder) convertView.getTag();
		}
		// Disabled so taps reach the row's click listener below, which toggles the box itself.
		node.checkBox.setEnabled(false);

		String im = getChildItem(groupPosition, childPosition);
		UserManager instance = UserManager.getInstance(activity);
		User user = instance.getUser(im);
		node.header.setVisibility(View.GONE);
		node.nickname.setText(user.getRemark());
		AvatarLoader.showAvatarById(activity, im, node.avatar);
		// The tick state and the click listener are bound only when the member id is present.
		if (im != null) {
			if (preselectedNames != null && preselectedNames.contains(im)) {
				node.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_gray_selector);
			} else {
				node.checkBox.setCheckMarkDrawable(R.drawable.checkbox_bg_selector);
			}

			convertView.setEnabled(preselectedNames == null || !preselectedNames.contains(im));

			// A preselected id is forced ticked in both the view and checkedChildren, and its row
			// is disabled. Other rows read their tick from checkedChildren and are re-enabled in
			// case the view was recycled from a preselected row.
			if (preselectedNames != null && preselectedNames.contains(im)) {
				node.checkBox.setChecked(true);
				checkedChildren[groupPosition][childPosition] = true;
				convertView.setEnabled(false);
			} else {
				boolean checked = checkedChildren[groupPosition][childPosition];
				node.checkBox.setChecked(checked);
				convertView.setEnabled(true);
			}

			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// toggle flips the box first and a preselected id is then forced back to
					// checked, so tapping one never unticks it.
					node.checkBox.toggle();
					boolean checked = node.checkBox.isChecked();
					if (preselectedNames != null && preselectedNames.contains(im)) {
						node.checkBox.setChecked(checked = true);
					}
					// The id is added to or removed from selectedNames, and updateSelection(null)
					// then rebuilds every tick from that list, so the same member in other groups
					// changes with it.
					checkedChildren[groupPosition][childPosition] = checked;
					if (!checked) {
						selectedNames.remove(im);
					} else {
						selectedNames.add(im);
					}
					updateSelection(null);
					onSelectionChanged();
				}
			});
		}

		return convertView;
	}

	static class ContactViewHolder {
		CheckedTextView checkBox;
		ImageView avatar;
		TextView nickname, header, unreadCount;
		View line;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public Filter getFilter() {
		if (filter == null) {
			filter = new GroupFilter();
		}
		return filter;
	}

	/**
	 * performFiltering runs on the Filter's worker thread and publishResults on the UI thread;
	 * both methods lock this filter object.
	 */
	private class GroupFilter extends android.widget.Filter {
		@Override
		protected synchronized FilterResults performFiltering(CharSequence prefix) {
			FilterResults results = new FilterResults();
			// works on a deep copy so that highlighting does not alter allGroups
			String str = JsonUtil.toJson(allGroups);
			Type type =  new TypeToken<List<Group>>() {}.getType();
			List<Group> list = (List<Group>) JsonUtil.fromJson(str, type);

			if (TextUtils.isEmpty(prefix)) {
				// An empty query returns allGroups itself, so every group is shown with its
				// unmodified name.
				results.values = allGroups;
				results.count = allGroups.size();
			} else {
				String prefixString = prefix.toString();

				final int count = list.size();
				final ArrayList<Group> newValues = new ArrayList<Group>();

				for (int i = 0; i < count; i++) {
					Group group = list.get(i);
					String groupName = group.getGroupName();
                    // A group is kept only when highlight returns non-empty text, and the copy's
                    // name is replaced by that text.
                    String highLight = NicknameHighlighter.highlight(activity, prefixString, groupName);
                    if (TextUtils.isEmpty(highLight)) {
						continue;
					}
                    group.setGroupName(highLight);
					newValues.add(group);
				}

				results.values = newValues;
				results.count = newValues.size();
			}

			return results;
		}

		@Override
		protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
			// setGroups rebuilds the tick matrix for the filtered list and reapplies
			// selectedNames, so choices made before filtering stay ticked.
			setGroups((List<Group>) results.values);
		}
	}
}
