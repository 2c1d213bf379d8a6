/*
 * Lists group members as rows with avatar, remark name and a check mark, and keeps which rows are
 * ticked in the public selected array, indexed by position. addAll resizes that array before the
 * rows are added, so getView can read selected[position] for each row. A tap on a row toggles its
 * flag, redraws the list and then calls the subclass's onSelectionChanged hook. Row views are
 * recycled through a holder stored as the view's tag.
 */
package net.quanotec.app.yodoosaas.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yodoo.fkb.brcc.android.R;

import java.util.Collection;

import net.quanotec.app.yodoosaas.activity.BaseActivity;
import net.quanotec.app.yodoosaas.entity.User;
import net.quanotec.app.yodoosaas.util.AvatarLoader;

/**
 * 群组成员Adapter
 * 
 */
public abstract class GroupMemberAdapter extends ArrayAdapter<User> {

	/**
	 * One flag per row, indexed by adapter position; it is created only in addAll, so it stays
	 * null until the first addAll call.
	 */
	public boolean[] selected;

	public GroupMemberAdapter(Context context) {
		// getView inflates its own row layout, so the resource id given to the base class is not
		// what draws the rows here.
		super(context, 1);
	}
	/**
	 * Runs after a tap has written the new flag into selected and requested a redraw; subclasses
	 * react to the new selection here.
	 */
	public abstract void onSelectionChanged();

	@Override
	public void addAll(Collection<? extends User> collection) {
		// Grows the selection array to cover the items already held plus the new batch, keeping
		// earlier flags.
		boolean[] old = selected;
		selected = new boolean[getCount() + collection.size()];
		if (old != null) {
			// Worked example: with 3 rows held and 2 added, the new array has 5 slots and the 3
			// old flags are copied into its start; the min keeps the copy in bounds if the old
			// array is longer than the new one.
			System.arraycopy(old, 0, selected, 0, Math.min(old.length, selected.length));
		}
		// The array is resized before the base adds the items, so it already covers the new
		// positions when the list redraws them.
		super.addAll(collection);
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		GroupMemberHolder holder;
		if (convertView == null) {
			convertView = View.inflate(getContext(), R.layout.item_group_member, null);
			holder = new GroupMemberHolder();
			holder.avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
			holder.nickname = (TextView) convertView.findViewById(R.id.tv_nickname);
			holder.checkBox = (CheckedTextView) convertView.findViewById(R.id.checkbox);
			holder.lineTop = (View) convertView.findViewById(R.id.line_top);
			holder.lineMiddle = (View) convertView.findViewById(R.id.line);
			holder.lineBottom = (View) convertView.findViewById(R.id.line_bottom);
			convertView.setTag(holder);
		} else {
			holder = (GroupMemberHolder) convertView.getTag();
		}
		Resources res = getContext().getResources();
		// The divider's margins are set again on every bind because a recycled row keeps whatever
		// layout params it had before.
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.lineMiddle.getLayoutParams();
		params.rightMargin = 0;
		params.leftMargin = res.getDimensionPixelSize(R.dimen.delete_member_line_margin);
		holder.lineMiddle.setLayoutParams(params);

		holder.lineTop.setVisibility(View.GONE);
		// The first row has no divider above it, and only the last row shows the bottom line.
		holder.lineMiddle.setVisibility(position == 0 ? View.GONE : View.VISIBLE);
		boolean isEndItem = position == getCount() - 1;
		holder.lineBottom.setVisibility(isEndItem ? View.VISIBLE : View.GONE);
		User user = getItem(position);
		holder.nickname.setText(user.getRemark());
		AvatarLoader.showUserAvatar((BaseActivity) getContext(), user, holder.avatar);
		// selected must already cover this position, which holds when rows arrive through addAll.
		holder.checkBox.setChecked(selected[position]);
		holder.checkBox.setCheckMarkDrawable(R.drawable.delete_checkbox_bg_selector);
		final GroupMemberHolder finalHolder = holder;
		// A new listener is set on each bind, so it captures the position this view is showing
		// now; notifyDataSetChanged redraws rows from selected before the hook runs.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finalHolder.checkBox.toggle();
				boolean isChecked = finalHolder.checkBox.isChecked();
				selected[position] = isChecked;
				notifyDataSetChanged();
				onSelectionChanged();
			}
		});
		return convertView;
	}

	static class GroupMemberHolder {
		ImageView avatar;
		TextView nickname;
		CheckedTextView checkBox;
		View lineTop;
		View lineMiddle;
		View lineBottom;
	}

}
